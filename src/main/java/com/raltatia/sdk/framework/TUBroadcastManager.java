/*
 * Wraps one context for sending; getInstance picks the application context, and sendBroadcast
 * stamps the package name on each intent before sending.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;

/** Sends the SDK's broadcasts to this app only. */
public final class TUBroadcastManager {
    private final Context context;

    private TUBroadcastManager(Context context) {
        this.context = context;
    }

    /**
     * Not a singleton: each call builds a new instance.
     */
    public static TUBroadcastManager getInstance(Context context) {
        return new TUBroadcastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void sendBroadcast(Intent intent) {
        // setPackage alters the caller's Intent itself.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
