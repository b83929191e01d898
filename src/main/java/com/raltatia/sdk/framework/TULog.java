package com.raltatia.sdk.framework;

import android.util.Log;

/** The SDK's log, written to Android's log at the priority a TUBaseLogCode level maps to. */
public final class TULog {
    private TULog() {
    }

    public static void utilitiesLog(int level, String tag, String message, Throwable throwable) {
        int priority;
        if (level <= TUBaseLogCode.DEBUG.high) {
            priority = Log.DEBUG;
        } else if (level <= TUBaseLogCode.INFO.high) {
            priority = Log.INFO;
        } else if (level <= TUBaseLogCode.WARNING.high) {
            priority = Log.WARN;
        } else {
            priority = Log.ERROR;
        }
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
