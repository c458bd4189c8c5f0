// Stand-in for the AppBrain SDK's internal logger.
package com.appbrain.c;

import android.util.Log;

public final class ah {
    private static final String TAG = "AppBrain";

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void a(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }
}
