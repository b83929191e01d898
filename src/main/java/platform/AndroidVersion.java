package platform;

import android.os.Build;

/**
 * The device's Android API level.
 */
public final class AndroidVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private AndroidVersion() {
    }
}
