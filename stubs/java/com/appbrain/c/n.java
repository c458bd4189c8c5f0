// Stand-in for the AppBrain SDK's internal PackageManager accessor.
package com.appbrain.c;

import android.content.pm.PackageManager;

public final class n {
    public static PackageManager b() {
        return m.a().getPackageManager();
    }
}
