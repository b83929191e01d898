package com.raltatia.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The SDK's own thread, started on first use; location callbacks and listeners run on it. */
public final class TNAT_SDK_HandlerThread {
    private static Handler handler;

    private TNAT_SDK_HandlerThread() {
    }

    public static synchronized Handler getMainSDKHandler() {
        // Made anew if its thread has ended, so the SDK keeps a thread across restarts.
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("TNAT_SDK_HandlerThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static Looper getMainSDKLooper() {
        return getMainSDKHandler().getLooper();
    }

    public static void postTaskAtFrontOfQueue(Runnable task) {
        getMainSDKHandler().postAtFrontOfQueue(task);
    }
}
