// Stand-in for the AppBrain SDK's internal configuration: the job id, read from key "jobid"
// of the stand-in's "appbrain" preferences; null when none is stored.
package com.appbrain.a;

import android.content.SharedPreferences;

public final class ba {
    private static final ba INSTANCE = new ba();

    public static ba a() {
        return INSTANCE;
    }

    public Integer e() {
        SharedPreferences prefs = v.prefs();
        return prefs.contains("jobid") ? prefs.getInt("jobid", 0) : null;
    }
}
