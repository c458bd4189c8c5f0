/*
 * Drives the launch screen: it picks a UI language, fetches an ad configuration from a server,
 * sets up the enabled ad networks and then opens MainActivity, first trying an interstitial when a
 * network is enabled. Control runs from onCreate into setupLanguage, whose IP-check callback or
 * stored language leads to requestConfig, sometimes through the language dialog. Each outcome of
 * requestConfig's call reaches setupAds, which enables AdMob and/or AppBrain and schedules
 * startMainActivity. The static ad field and the IS_GOOGLE_ADMOB and IS_GOOGLE_APPBRAIN flags
 * carry state from setupAds into initAdmob and startMainActivity, so setupAds must run before
 * them; language, IP validity, the decoded Ad and the version code persist through SharedManager.
 */
package com.raldeza.letters.features;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.raldeza.letters.AdmobManager;
import com.raldeza.letters.AppBrainManager;
import com.raldeza.letters.CryptoHandler;
import com.raldeza.letters.LanguageUtil;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.Model.CheckIP;
import com.raldeza.letters.Network.APIClient;
import com.raldeza.letters.Network.APIInterface;
import com.raldeza.letters.R;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.features.Home.MainActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.raldeza.letters.Constants.IS_GOOGLE_ADMOB;
import static com.raldeza.letters.Constants.IS_GOOGLE_APPBRAIN;
import static com.raldeza.letters.Constants.LOADING_INTER_STS;
import static com.raldeza.letters.Constants.decodeBase64;
import static com.raldeza.letters.Constants.getCertificateSHA1Fingerprint;

public class SplashActivity extends AppCompatActivity {

    int versionCode;
    int delay;
    String lang = "";
    /**
     * Assigned only on a successful IP check when no language is stored; otherwise it stays empty,
     * so the "fa" test in that callback then depends on the stored IP validity alone.
     */
    String sysLang = "";
    AppBrainManager appBrainManager;
    ProgressBar loading;
    /**
     * Null until setupAds reads it from SharedManager; while it is null, initAdmob and
     * startMainActivity fall back to the cr and timeout string resources.
     */
    public static Ad ad;
    private AdmobManager admobManager;
    private SharedManager shared;
    ConstraintLayout splashLayout;
    TextView splash_text, splash_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarTranslucent();
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // setStatusBarTranslucent has just added FLAG_TRANSLUCENT_STATUS and this clears it again,
        // so the net effect is the layout-stable and fullscreen-layout flags below, which let
        // content extend under the status bar.
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Views are looked up before setupLanguage because its callbacks call setTextViews and
        // requestConfig, which use these fields.
        initView();
        shared = SharedManager.getInstance(this);
        shared.setLoadingInter(LOADING_INTER_STS);
        setupLanguage();
        // Runs synchronously while the IP-check request started by setupLanguage is still pending.
        checkFirstInstall();
    }


    /**
     * Re-reads the strings after LanguageUtil.changeLanguage so the title and text appear in the
     * newly chosen locale.
     */
    private void setTextViews() {
        splash_title.setText(getString(R.string.splash_title));
        splash_text.setText(getString(R.string.splash_text));
    }


    private void initView() {
        splashLayout = findViewById(R.id.splash);
        splash_text = findViewById(R.id.splash_text);
        splash_title = findViewById(R.id.splash_title);
        loading = findViewById(R.id.loading);
    }

    /**
     * When the installed versionCode differs from the stored one, the rate state is reset once;
     * for example, an update from 12 to 13 resets it and stores 13, so later launches skip the
     * reset. If the package lookup fails, 0 is compared instead.
     */
    private void checkFirstInstall() {
        versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (shared.loadVersionCode() != versionCode) {
            shared.setRateState(0);
            shared.setVersionCode(versionCode);
        }
    }

    /**
     * Waits half the timeout, then tries an AdMob interstitial, falling back to AppBrain, and
     * otherwise opens MainActivity directly; each listener callback ends in intentMainActivity.
     */
    private void startMainActivity() {

        if (ad != null) {
            delay = ad.getTimeout();
        } else {
            // The timeout resource must hold a plain integer, because parseInt throws otherwise;
            // the value is used as milliseconds by postDelayed.
            delay = Integer.parseInt(getString(R.string.timeout));
        }
        // new Handler() binds to the calling thread's Looper; the callers run on the main thread,
        // through Retrofit's Android callbacks or an earlier Handler.
        new Handler().postDelayed(() -> {
            if (IS_GOOGLE_ADMOB) {
                admobManager.showInterstitialAd(new AdmobManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        intentMainActivity();
                        Log.d("TAAAG", "Ad closed ");
                    }

                    @Override
                    public void onAdNotLoaded() {
                        // Fall back to an AppBrain interstitial when AdMob has none
                        if (IS_GOOGLE_APPBRAIN) {
                            appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                @Override
                                public void onAdClosed() {
                                    intentMainActivity();
                                }

                                @Override
                                public void onAdNotLoaded() {
                                    intentMainActivity();
                                }
                            }, SplashActivity.this);
                        } else {
                            intentMainActivity();
                        }
                    }
                }, SplashActivity.this);
            } else if (IS_GOOGLE_APPBRAIN) {
                appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        intentMainActivity();
                    }

                    @Override
                    public void onAdNotLoaded() {
                        intentMainActivity();
                    }
                }, this);
            } else {
                intentMainActivity();
            }
        }, delay / 2);
    }

    /**
     * finish() removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    final void intentMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends two headers, "pc1" with the raw certificate fingerprint and "tn" with the encrypted
     * "<package>_<fingerprint>" string, to an endpoint decrypted from the my_url resource. If
     * encryption or decryption throws, the value stays null and the request still goes ahead.
     */
    private void requestConfig() {
        loading.setVisibility(View.VISIBLE);
        String packageName = null;
        try {
            packageName = CryptoHandler.getInstance().encrypt(getPackageName() + "_" + getCertificateSHA1Fingerprint(this), this);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("pc1", getCertificateSHA1Fingerprint(this));
        headers.put("tn", packageName);
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        String decryptedStr = null;
        try {
            decryptedStr = CryptoHandler.getInstance().decrypt(getString(R.string.my_url), this);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("decryptedStr", " str= " + decryptedStr);
        Call<Ad> call = apiInterface.getAdInfo(decryptedStr, headers, getPackageName());

        // All three outcomes call setupAds, so launch continues even when the server fails; on an
        // error code or network failure, setupAds uses whatever Ad was stored by an earlier
        // launch, or none.
        call.enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {

                if (response.isSuccessful()) {
                    Ad ad = response.body();
                    // decodeAd rewrites the body in place and stores it before setupAds reads it
                    // back from SharedManager.
                    shared.setAdObj(decodeAd(ad));
                    Log.d("onResponse", "onResponse: " + shared.getAdObj().getContent_rating());
                    setupAds();
                } else {
                    Log.d("onResponse", "onResponse: " + response.code());
                    Toast.makeText(SplashActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
                    setupAds();
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                Log.d("HELLO", "failed response");
                Log.d("HELLO", "t:" + t.getMessage());
                setupAds();
            }
        });
    }

    /**
     * With a stored Ad, its flags choose the networks; with none, AdMob alone is enabled, using
     * the cr and timeout resources.
     */
    private void setupAds() {
        ad = shared.getAdObj();
        if (ad != null) {
            Log.e("SplashActivity", "setupAds: " + ad.getContent_rating());

            // Both networks can be enabled. The AdMob path starts MainActivity itself, so the end
            // starts it only when AdMob is off, which avoids a double start.
            if (ad.isGoogle_admob()) {
                IS_GOOGLE_ADMOB = true;
                initAdmob();
                // This delay plus the one inside startMainActivity splits the timeout in two; with
                // a timeout of 4000, the interstitial loads at 2000 ms and is shown at 4000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        admobManager = AdmobManager.getInstance(SplashActivity.this);
                        admobManager.loadInterstitialAd();
                        admobManager.requestBanner(SplashActivity.this);
                        shared.setMainAdStatus(true);
                        startMainActivity();
                    }
                }, ad.getTimeout() / 2);


            }
            // Runs before the posted AdMob runnable fires, so appBrainManager is set by the time
            // startMainActivity's AdMob fallback may use it.
            if (ad.isGoogle_apbrain()) {
                IS_GOOGLE_APPBRAIN = true;
                appBrainManager = AppBrainManager.getInstance(this);
            }
            // When AdMob is enabled, its delayed runnable starts MainActivity, so this branch
            // covers AppBrain-only and no-network configurations.
            if (!ad.isGoogle_admob()) {
                startMainActivity();
            }
        } else {
            // Reached when no Ad has ever been stored, for example when the very first config
            // request fails.
            IS_GOOGLE_ADMOB = true;
            initAdmob();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    admobManager = AdmobManager.getInstance(SplashActivity.this);
                    admobManager.loadInterstitialAd();
                    admobManager.requestBanner(SplashActivity.this);
                    shared.setMainAdStatus(true);
                    startMainActivity();
                }
            }, Integer.parseInt(getString(R.string.timeout)) / 2);
        }
    }

    /**
     * Takes the maximum content rating from the Ad, or from the cr resource when no Ad exists, and
     * sets it before MobileAds.initialize so it applies to later requests. The completion listener
     * is empty; ad loading is started later by setupAds' delayed runnable, not by initialization
     * finishing.
     */
    public void initAdmob() {
        String cr;
        if (ad != null) {
            cr = ad.getContent_rating();
        } else {
            cr = getString(R.string.cr);
        }
        if (cr != null) {
            Log.d("TOKEN", cr);
            RequestConfiguration requestConfiguration
                    = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setMaxAdContentRating(cr)
                    .build();

            MobileAds.setRequestConfiguration(requestConfiguration);
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }


    protected void setStatusBarTranslucent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // The server sends the ad fields base64-encoded
    private Ad decodeAd(Ad ad) {
        ad.setId(decodeBase64(ad.getId()));
        ad.setPackagename(decodeBase64(ad.getPackagename()));
        ad.setApp_id(decodeBase64(ad.getApp_id()));

        ad.setBanner_id(decodeBase64(ad.getBanner_id()));
        ad.setInter_id(decodeBase64(ad.getInter_id()));
        ad.setRate_id(decodeBase64(ad.getRate_id()));
        ad.setNative_id(decodeBase64(ad.getNative_id()));
        ad.setReward_id(decodeBase64(ad.getReward_id()));
        ad.setPrivacy_google(decodeBase64(ad.getPrivacy_google()));
        return ad;
    }

    @SuppressLint("CheckResult")
    private void setupLanguage() {
        lang = shared.getCurrentLanguage();
        if (lang.isEmpty()) {
            Call<CheckIP> checkIpCall = APIClient.getIPClient().create(APIInterface.class).checkIpValid();

            checkIpCall.enqueue(new Callback<CheckIP>() {
                @Override
                public void onResponse(Call<CheckIP> call, Response<CheckIP> response) {
                    if (response.isSuccessful()) {
                        // Assumes a successful response carries a non-null body.
                        shared.setValidIP(response.body().isIs_valid());
                        sysLang = Resources.getSystem().getConfiguration().locale.getLanguage();
                        lang = (!response.body().isIs_valid() && !sysLang.equals("fa")) ? "en" : "fa";
                        Log.d("check_ip", "response successful");
                    } else {
                        // On an error code, the system locale's language is used as is, and
                        // sysLang stays empty.
                        lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                        Log.d("check_ip", "response not successful");
                    }
                    LanguageUtil.changeLanguage(SplashActivity.this, lang);
                    shared.setCurrentLanguage(lang);
                    setTextViews();
                    // The dialog appears only for users who are neither on a "fa" system nor
                    // marked as having a valid IP; the rest go straight to the config request.
                    if (sysLang.equals("fa") || shared.isValidIP()) {
                        requestConfig();
                    } else {
                        showLangDialog();
                    }
                }

                @Override
                public void onFailure(Call<CheckIP> call, Throwable t) {
                    Log.d("check_ip", "response failed" + t.getMessage());
                    lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                    LanguageUtil.changeLanguage(SplashActivity.this, lang);
                    shared.setCurrentLanguage(lang);
                    setTextViews();
                    // Without an IP result, only the system language decides whether the dialog is
                    // skipped.
                    if (lang.equals("fa")) {
                        requestConfig();
                    } else {
                        showLangDialog();
                    }
                }
            });

        } else {
            Call<CheckIP> checkIpCall = APIClient.getIPClient().create(APIInterface.class).checkIpValid();

            checkIpCall.enqueue(new Callback<CheckIP>() {
                @Override
                public void onResponse(Call<CheckIP> call, Response<CheckIP> response) {
                    if (response.isSuccessful()) {
                        shared.setValidIP(response.body().isIs_valid());
                        Log.d("check_ip", "response successful");
                    } else {
                        Log.d("check_ip", "response not successful");
                    }
                }

                @Override

                public void onFailure(Call<CheckIP> call, Throwable t) {
                    Log.d("check_ip", "response failed" + t.getMessage());
                }
            });


            // Applied without waiting for the IP check above, so requestConfig starts at once on
            // every launch after the first.
            LanguageUtil.changeLanguage(this, lang);
            shared.setCurrentLanguage(lang);
            setTextViews();
            requestConfig();
        }
    }

    /**
     * Every exit calls requestConfig exactly once: Submit calls it directly and then dismisses,
     * while Cancel and Back cancel the dialog, which calls it through the cancel listener.
     */
    private void showLangDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.language_dialog_layout, null);
        alertDialogBuilder.setView(customLayout);
        alertDialogBuilder.setCancelable(true);
        Button btnSubmit = customLayout.findViewById(R.id.btn_submit);
        Button btnCancel = customLayout.findViewById(R.id.btn_cancel);
        LinearLayout linear_en = customLayout.findViewById(R.id.layout_en);
        LinearLayout linear_fa = customLayout.findViewById(R.id.layout_fa);
        RadioButton rb_fa = customLayout.findViewById(R.id.rb_fa);
        RadioButton rb_en = customLayout.findViewById(R.id.rb_en);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Makes the window background transparent so that only the inflated layout's own drawing
        // shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both options start unchecked; tapping a row checks its radio button.
        rb_fa.setChecked(false);
        rb_en.setChecked(false);

        linear_fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_fa.setChecked(true);
            }
        });
        linear_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_en.setChecked(true);
            }
        });


        // Cancel, and Back via setCancelable, keep the language set earlier and go on.
        alertDialog.setOnCancelListener(dialog -> requestConfig());
        btnCancel.setOnClickListener(view -> {
            alertDialog.cancel();
        });
        btnSubmit.setOnClickListener(view ->
        {

            // If neither option is checked, the language set earlier is kept; if both are checked,
            // "en" wins because it is tested first.
            if (rb_en.isChecked()) {
                LanguageUtil.changeLanguage(SplashActivity.this, "en");
                shared.setCurrentLanguage("en");
            } else if (rb_fa.isChecked()) {
                LanguageUtil.changeLanguage(SplashActivity.this, "fa");
                shared.setCurrentLanguage("fa");
            }

            // dismiss() does not fire the cancel listener, so config is requested only here on
            // this path.
            requestConfig();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

}
