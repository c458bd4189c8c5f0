/*
 * Base activity that gives subclasses both ad managers and a banner setup that falls back from
 * AdMob to AppBrain.
 */
package com.raldeza.letters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {



    public AdmobManager admobManager;
    public AppBrainManager appBrainManager;
    BaseActivity baseAct;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        baseAct = this;

        // Both managers are process-wide singletons. They keep only the application context.
        admobManager = AdmobManager.getInstance(this);
        appBrainManager = AppBrainManager.getInstance(baseAct);
    }

    //Banner Ads
    public void setupBannerAd(Activity activity, RelativeLayout bannerLayout) {

        // After an AdMob failure, an AppBrain banner fills the slot at once. A new AdMob banner is
        // requested at the same time, and its outcome resets BANNER_FAILED for the next call.
        if (Constants.BANNER_FAILED) {
            Log.d("BANNER==","  yes banner failed");
            AppBrainManager.getInstance(this).showAppBrainBanner(activity, bannerLayout);
            admobManager.requestBanner(activity);
        } else {
            Log.d("BANNER==","  no banner loaded");

            // Otherwise the last requested AdMob banner is placed. If that banner later fails, the
            // flag is set and the slot is refilled with an AppBrain banner.
            admobManager.showAdmobBannerAd(bannerLayout, new AdmobManager.IBannerListener() {
                @Override
                public void onBannerFailed() {
                    Constants.BANNER_FAILED = true;
                    AppBrainManager.getInstance(baseAct).showAppBrainBanner(baseAct, bannerLayout);
                }
            });
        }
    }



}
