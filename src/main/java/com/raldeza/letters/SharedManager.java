/*
 * One shared store over the "Letter_templates" preference file, holding ad settings saved as Gson
 * JSON, the language, the rate dialog state, the version code, the interstitial load status and
 * several flags. Every setter writes through a single Editor with apply, so a value is visible to
 * getters at once while the disk write happens later. The context from the first getInstance call
 * is the one used.
 */
package com.raldeza.letters;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldeza.letters.Model.Ad;
import com.google.gson.Gson;

public class SharedManager {


    public static final String EXIT_PERMISSION = "exit_permission";
    public static final String CURRENT_LANGUAGE = "current_language";
    public static final String AD = "ad";
    public static final String RECREATE_MAIN = "main_activity_is_recreated_or_not";
    public static final String DECRYPT_KEY = "decrypt_key_header";
    public static final String ENCRYPT_KEY = "encrypt_key_header";

    public static final String VERSION_CODE = "version_code";
    private static final String VALID_IP = "is_valid_ip";

    private static final String INTER_FLAG = "request_inter_again";

    private static final String RATE_STATE = "rate_dialog_state";
    private static SharedManager mInstance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Same key text that SharedKeys defines, but here it is kept in this class's own preference
     * file.
     */
    private static String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";


    public static final String SPLASH_INTER = "splash_inter_status";

    public static SharedManager getInstance(Context c) {
        if (mInstance == null)
            mInstance = new SharedManager(c);
        return mInstance;
    }

    private SharedManager(Context c) {

        this.preferences = c.getSharedPreferences("Letter_templates", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }


    //ad
    public Ad getAdObj() {
        // Returns null when no Ad was ever saved, because Gson yields null for null input. Callers
        // then fall back to resource ids.
        Gson gson = new Gson();
        String json = preferences.getString(AD, null);
        return gson.fromJson(json, Ad.class);
    }

    public void setAdObj(Ad obj) {
        Gson gson = new Gson();
        // Stores the whole object as one JSON string under AD, replacing any earlier value.
        editor.putString(AD, gson.toJson(obj)).apply();
    }


    //setters & getters
    public void setCurrentLanguage(String language){
        editor.putString(CURRENT_LANGUAGE,language).apply();
    }

    public String getCurrentLanguage(){
        return preferences.getString(CURRENT_LANGUAGE,"");
    }

    public void setExitPermission(boolean b){
        editor.putBoolean(EXIT_PERMISSION,b).apply();
    }

    public boolean getExitPermission() {
        return preferences.getBoolean(EXIT_PERMISSION,false);
    }

    public void setValidIP(boolean b) {
        editor.putBoolean(VALID_IP,b).apply();
    }

    public boolean isValidIP() {
        // Defaults to true, so the IP counts as valid until false is stored.
        return preferences.getBoolean(VALID_IP,true);
    }


    public void setRateState(int state) {
        editor.putInt(RATE_STATE,state).apply();
    }

    public int getRateState() {
        return preferences.getInt(RATE_STATE,0);
    }


    public void setRecreateMainAct(boolean b){
        editor.putBoolean(RECREATE_MAIN,b).apply();
    }

    public boolean getRecreateMainAct(){
        return preferences.getBoolean(RECREATE_MAIN,false);
    }

    /**
     * Returns 0 while no version has been stored.
     */
    public int loadVersionCode() {
        return preferences.getInt(VERSION_CODE, 0);
    }

    public void setVersionCode(int code) {
        editor.putInt(VERSION_CODE, code).apply();
    }

    public void setInterReq(boolean b){
        editor.putBoolean(INTER_FLAG,b).apply();
    }

    public boolean getInterReq (){
        return preferences.getBoolean(INTER_FLAG,false);
    }


    public int getDialogSkipCount() {
        return preferences.getInt(CUSTOM_DIALOG_SKIP_COUNT,0);
    }

    public void setDialogSkipCount(int count) {
        editor.putInt(CUSTOM_DIALOG_SKIP_COUNT,count).apply();
    }


    public void setLoadingInter(int sts) {
        editor.putInt("interstitial_ad_status",sts).apply();
    }

    public int getLoadingInter(){
        // The default is the loading code, so before any write the status reads as loading.
        // AdmobManager writes loading, loaded or failed.
        return preferences.getInt("interstitial_ad_status",Constants.LOADING_INTER_STS);
    }

    //Splash inter
    public void setMainAdStatus(boolean b) {
        editor.putBoolean(SPLASH_INTER,b).apply();
    }

    public boolean getMainAdStatus() {
        // Returns false until setMainAdStatus stores a value.
        return preferences.getBoolean(SPLASH_INTER,false);
    }

}
