/*
 * Thin wrappers over android.util.Log, so SDK classes log through one place; the tag is passed as
 * given.
 */
package com.raltatia.sdk.framework;

import android.util.Log;

/** The SDK's plain log. */
public final class TNAT_SDK_Logger {
    private TNAT_SDK_Logger() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
