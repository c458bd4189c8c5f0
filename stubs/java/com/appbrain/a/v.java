// Stand-in for the AppBrain SDK's internal settings: int settings such as "forcealm", read from
// the stand-in's "appbrain" preferences, called as v.a.a.a(key, default).
package com.appbrain.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class v {
    static SharedPreferences prefs() {
        return com.appbrain.c.m.a().getSharedPreferences("appbrain", Context.MODE_PRIVATE);
    }

    public static final class a {
        public static final a a = new a();

        public int a(String key, int def) {
            return prefs().getInt(key, def);
        }
    }
}
