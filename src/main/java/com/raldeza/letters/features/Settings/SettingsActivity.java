/*
 * Settings screen that stores the font theme, UI language, letter font size and line spacing in
 * the "Letter_templates" preferences. onCreate applies the saved font theme before building the
 * layout, and init binds the views and listeners. onResume copies the stored values back into the
 * labels, flag and seekbars, then adds the banner ad, which onPause removes again. The font and
 * language dialogs save the choice and call recreate(), so the new onCreate pass reads the updated
 * values and applies them to the whole screen.
 */
package com.raldeza.letters.features.Settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raldeza.letters.AdmobManager;
import com.raldeza.letters.AppBrainManager;
import com.raldeza.letters.BaseActivity;
import com.raldeza.letters.LanguageUtil;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.R;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.mUtils;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView fontSizeVal, spaceVal, langName, fontVal, fontLabel, langLabel;
    ImageView imgFlag;
    SeekBar spaceSeekbar, fontSizeSeekbar;
    RelativeLayout lang_layout, font_layout, adContainerView;
    /**
     * Handle to the "Letter_templates" preferences, the same file onCreate reads the font key
     * from; it holds the font, font_size and spaceVal entries.
     */
    SharedPreferences shPref;
    /**
     * Language store; selectLanguage and onResume read and write the current language code through
     * it rather than through shPref.
     */
    SharedManager shared;
    SettingsActivity activity;
    Ad ad;
    private AdmobManager admobManager;
    private AppBrainManager appBrainManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView inflate any views, so
        // the preference is read directly here instead of through shPref, which is not assigned
        // yet.
        SharedPreferences sharedPreferences = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        String font = sharedPreferences.getString("font", "iransans");

        // A stored value that matches none of these three literal keys leaves the activity's
        // default theme in place.
        switch (font) {
            case "bbc_nasim":
                setTheme(R.style.Theme_Font_nasim);
                break;
            case "iransans":
                setTheme(R.style.Theme_Font_iran_sans);
                break;
            case "nazanin_lt_light":
                setTheme(R.style.Theme_Font_nazanin);
                break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        init();
        // Assigned after init() registers the listeners that use it; this works because those
        // callbacks fire only after onCreate returns, on user input or on the setProgress calls in
        // onResume.
        shPref = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        shared = SharedManager.getInstance(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes the banner from the same adbar container that onResume fills, so each resume and
        // pause pair adds and removes one banner.
        admobManager.removeBannerView(findViewById(R.id.adbar));
    }

    /**
     * Looks up every view and binds one shared click handler, so the order of these lookups does
     * not matter. It must run after setContentView, or findViewById would return null.
     */
    private void init() {
        activity = this;
        backBtn = findViewById(R.id.back_btn);
        fontSizeSeekbar = findViewById(R.id.font_size_seekbar);
        spaceSeekbar = findViewById(R.id.space_seekbar);
        fontSizeVal = findViewById(R.id.size_val);
        spaceVal = findViewById(R.id.space_val);
        imgFlag = findViewById(R.id.flag_ic);
        fontVal = findViewById(R.id.font_val);

        langName = findViewById(R.id.language_name);
        fontLabel = findViewById(R.id.font_label);
        langLabel = findViewById(R.id.lang_label);

        lang_layout = findViewById(R.id.lang_layout);
        font_layout = findViewById(R.id.font_layout);

        adContainerView = findViewById(R.id.adbar);

        admobManager = AdmobManager.getInstance(this);
        appBrainManager = AppBrainManager.getInstance(this);

        backBtn.setOnClickListener(this);
        imgFlag.setOnClickListener(this);
        langName.setOnClickListener(this);
        fontVal.setOnClickListener(this);
        fontLabel.setOnClickListener(this);
        langLabel.setOnClickListener(this);
        lang_layout.setOnClickListener(this);
        font_layout.setOnClickListener(this);

        fontSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seekbar is offset by 12, so progress 0 means size 12 and progress 4 shows
                // "16".
                fontSizeVal.setText("" + (progress + 12));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Font size is saved only when a drag ends, using the same +12 offset as the
                // label. A drag ending at progress 6 stores 18.
                shPref.edit().putInt("font_size", seekBar.getProgress() + 12).apply();
            }
        });
        spaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Spacing uses a tenth-step scale, so progress 97 shows "9.7". It is written on
                // every progress change, including the programmatic setProgress call in onResume.
                spaceVal.setText(String.valueOf(progress / 10.0));
                shPref.edit().putFloat("spaceVal", (float) (progress / 10.0)).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Several views share one target, so a tap anywhere on a row's label, value, flag or
        // container opens the same dialog.
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                finish();
                break;
            case R.id.lang_label:
            case R.id.lang_layout:
            case R.id.flag_ic:
            case R.id.language_name:
                selectLanguage();
                break;
            case R.id.font_label:
            case R.id.font_layout:
            case R.id.font_val:
                selectFont();
                break;

        }
    }

    /**
     * Builds the font picker from a custom layout. It pre-checks the button whose string resource
     * equals the stored font key, and leaves all three unchecked when none match.
     */
    private void selectFont() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.font_dialog_layout, null);
        builder.setView(customLayout);
        builder.setCancelable(true);
        Button btnSubmit = customLayout.findViewById(R.id.btn_submit);
        Button btnCancel = customLayout.findViewById(R.id.btn_cancel);

        TextView title = customLayout.findViewById(R.id.lang_title);

        LinearLayout linear_1 = customLayout.findViewById(R.id.layout_1);

        LinearLayout linear_2 = customLayout.findViewById(R.id.layout_2);

        LinearLayout linear_3 = customLayout.findViewById(R.id.layout_3);

        RadioButton rb1 = customLayout.findViewById(R.id.rb_font1);
        RadioButton rb2 = customLayout.findViewById(R.id.rb_font2);
        RadioButton rb3 = customLayout.findViewById(R.id.rb_font3);
        title.setText(getString(R.string.font_select));

        RadioGroupPlus groupPlus = customLayout.findViewById(R.id.radio_group);

        final AlertDialog alertDialog = builder.create();
        // A transparent window background makes only the inflated layout's own drawing visible
        // around the dialog content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The stored key is compared against the font1, font2 and font3 resources in that order.
        // The first match wins, and the default "iransans" applies when no font has been saved
        // yet.
        if (shPref.getString("font", "iransans").equals(getString(R.string.font1))) {
            rb1.setChecked(true);
        } else if (shPref.getString("font", "iransans").equals(getString(R.string.font2))) {
            rb2.setChecked(true);
        } else if (shPref.getString("font", "iransans").equals(getString(R.string.font3))) {
            rb3.setChecked(true);
        }

        // A tap on the whole row checks its radio button, so the row is a larger touch target than
        // the button itself.
        linear_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(true);
            }
        });
        linear_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb2.setChecked(true);
            }
        });
        linear_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb3.setChecked(true);
            }
        });

        btnCancel.setOnClickListener(view -> alertDialog.dismiss());

        btnSubmit.setOnClickListener((View view) -> {

            // The saved key comes from the same string resource used for the pre-check above, so
            // reopening the dialog shows the last choice. If the checked id matches no case,
            // nothing is saved but the activity is still recreated.
            switch (groupPlus.getCheckedRadioButtonId()) {
                case R.id.rb_font1:
                    shPref.edit().putString("font", getString(R.string.font1)).apply();
                    fontVal.setText(getString(R.string.fontName1));
                    setTheme(R.style.Theme_Font_nasim);
                    break;
                case R.id.rb_font2:
                    shPref.edit().putString("font", getString(R.string.font2)).apply();

                    fontVal.setText(getString(R.string.fontName2));
                    setTheme(R.style.Theme_Font_iran_sans);

                    break;
                case R.id.rb_font3:
                    shPref.edit().putString("font", getString(R.string.font3)).apply();

                    fontVal.setText(getString(R.string.fontName3));
                    setTheme(R.style.Theme_Font_nazanin);

                    break;
            }
            // recreate() runs onCreate again, which maps the stored "font" value to a theme before
            // inflating. This is what makes the new font visible across the screen.
            recreate();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Language picker. It pre-selects Farsi only when the stored code is exactly "fa"; any other
     * code, including English, pre-selects the English button.
     */
    private void selectLanguage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.language_dialog_layout, null);
        builder.setView(customLayout);
        builder.setCancelable(true);
        Button btnSubmit = customLayout.findViewById(R.id.btn_submit);
        Button btnCancel = customLayout.findViewById(R.id.btn_cancel);

        LinearLayout linear_en = customLayout.findViewById(R.id.layout_en);
        LinearLayout linear_fa = customLayout.findViewById(R.id.layout_fa);

        RadioButton rb_fa = customLayout.findViewById(R.id.rb_fa);
        RadioButton rb_en = customLayout.findViewById(R.id.rb_en);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (shared.getCurrentLanguage().equals("fa")) {
            rb_fa.setChecked(true);
        } else {
            rb_en.setChecked(true);
        }

        linear_fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_fa.setChecked(true);
            }
        });
        linear_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_en.setChecked(true);
            }
        });

        btnCancel.setOnClickListener(view -> alertDialog.dismiss());

        // The new locale is applied through LanguageUtil and also saved in SharedManager before
        // recreate(). The rebuilt screen then loads its strings in the chosen language, and
        // onResume shows the matching name and flag.
        btnSubmit.setOnClickListener((View view) -> {

            // The English button is tested first. If neither button is checked, no language change
            // happens, but the activity is still recreated.
            if (rb_en.isChecked()) {
                langName.setText(getString(R.string.english));
                imgFlag.setImageResource(R.drawable.flag_en);
                LanguageUtil.changeLanguage(this, "en");

                shared.setCurrentLanguage("en");

            } else if (rb_fa.isChecked()) {
                langName.setText(getString(R.string.farsi));
                imgFlag.setImageResource(R.drawable.flag_fa);
                LanguageUtil.changeLanguage(this, "fa");

                shared.setCurrentLanguage("fa");
            }
            recreate();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }


    /**
     * Finishes the activity and then lets the default back handling run. The back button in
     * onClick routes through this method as well.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Refreshes the font label on every resume, including after recreate(). The same three-way
        // comparison is used as in selectFont, and the label is left unchanged if the key matches
        // none of the resources.
        if (shPref.getString("font", "iransans").equals(getString(R.string.font1))) {
            fontVal.setText(getString(R.string.fontName1));
        } else if (shPref.getString("font", "iransans").equals(getString(R.string.font2))) {
            fontVal.setText(getString(R.string.fontName2));
        } else if (shPref.getString("font", "iransans").equals(getString(R.string.font3))) {
            fontVal.setText(getString(R.string.fontName3));
        }
        // Mirrors the pre-check in selectLanguage: "fa" shows Farsi and its flag, and every other
        // code falls back to English.
        if (shared.getCurrentLanguage().equals("fa")) {
            langName.setText(getString(R.string.farsi));
            imgFlag.setImageResource(R.drawable.flag_fa);

        } else {
            langName.setText(getString(R.string.english));
            imgFlag.setImageResource(R.drawable.flag_en);
        }

        // The default 9.7 yields progress 97. Setting the progress fires onProgressChanged, which
        // writes the value back to spaceVal.
        spaceVal.setText(String.valueOf(shPref.getFloat("spaceVal", 9.7f)));
        spaceSeekbar.setProgress((int) (shPref.getFloat("spaceVal", 9.7f) * 10));
        // Font size defaults to 14, which maps to progress 2 because of the 12 offset used by the
        // listener.
        fontSizeSeekbar.setProgress(shPref.getInt("font_size", 14) - 12);
        fontSizeVal.setText("" + shPref.getInt("font_size", 14));

        super.onResume();
        // The splash ad check and the banner setup run after super.onResume, once all the stored
        // values have been copied into the views.
        mUtils.checkSplashAd(this);
        setupBannerAd(this, findViewById(R.id.adbar));
    }


}
