// Stand-in for Play Core's InstallState: the state an update install reports.
package com.google.android.play.core.install;

public interface InstallState {
    int installStatus();
}
