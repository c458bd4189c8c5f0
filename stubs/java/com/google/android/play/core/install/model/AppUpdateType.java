// Stand-in for Play Core's AppUpdateType: bit flags, so AppUpdateInfo can hold a set of them.
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int FLEXIBLE = 1;
    int IMMEDIATE = 2;
}
