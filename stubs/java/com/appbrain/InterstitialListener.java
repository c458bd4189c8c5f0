// Stand-in for the AppBrain SDK's InterstitialListener.
package com.appbrain;

public interface InterstitialListener {
    void onPresented();

    void onClick();

    void onDismissed(boolean clicked);

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    // The stand-in never fails to load, so no error is ever reported.
    enum InterstitialError {
    }
}
