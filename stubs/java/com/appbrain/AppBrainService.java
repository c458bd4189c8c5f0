// Stand-in for the AppBrain SDK's AppBrainService: the service ServiceScheduler's alarms start;
// it does nothing.
package com.appbrain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppBrainService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
