package com.raldeza.letters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * App-wide ad flags, interstitial states and small helpers.
 */
public class Constants {

    // Set by the splash and the ad managers while the process lives.
    public static boolean IS_GOOGLE_ADMOB = false;
    public static boolean IS_GOOGLE_APPBRAIN = false;
    public static boolean BANNER_FAILED = false;
    public static boolean APPBRAIN_RESPONSE = false;
    public static boolean BTN_AD_LOADED = false;

    public static final int LOADING_INTER_STS = 0;
    public static final int LOADED_INTER_STS = 1;
    public static final int FAILED_INTER_STS = 2;

    public interface OnItemClicked {
        void itemClicked(int ID);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // The server sends the ad fields in Base64; an absent field stays null.
    public static String decodeBase64(String value) {
        if (value == null)
            return null;
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * SHA-1 of the app's signing certificate as colon-separated upper-case hex, or null when it
     * cannot be read.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0)
                    hex.append(':');
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
