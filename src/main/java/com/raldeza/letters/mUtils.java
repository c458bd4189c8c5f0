/*
 * Static helpers shared by the screens: a connectivity check, opening a URL or the app's store
 * page through ACTION_VIEW, a short snackbar, and the interstitial reload a screen asks for as it
 * resumes.
 */
package com.raldeza.letters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class mUtils {

    public static boolean isConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline; TestSupport.offline relies on this.
        return info != null && info.isConnected();
    }

    public static void openSpecificUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URI, and nothing
        // here catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openAppRating(Context context) {
        openSpecificUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void showSnackBar(View view, int resId, Context context) {
        Snackbar.make(view, context.getString(resId), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Once the splash has set AdMob up, a failed interstitial is requested again as a screen
     * resumes.
     */
    public static void checkSplashAd(Activity activity) {
        SharedManager shared = SharedManager.getInstance(activity);
        // Both conditions must hold: the main ad status is set and the interstitial state is
        // FAILED (2). A state of LOADING (0) or LOADED (1) skips the reload, so a request already
        // under way isn't started twice.
        if (shared.getMainAdStatus() && shared.getLoadingInter() == Constants.FAILED_INTER_STS) {
            AdmobManager.getInstance(activity).loadInterstitialAd();
        }
    }
}
