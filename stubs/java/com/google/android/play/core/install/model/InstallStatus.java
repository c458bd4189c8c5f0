// Stand-in for Play Core's InstallStatus (0 means no install status).
package com.google.android.play.core.install.model;

public interface InstallStatus {
    int DOWNLOADED = 11;
}
