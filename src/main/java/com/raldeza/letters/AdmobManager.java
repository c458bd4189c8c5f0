/*
 * Loads and shows AdMob interstitial, adaptive banner and medium-rectangle ads through one shared
 * instance. Each ad unit id comes from a stored Ad object when that object has one, and from a
 * string resource otherwise. An interstitial is loaded ahead of time, handed out once by
 * showInterstitialAd, and replaced by a new load when it is dismissed, so loadInterstitialAd must
 * run before the first show. Interstitial progress is written to SharedManager as a status code.
 * Banner outcome goes into the shared Constants.BANNER_FAILED flag, which callers read to pick a
 * fallback.
 */
package com.raldeza.letters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldeza.letters.Model.Ad;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Process-wide single instance. The application context of the first getInstance call is kept for
 * all later calls. showInterstitialAd shows on the activity it is given.
 */
public class AdmobManager {
    private String TAG = "AdMobManager.Ads.tag";

    private SharedManager shared;
    Context context;

    //interstitial ad
    private InterstitialAd mInterstitialAd;
    private IInterstitialListener mInterstitialListener;

    //banner
    private IBannerListener bannerListener;

    //singleton
    private static AdmobManager mInstance;
    /**
     * Ad settings read once in the constructor. loadInterstitialAd uses this snapshot, while the
     * banner methods reread SharedManager on each call, so an Ad saved later changes only the
     * banner ids.
     */
    private Ad response;
    public boolean adRequest = false;

    public AdmobManager(Context context) {
        this.context = context.getApplicationContext();
        shared = SharedManager.getInstance(context);
        // Null when no Ad was ever saved, and then the resource ids apply.
        response = shared.getAdObj();

    }

    public static AdmobManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdmobManager(context);
        }
        return mInstance;
    }


    //interstitial ad
    public void loadInterstitialAd() {

        // The resource id is the default, and a non-null inter id in the stored Ad replaces it.
        String inter_id = context.getString(R.string.ain);
        if (response != null && response.getInter_id() != null) {
            inter_id = (response.getInter_id());
        }

        // Written before the request, so getLoadingInter reads loading until one of the callbacks
        // writes loaded or failed.
        shared.setLoadingInter(Constants.LOADING_INTER_STS);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, inter_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // This reference is what showInterstitialAd checks. It stays set until the ad is
                // shown or a later load replaces it.
                mInterstitialAd = interstitialAd;
                shared.setLoadingInter(Constants.LOADED_INTER_STS);

                Log.i(TAG, "onAdLoaded");

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // After the ad closes, the listener from the latest showInterstitialAd
                        // call is told, and a fresh load starts, so each dismissal chains into the
                        // next preload.
                        mInterstitialAd = null;
                        mInterstitialListener.onAdClosed();
                        loadInterstitialAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i(TAG, "failed error -> " + loadAdError.getMessage());
                // A failure clears the ad and records the failed status. No retry is made here, so
                // the next load starts only when loadInterstitialAd is called again.
                mInterstitialAd = null;
                shared.setLoadingInter(Constants.FAILED_INTER_STS);
            }
        });
    }

    /**
     * Shows the ad at most once, because the reference is cleared right after show. A second call
     * before the next load completes therefore reports onAdNotLoaded. The listener is stored so
     * that the dismissal callback can reach it.
     */
    public void showInterstitialAd(IInterstitialListener listener, Activity activity) {
        mInterstitialListener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            mInterstitialAd = null;
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
            mInterstitialListener.onAdNotLoaded();
            mInterstitialAd = null;
        }
    }

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }

    //Banner ad
    AdView bannerView;

    /**
     * Builds a new AdView on every call, replacing any earlier bannerView, and starts loading it
     * at once. The view is not attached anywhere until showAdmobBannerAd adds it.
     */
    public void requestBanner(Activity activity) {
        String banner_id = activity.getString(R.string.abnt);
        Ad ad = shared.getAdObj();
        bannerView = new AdView(activity);
        if (ad != null && ad.getBanner_id() != null) {
            banner_id = (ad.getBanner_id());
        }
        bannerView.setAdUnitId(banner_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize(activity);
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
        Log.d("BANNER", "request banner");

        // Records the load outcome in the shared BANNER_FAILED flag, which BaseActivity reads to
        // choose between an AdMob banner and an AppBrain banner.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Constants.BANNER_FAILED = true;
                Log.d("BANNER==", "   failed");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Constants.BANNER_FAILED = false;
                Log.d("BANNER==", "   loaded");
            }
        });
    }

    /**
     * Clears the container and moves the last requested banner into it, and does nothing while
     * requestBanner has never run. The listener set here replaces the one from requestBanner, so
     * from then on failures go to bannerListener and this view no longer updates BANNER_FAILED.
     */
    public void showAdmobBannerAd(ViewGroup view, IBannerListener bannerListener) {
        Log.d("BANNER==", "show banner");
        if (bannerView != null) {
            view.removeAllViews();
            view.addView(bannerView);
            this.bannerListener = bannerListener;
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    bannerListener.onBannerFailed();
                    Log.d("BANNER::", "failed banner:" + loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("BANNER::", "banner loaded.");
                }
            });
        }
    }



    private AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width in dp is pixels divided by density. For example, 1080 px at density 2.75 gives
        // 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPixels / density);


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, adWidth);
    }

    public interface IBannerListener {
        void onBannerFailed();
    }




    //Rate dialog, banner ad
    AdView rateView;
    /**
     * Set only by the listener that requestRateBanner installs. showRateBanner reads it to choose
     * between reusing rateView and requesting again.
     */
    public boolean rateLoaded = false;
    public boolean adLoaded = false;

    /**
     * Always builds a fresh medium-rectangle AdView, so any view loaded by an earlier call is
     * dropped.
     */
    public void requestRateBanner(Context context) {
        String rate_id = context.getString(R.string.arbnt);
        Ad ad = shared.getAdObj();
        rateView = new AdView(context);

        if (ad != null && ad.getRate_id() != null)
            rate_id = (ad.getRate_id());

        rateView.setAdUnitId(rate_id);
        rateView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        rateView.loadAd(adRequest);
        Log.d("rateBanner", "request rate bn");

        rateView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                rateLoaded = true;
                Log.d("rateBanner", "loaded");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                rateLoaded = false;
                Log.d("rateBanner", "failed" + loadAdError);
            }
        });

    }

    /**
     * When no rate ad is marked loaded, a new request is made and its listener is replaced, so
     * that the view is added and the shimmer stopped once the ad arrives. The replacement listener
     * does not set rateLoaded, so later calls take this branch again.
     */
    public void showRateBanner(RelativeLayout layout, Context context, ShimmerFrameLayout shimmer) {
        if (!rateLoaded) {
            Log.d("rateBanner", "req again");
            requestRateBanner(context);
            rateView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    shimmer.stopShimmer();
                    layout.addView(rateView);
                }
            });

        } else {
            shimmer.stopShimmer();
            // A view shown in an earlier dialog is taken out of it first.
            if (rateView.getParent() != null)
                ((ViewGroup) rateView.getParent()).removeView(rateView);
            layout.addView(rateView);
        }
    }


    /**
     * Removes only the view held in bannerView; any earlier banner views are left in the
     * container.
     */
    public void removeBannerView(RelativeLayout adContainer) {
        adContainer.removeView(bannerView);
    }

}
