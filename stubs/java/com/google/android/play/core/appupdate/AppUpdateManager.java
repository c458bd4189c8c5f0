// Stand-in for Play Core's AppUpdateManager: the store answers "no update" unless a test sets
// another answer. A flexible update "downloads" at once; an immediate one and completeUpdate
// show nothing.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static final AppUpdateInfo NO_UPDATE =
            new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, 0);
    private static AppUpdateInfo info = NO_UPDATE;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    /**
     * For tests only: the store's next answers, with the AppUpdateType values it allows and no
     * install status. The app never calls this.
     */
    public static void setAnswer(int updateAvailability, int... allowedTypes) {
        int types = 0;
        for (int type : allowedTypes) types |= type;
        info = new AppUpdateInfo(updateAvailability, types, 0);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(info);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public void startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int type, Activity activity,
                                         int requestCode) throws IntentSender.SendIntentException {
        if (type != AppUpdateType.FLEXIBLE) return;
        info = new AppUpdateInfo(info.updateAvailability(), 0, InstallStatus.DOWNLOADED);
        InstallState state = () -> InstallStatus.DOWNLOADED;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InstallStateUpdatedListener l : new ArrayList<>(listeners)) l.onStateUpdate(state);
        });
    }

    // The update counts as installed: later answers say "no update".
    public void completeUpdate() {
        info = NO_UPDATE;
    }
}
