// Stand-in for the AppBrain SDK's InterstitialBuilder: preload reports the ad loaded; show
// presents nothing and reports it presented, then dismissed, then runs the done callback.
// Results come on the main looper.
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialBuilder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private Runnable onDone;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        com.appbrain.c.m.a(context);
        handler.post(() -> {
            if (listener != null) listener.onAdLoaded();
        });
        return this;
    }

    public void show(Context context) {
        handler.post(() -> {
            if (listener != null) {
                listener.onPresented();
                listener.onDismissed(false);
            }
            if (onDone != null) onDone.run();
        });
    }
}
