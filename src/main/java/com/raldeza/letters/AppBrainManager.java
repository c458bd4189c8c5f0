/*
 * Wraps AppBrain ads in one process-wide instance. That instance preloads a level-complete
 * interstitial when it is built and preloads again each time an interstitial is done. Load
 * outcomes set the shared Constants.APPBRAIN_RESPONSE flag, and showAppBrainInterstitialAd shows
 * only once that flag is set. Close and failure events go to the listener from the latest show
 * call. Banners are plain AppBrain views followed by a small logo.
 */
package com.raldeza.letters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;

public class AppBrainManager {
    private static String TAG = AppBrainManager.class.getSimpleName();
    Context context;
    private InterstitialBuilder interstitialBuilder;
    private static AppBrainManager mInstance;

    private IInterstitialListener mInterstitialListener;
    private static boolean isLoaded;

    public static AppBrainManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppBrainManager(context);
        }
        return mInstance;
    }


    private AppBrainManager(Context context) {
        this.context = context.getApplicationContext();
        interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE)
                .setListener(new InterstitialListener() {
                    @Override
                    public void onPresented() {

                    }

                    @Override
                    public void onClick() {


                    }

                    @Override
                    public void onDismissed(boolean b) {
                        // Stays null until the first show call, because preload callbacks can
                        // arrive before any listener is set.
                        if (mInterstitialListener != null)
                            mInterstitialListener.onAdClosed();
                    }

                    @Override
                    public void onAdLoaded() {
                        isLoaded = true;
                        // Set on success and on failure alike, so it means a load attempt has
                        // answered, not that an ad is ready.
                        Constants.APPBRAIN_RESPONSE = true;
                    }

                    @Override
                    public void onAdFailedToLoad(InterstitialError interstitialError) {
                        if (mInterstitialListener != null)
                            mInterstitialListener.onAdNotLoaded();
                        isLoaded = false;
                        Constants.APPBRAIN_RESPONSE = true;
                    }
                }).setOnDoneCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Starts the next preload after each interstitial is done, keeping one in
                        // preparation for the next show.
                        interstitialBuilder.preload(context);
                    }
                }).preload(context);
    }


    /**
     * Before any load has answered, the listener gets onAdNotLoaded at once and nothing is shown.
     */
    public void showAppBrainInterstitialAd(IInterstitialListener listener, Context context) {
        mInterstitialListener = listener;
        if (Constants.APPBRAIN_RESPONSE)
            interstitialBuilder.show(context);
        else mInterstitialListener.onAdNotLoaded();

    }



    //Banner ad


    public void showAppBrainBanner(Context context, ViewGroup layout) {
        // Clears the container first, so calling again replaces the banner and logo instead of
        // stacking them.
        layout.removeAllViews();
        AppBrainBanner abBanner = new AppBrainBanner(context);
        layout.addView(abBanner);
        addAdsLogo(context, layout);
    }


    private void addAdsLogo(Context context, ViewGroup layout) {
        ImageView ads_logo = new ImageView(context);
        ads_logo.setImageResource(R.drawable.ads_logo_);
        // The logo is added after the banner with a 40 by 40 pixel layout size.
        layout.addView(ads_logo, 40, 40);
    }


    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }


}
