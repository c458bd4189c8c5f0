/*
 * Gson fills these fields by reflection from the config JSON, matching each key to a field name,
 * so the snake_case names must stay as the server spells them. A key that is absent leaves its
 * field null, 0 or false. Two nested classes carry the remote dialog and the update-check settings
 * and are read only through getters. Only the top-level string ids have setters, which lets a
 * caller replace them with decoded text after parsing.
 */
package com.raldeza.letters.Model;

/**
 * Gson model of the ad config answer. The string ids arrive in Base64 and are decoded by the
 * splash before the object is stored.
 */
public class Ad {

    /**
     * Each of these strings stays null when its key is missing, and decoding a null leaves it
     * null.
     */
    private String id;
    private String packagename;
    private String app_id;
    private String banner_id;
    private String inter_id;
    private String rate_id;
    private String native_id;
    private String reward_id;
    private String privacy_google;
    private String content_rating;
    /**
     * Read-only: there is no setter, and a missing key leaves it 0.
     */
    private int timeout;
    /**
     * The field names google_admob and google_apbrain are the JSON keys, spelling included;
     * renaming a field changes which key Gson reads.
     */
    private boolean google_admob;
    private boolean google_apbrain;
    /**
     * Null when the answer carries no dialog object, so callers must check it before reading its
     * fields.
     */
    private Dialog dialog;
    /**
     * Gson maps the key auto_update to this field; the getter's name getAutoUpdate plays no part
     * in parsing.
     */
    private AutoUpdate auto_update;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getInter_id() {
        return inter_id;
    }

    public void setInter_id(String inter_id) {
        this.inter_id = inter_id;
    }

    public String getRate_id() {
        return rate_id;
    }

    public void setRate_id(String rate_id) {
        this.rate_id = rate_id;
    }

    public String getNative_id() {
        return native_id;
    }

    public void setNative_id(String native_id) {
        this.native_id = native_id;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public String getPrivacy_google() {
        return privacy_google;
    }

    public void setPrivacy_google(String privacy_google) {
        this.privacy_google = privacy_google;
    }

    public String getContent_rating() {
        return content_rating;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isGoogle_admob() {
        return google_admob;
    }

    public boolean isGoogle_apbrain() {
        return google_apbrain;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public AutoUpdate getAutoUpdate() {
        return auto_update;
    }

    // The remote dialog shown by MainActivity.
    public static class Dialog {
        private String type;
        /**
         * An int that stays 0 when the key is missing.
         */
        private int skip_count;
        private String title;
        private String description;
        private String button_text_ok;
        private String button_text_cancel;
        private String intent_uri;
        /**
         * False unless the answer sets it to true.
         */
        private boolean force;

        public String getType() {
            return type;
        }

        public int getSkip_count() {
            return skip_count;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getButton_text_ok() {
            return button_text_ok;
        }

        public String getButton_text_cancel() {
            return button_text_cancel;
        }

        public String getIntent_uri() {
            return intent_uri;
        }

        public boolean isForce() {
            return force;
        }
    }

    // The update check that MainActivity runs.
    public static class AutoUpdate {
        private String type;
        /**
         * Kept as the text the server sends; no parsing to a number happens here.
         */
        private String last_playstore_version;
        private String dialog_title;
        private String dialog_description;
        private String button_ok_text;
        private String button_cancel_text;
        /**
         * False unless the answer sets it to true.
         */
        private boolean force;

        public String getType() {
            return type;
        }

        public String getLast_playstore_version() {
            return last_playstore_version;
        }

        public String getDialog_title() {
            return dialog_title;
        }

        public String getDialog_description() {
            return dialog_description;
        }

        public String getButton_ok_text() {
            return button_ok_text;
        }

        public String getButton_cancel_text() {
            return button_cancel_text;
        }

        public boolean isForce() {
            return force;
        }
    }
}
