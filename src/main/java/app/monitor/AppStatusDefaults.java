package app.monitor;

import com.raltatia.sdk.domain.AppState;

/**
 * Maps each AppState constant to the case index used when switching over it.
 */
public final class AppStatusDefaults {
    /**
     * Sized by values().length so every ordinal is in range. Indices start at 1, and any constant
     * left unmapped keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AppState.values().length];

    static {
        $EnumSwitchMapping$0[AppState.BACKGROUND.ordinal()] = 1;
        $EnumSwitchMapping$0[AppState.FOREGROUND.ordinal()] = 2;
        $EnumSwitchMapping$0[AppState.ALL.ordinal()] = 3;
    }
}
