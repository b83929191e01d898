package com.raltatia.sdk.framework;

import android.app.ActivityManager;

/** Whether the app runs in the background, with no visible component. */
public final class TNAT_SDK_BackgroundCheck {
    private TNAT_SDK_BackgroundCheck() {
    }

    public static boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
