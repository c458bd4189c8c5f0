// Stand-in for the AppBrain SDK's internal context holder: keeps the application context of the
// contexts the app hands the SDK (one per process; a new one under a new test application).
package com.appbrain.c;

import android.content.Context;

public final class m {
    private static Context context;

    public static void a(Context c) {
        context = c.getApplicationContext();
    }

    public static Context a() {
        return context;
    }
}
