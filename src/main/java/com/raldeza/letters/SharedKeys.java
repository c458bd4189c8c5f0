/*
 * Holds preference key names and reads the stored encrypt and decrypt keys from a preference file
 * named after the app name string.
 */
package com.raldeza.letters;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedKeys {

    private static final String SPB = "SpManagerCrossword";
    private static final String AD = "AD";

    private static final String ENCRYPT_KEY = "encrypt_key";
    private static final String DECRYPT_KEY = "decrypt_key";


    public static String SHOW_RATE = "show_rate";
    public static String RATE_COUNT = "rate_count";
    public static String SPLASH_COUNT = "splash_count";
    public static String FIRST_OPENING = "first_opening";
    public static String VERSION_CODE = "version_code";
    public static String CURRENT_LANGUAGE = "current_language";
    public static final String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";

    public static String INTER_FLAG = "interstitial_flag";


    private static SharedPreferences shPref;
    private static SharedPreferences.Editor editor;


    /**
     * The preferences are reopened on every getter call, so the static fields follow the last
     * context passed in. Each getter must call this before it reads.
     */
    private static void init(Context c) {
        shPref = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = shPref.edit();
    }


    /**
     * Returns the stored value, or the fixed default literal when nothing has been saved.
     */
    public static String getDecryptKey(Context c) {
        init(c);
        return shPref.getString(DECRYPT_KEY, "YOUR_DECRYPT_KEY");
    }

    public static String getEncryptKey(Context c) {
        init(c);
        return shPref.getString(ENCRYPT_KEY, "YOUR_ENCRYPT_KEY");
    }


}
