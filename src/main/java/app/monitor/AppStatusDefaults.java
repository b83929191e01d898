package app.monitor;

import com.raltatia.sdk.domain.AppStatusMode;

/**
 * Maps each AppState constant to the case index used when switching over it.
 */
public final class AppStatusDefaults {
    /**
     * Sized by values().length so every ordinal is in range. Indices start at 1, and any constant
     * left unmapped keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AppStatusMode.values().length];

    static {
        $EnumSwitchMapping$0[AppStatusMode.BACKGROUND.ordinal()] = 1;
        $EnumSwitchMapping$0[AppStatusMode.FOREGROUND.ordinal()] = 2;
        $EnumSwitchMapping$0[AppStatusMode.ALL.ordinal()] = 3;
    }

    /** The app state data-usage limits count when a config names none. */
    public static final AppStatusMode defaultMode = AppStatusMode.ALL;
}
