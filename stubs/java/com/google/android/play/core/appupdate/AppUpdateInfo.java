// Stand-in for Play Core's AppUpdateInfo: what the store answers about an update.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;
    private final int allowedTypes;
    private final int installStatus;

    AppUpdateInfo(int availability, int allowedTypes, int installStatus) {
        this.availability = availability;
        this.allowedTypes = allowedTypes;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return availability;
    }

    /**
     * Play Core checks whether an update intent exists for the type; this tests a bit in the
     * stub's type mask.
     */
    public boolean isUpdateTypeAllowed(int type) {
        return (allowedTypes & type) != 0;
    }

    public int installStatus() {
        return installStatus;
    }
}
