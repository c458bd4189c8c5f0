/*
 * Runs the home screen: a list of contents read from the local database fifteen rows at a time, a
 * navigation drawer, banner and interstitial ads, and several startup checks. Tapping a row opens
 * LetterActivity, with an interstitial on every other tap, paced by a flag kept in preferences.
 * When online, onCreate reads a config object from SharedManager into the static adObj, which then
 * picks a custom dialog, the update path and the privacy link. Updates go through Play in-app
 * updates, a forced-update dialog, or, with no config, a version scraped from the Play Store page.
 * Back presses move a counter in SharedManager that paces a rating dialog.
 */
package com.raldeza.letters.features.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeza.letters.AdmobManager;
import com.raldeza.letters.AppBrainManager;
import com.raldeza.letters.BaseActivity;
import com.raldeza.letters.Constants;
import com.raldeza.letters.LanguageUtil;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.SharedKeys;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.features.Search.SearchActivity;
import com.raldeza.letters.features.Settings.SettingsActivity;
import com.raldeza.letters.features.letter.LetterActivity;
import com.raldeza.letters.mUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as its own drawer item listener and as the click listener for ad_btn; both are attached to
 * this instance in onCreate.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Rows come from dbHelper in pages of 15; while a page is loading, one null entry sits at the
     * end as a loading placeholder.
     */
    List<ContentModel> contentList;
    DbHelper dbHelper;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    EditText edtSearch;
    NavigationView navigationView;
    ContentAdapter adapter;
    RecyclerView contentRecycler;
    ActionBarDrawerToggle toggle;
    SharedPreferences shPref;
    /**
     * Same object as this, set in init, so anonymous listeners can pass the activity without
     * writing MainActivity.this.
     */
    MainActivity mainAct;
    TextView appTitle;
    RelativeLayout adContainerView;
    ImageButton ad_btn;
    private AdmobManager admobManager;
    private AppBrainManager appBrainManager;
    /**
     * True for 2000 ms after a first back press; a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private SharedManager shared;
    /**
     * Filled only by checkNewVersion and read only by the scraper's onPostExecute.
     */
    private int versionCode = 0;
    /**
     * One request code is shared by the immediate and the flexible update flows.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 100;
    /**
     * Loaded from SharedManager in onCreate only when a connection exists; while it is null,
     * readPrivacyPolicy uses the string resource and checkForNewVersion falls back to scraping.
     * Being static, it outlives this activity and is read directly by the dialog lambdas.
     */
    public static Ad adObj;
    private AppUpdateManager appUpdateManager;
    /**
     * Created in checkInAppUpdateAvailability and registered only when a flexible update starts.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds font, font_size, INTER_FLAG, rateApp and backCount for this screen.
        shPref = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        // The language is set before setContentView, ahead of any view inflation.
        LanguageUtil.changeLanguage(this, SharedManager.getInstance(this).getCurrentLanguage());
        setContentView(R.layout.activity_main);
        // init must run before the lines below, since it looks up toolbar, ad_btn, drawerLayout
        // and sets shared and admobManager, all of which would still be null.
        init();
        setSupportActionBar(toolbar);
        // With neither ad network enabled the button is hidden; INVISIBLE still keeps its space in
        // the toolbar.
        if (!Constants.IS_GOOGLE_ADMOB && !Constants.IS_GOOGLE_APPBRAIN) {
            ad_btn.setVisibility(View.INVISIBLE);
        }
        // State 3 is the value at which setupBack shows the rating dialog, so its banner is
        // requested ahead of time.
        if (shared.getRateState() == 3) {
            admobManager.requestRateBanner(this);
        }
        // Offline none of these run, and adObj keeps whatever it held before, null in a fresh
        // process.
        if (mUtils.isConnection(this)) {
            adObj = shared.getAdObj();
            checkForCustomDialog();
            checkForNewVersion();
        }
        dbHelper = new DbHelper(this);
        dbHelper.checkDbExist();
        // The default of 14 is written only when the key is absent, so a size chosen earlier is
        // never overwritten.
        if (!shPref.contains("font_size")) {
            shPref.edit().putInt("font_size", 14).apply();
        }
        // The built-in drawer indicator is turned off and replaced by the menu drawable; with it
        // off, toolbar navigation clicks reach the listener set below, which opens the start
        // drawer.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        toggle.setToolbarNavigationClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        toggle.setHomeAsUpIndicator(R.drawable.menu);
        toggle.syncState();
        // The field acts as a button: a click opens SearchActivity, where the query is actually
        // typed.
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        ad_btn.setOnClickListener(this);
    }

    /**
     * Every item-click path ends here; the row id and the "fromContent" table marker tell
     * LetterActivity what to load.
     */
    private void startLetterActivity(int ID) {
        Intent intent = new Intent(MainActivity.this, LetterActivity.class);
        intent.putExtra("letterID", ID);
        intent.putExtra("table", "fromContent");
        Log.d("CLICK", "start activity");
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("taggg", "paused");
        // The banner is removed on every pause and set up again by setupBannerAd in onResume, so
        // each return to this screen gets a fresh banner.
        admobManager.removeBannerView(findViewById(R.id.adbar));
    }

    @Override
    protected void onDestroy() {
        // A flexible update still downloading no longer reports to this screen.
        unregisterInstallStateUpdListener();
        super.onDestroy();
    }

    /**
     * Everything here re-runs on each return to the screen: language, font theme, texts, a fresh
     * list from offset 0, the load and click listeners, the update state check and the drawer
     * menu.
     */
    @Override
    protected void onResume() {
        /*
      set language
      */

        LanguageUtil.changeLanguage(this, shared.getCurrentLanguage());
        // The stored font name is compared with the three font strings; if it matches none, the
        // theme is left as it is. setTheme here affects only views inflated after this call, since
        // the layout was inflated in onCreate.
        if (shPref.getString("font", "iransans").equals(getString(R.string.font1))) {
            setTheme(R.style.Theme_Font_nasim);
        } else if (shPref.getString("font", "iransans").equals(getString(R.string.font2))) {
            setTheme(R.style.Theme_Font_iran_sans);
        } else if (shPref.getString("font", "iransans").equals(getString(R.string.font3))) {
            setTheme(R.style.Theme_Font_nazanin);
        }

        // Re-read after changeLanguage so the hint and title follow a language chosen in settings
        // while this screen was paused.
        edtSearch.setHint(getString(R.string.enter_words));
        appTitle.setText(getString(R.string.app_name));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        contentRecycler.setLayoutManager(mLayoutManager);
        // Always restarts at offset 0 with 15 rows, so pages loaded before a pause are dropped
        // along with the old adapter.
        contentList = dbHelper.getAllContents(0, 15);
        adapter = new ContentAdapter(contentList, this, contentRecycler);
        contentRecycler.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new Constants.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loading goes on while the list holds at most 269 rows; with pages of 15 the list
                // grows 15, 30, ... 270, and at 270 the else branch stops further loads.
                if (contentList.size() <= 269) {
                    Log.d("LAZY", "add loading");
                    // The null row is the placeholder the adapter shows while the next page waits
                    // 3000 ms.
                    contentList.add(null);
                    adapter.notifyItemInserted(contentList.size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholder must be removed before the query: with 15 real rows
                            // plus the null, size() would give offset 16 and skip a row; after
                            // removal the offset is 15.
                            contentList.remove(contentList.size() - 1);
                            // After the removal size() equals the placeholder's old index, which
                            // is what notifyItemRemoved needs.
                            adapter.notifyItemRemoved(contentList.size());
                            Log.d("LAZY", "remove loading");
                            contentList.addAll(dbHelper.getAllContents(contentList.size(), 15));
                            adapter.notifyDataSetChanged();
                            // Called last, once the new rows are in the list and the adapter has
                            // been told.
                            adapter.setLoaded(false);
                        }
                    }, 3000);
                } else {
                    Log.d("LAZY", "loading data completed.");
                }
            }
        });
        adapter.setAdapterItemClicked(new Constants.OnItemClicked() {
            @Override
            public void itemClicked(final int ID) {
                Log.d("INTER_FLAG", "flag: " + shPref.getBoolean(SharedKeys.INTER_FLAG, true));
                if (shPref.getBoolean(SharedKeys.INTER_FLAG, true)) {
                    shPref.edit().putBoolean(SharedKeys.INTER_FLAG, false).apply();
                    if (Constants.IS_GOOGLE_ADMOB) {
                        // AdMob is tried first; when it has no ad, AppBrain is tried only if
                        // enabled and it has answered, and every branch ends in
                        // startLetterActivity once a callback fires.
                        admobManager.showInterstitialAd(new AdmobManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                startLetterActivity(ID);
                                // Only the AdMob path preloads the next interstitial, after the
                                // current one closes.
                                admobManager.loadInterstitialAd();
                            }

                            @Override
                            public void onAdNotLoaded() {
                                Log.d("INTER_FLAG", "admob failed");
                                if (Constants.IS_GOOGLE_APPBRAIN) {
                                    if (Constants.APPBRAIN_RESPONSE) {
                                        Log.d("INTER_FLAG", "app b get response");
                                        appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                            @Override
                                            public void onAdClosed() {
                                                Log.d("INTER_FLAG", "app b closed");
                                                startLetterActivity(ID);
                                            }

                                            @Override
                                            public void onAdNotLoaded() {
                                                Log.d("INTER_FLAG", "app b failed");
                                                startLetterActivity(ID);
                                            }
                                        }, MainActivity.this);
                                    } else {
                                        Log.d("INTER_FLAG", "app b no response");
                                        startLetterActivity(ID);
                                    }
                                } else {
                                    Log.d("INTER_FLAG", "app b is false");
                                    startLetterActivity(ID);
                                }
                            }
                        }, MainActivity.this);
                    } else if (Constants.IS_GOOGLE_APPBRAIN) {
                        appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                startLetterActivity(ID);
                            }

                            @Override
                            public void onAdNotLoaded() {
                                startLetterActivity(ID);
                            }
                        }, MainActivity.this);
                    } else {
                        startLetterActivity(ID);
                    }
                } else {
                    shPref.edit().putBoolean(SharedKeys.INTER_FLAG, true).apply();
                    startLetterActivity(ID);
                }
            }
        });
        shPref.edit().putInt("backCount", 0).apply();
        // checkNewAppVersionState here lets a flexible update that finished downloading while the
        // app was away show its install snackbar.
        mUtils.checkSplashAd(this);
        checkNewAppVersionState();
        setupBannerAd(this, findViewById(R.id.adbar));
        // Clearing and re-inflating the menu picks up item titles in the current language.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.main_menu);
        super.onResume();
    }

    private void init() {
        mainAct = this;
        // Views, shared storage and both ad managers are set up here; onCreate and onResume depend
        // on all of them.
        shared = SharedManager.getInstance(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.main_toolbar);
        navigationView = findViewById(R.id.nav_view);
        edtSearch = findViewById(R.id.edtSearch);
        contentRecycler = findViewById(R.id.home_recycler);
        adContainerView = findViewById(R.id.adbar);
        ad_btn = findViewById(R.id.ad_btn);
        appTitle = findViewById(R.id.app_title);
        dbHelper = new DbHelper(this);
        dbHelper.checkDbExist();

        appTitle.setText(getString(R.string.app_name));
        edtSearch.setHint(getString(R.string.enter_words));

        // Both managers come from getInstance, so this screen and others work with the same ad
        // state.
        admobManager = AdmobManager.getInstance(this);
        appBrainManager = AppBrainManager.getInstance(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Favorites and saved both open FavoritesActivity, told apart only by the "whichList"
        // extra.
        switch (item.getItemId()) {
            case R.id.nav_marked:
                Intent faveIntent = new Intent(MainActivity.this, FavoritesActivity.class);
                faveIntent.putExtra("whichList", "favorites");
                startActivity(faveIntent);
                break;
            case R.id.nav_saved:
                Intent saveIntent = new Intent(MainActivity.this, FavoritesActivity.class);
                saveIntent.putExtra("whichList", "saved");
                startActivity(saveIntent);
                break;
            case R.id.nav_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_rate_us:
                sendToRate();
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_privacy:
                readPrivacyPolicy();
                break;
        }
        // The drawer is closed after any item, and returning true marks the item handled.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it and never counts toward exiting.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            setupBack();
        }
    }

    /**
     * Drives exiting and the rating prompt from the rate state in SharedManager. With -1, a second
     * back press within 2000 ms opens the launcher and kills the process. With 3, back lowers it
     * to 2 and shows the rating dialog without exiting. Otherwise a double press exits and adds
     * one. From 1, two exits bring it to 3; after that each session's first back shows the dialog
     * and the next exit sets 3 again.
     */
    public void setupBack() {
        int rateCount = shared.getRateState();
        Log.d("RATE::", shared.getRateState() + "  ,,");
        if (rateCount != -1) {

            if (rateCount == 3) {
                rateCount--;
                shared.setRateState(rateCount);
                showRateDialog();
            } else {
                if (doubleBackToExitPressedOnce) {
                    shared.setRateState(++rateCount);
                    Log.d("RATE::", shared.getRateState() + "  plus one");
                    // Opening the launcher before finish makes the app leave to the home screen
                    // instead of returning to an earlier activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                    return;
                }
                // The first press only arms the flag and shows the hint; the handler disarms it
                // after 2000 ms.
                this.doubleBackToExitPressedOnce = true;
                mUtils.showSnackBar(drawerLayout, R.string.press_back, this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }

        } else {
            if (doubleBackToExitPressedOnce) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                // In the -1 branch the whole process is ended after the launcher is opened, not
                // just this activity.
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                return;
            }
            doubleBackToExitPressedOnce = true;
            mUtils.showSnackBar(drawerLayout, R.string.press_back, this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }


    }

    /*
     Rate Methods
     */

    private void showRateDialog() {
        // A 5-star rating opens the Play Store page; any other rating shows a thank-you toast;
        // both close the dialog, and only changes made by the user count.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.rate_dialog, null);
        builder.setView(customLayout);
        builder.setCancelable(true);
        RatingBar ratingBar = customLayout.findViewById(R.id.rating);
        ShimmerFrameLayout shimmer = customLayout.findViewById(R.id.shimmer_rate);
        RelativeLayout adView_rate = customLayout.findViewById(R.id.adView_rate);
        final AlertDialog alertDialog = builder.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupRateBannerAd(adView_rate, shimmer);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    if (rating == 5) {
                        rateInGoogle();
                        alertDialog.dismiss();
                    } else if (rating != 5) {
                        showToast(MainActivity.this, getString(R.string.thanksToRate));
                        alertDialog.dismiss();
                    }
                }
            }
        });

        alertDialog.show();
        // rateApp is stored as true as soon as the dialog is shown, whatever rating follows.
        shPref.edit().putBoolean("rateApp", true).apply();
    }

    private void setupRateBannerAd(RelativeLayout layout, ShimmerFrameLayout shimmer) {
        // Only AdMob fills the banner; otherwise the shimmer is stopped so the empty slot does not
        // keep animating.
        if (Constants.IS_GOOGLE_ADMOB) {
            setAdmobRate(layout, shimmer);
        } else {
            shimmer.stopShimmer();
        }
    }

    private void setAdmobRate(RelativeLayout layout, ShimmerFrameLayout shimmer) {
        admobManager.showRateBanner(layout, this, shimmer);
    }

    private void rateInGoogle() {
        // Builds the store link from this app's own package name.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    public void sendToRate() {
        // Unlike rateInGoogle, the app id here comes from the shareLink string resource.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.shareLink)));
        startActivity(rateIntent);
    }

    /*
     Rate Methods
     */

    public void readPrivacyPolicy() {

        String ppg_url;

        // The config's Google privacy link is used only when adObj exists and reports AdMob; every
        // other case falls back to the ppg string resource.
        if (adObj != null) {
            if (adObj.isGoogle_admob()) {
                ppg_url = adObj.getPrivacy_google();
            } else {
                ppg_url = getString(R.string.ppg);
            }
        } else {
            ppg_url = getString(R.string.ppg);
        }
        // Errors from parsing or starting the viewer, such as no app to handle the link, are
        // caught and only printed.
        try {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
            privacyIntent.setData(Uri.parse(ppg_url));
            startActivity(privacyIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareApp() {

        try {
            // The shared text is the getApp, app name and from_below strings followed by the Play
            // Store link built from the package name.
            String share = getString(R.string.getApp) + getString(R.string.app_name) + getString(R.string.from_below)
                    + "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ارسال برنامه " + getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, share);
            // Going through a chooser lets the user pick the app that receives the text.
            startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری از طریق"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        // AdMob is used only while BTN_AD_LOADED is false; once an AdMob ad closes it becomes
        // true, and later taps go to the AppBrain branch if enabled, or do nothing. BTN_AD_LOADED
        // lives in Constants, so its value is not tied to this activity.
        if (v.getId() == R.id.ad_btn) {
            if (Constants.IS_GOOGLE_ADMOB && !Constants.BTN_AD_LOADED) {
                admobManager.showInterstitialAd(new AdmobManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        Constants.BTN_AD_LOADED = true;
                    }

                    @Override
                    public void onAdNotLoaded() {
                        Constants.BTN_AD_LOADED = false;
                        if (Constants.IS_GOOGLE_APPBRAIN) {
                            // The manager is fetched again through mainAct if it is null here.
                            if (appBrainManager == null) {
                                appBrainManager = AppBrainManager.getInstance(mainAct);
                            }
                            appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                @Override
                                public void onAdClosed() {
                                }

                                @Override
                                public void onAdNotLoaded() {
                                }
                            }, mainAct);
                        }
                    }
                }, mainAct);
            } else if (Constants.IS_GOOGLE_APPBRAIN) {
                appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdNotLoaded() {
                    }
                }, mainAct);
            }
        }
    }

    /**
     * Shows msg in the custom_toast layout at the bottom, 30 px up, for a short time; context is
     * used only to build the Toast.
     */
    public void showToast(Context context, String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast));
        TextView text = layout.findViewById(R.id.toast_msg);
        text.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 30);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private void checkForCustomDialog() {
        // Type "0" turns the dialog off. Every online launch adds one to the skip count, and the
        // dialog shows once the count exceeds skip_count, then the count resets. With skip_count
        // 2, launches 1 and 2 give counts 1 and 2, launch 3 gives 3 > 2 and shows it, so it
        // appears every third online launch.
        if (adObj != null) {
            if (!adObj.getDialog().getType().equals("0")) {
                int skipCount = shared.getDialogSkipCount();
                shared.setDialogSkipCount(++skipCount);
                if (shared.getDialogSkipCount() > adObj.getDialog().getSkip_count()) {
                    shared.setDialogSkipCount(0);
                    customDialog(adObj.getDialog().getTitle(), adObj.getDialog().getDescription(), adObj.getDialog().getButton_text_ok(), adObj.getDialog().getButton_text_cancel());
                }
            }
        }
    }

    private void customDialog(String title, String desc, String doUpdate, String cancel) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(desc)
                .setPositiveButton(doUpdate, (dialogInterface, i) -> {

                    // Type "1" opens the config's intent_uri.
                    if (adObj.getDialog().getType().equals("1")) {
                        mUtils.openSpecificUrl(MainActivity.this, adObj.getDialog().getIntent_uri());
                    }

                    if (adObj.getDialog().getType().equals("2")) {
                    }

                }).setNegativeButton(cancel, (dialogInterface, i) -> {
                    // In force mode the cancel button closes every activity in the task, so the
                    // app cannot be used past the dialog.
                    if (MainActivity.adObj != null && MainActivity.adObj.getDialog().isForce()) {
                        dialogInterface.dismiss();
                        finishAffinity();
                    }
                }).show();

        // A forced dialog cannot be dismissed with back or an outside touch, leaving only its two
        // buttons.
        dialog.setCancelable(!adObj.getDialog().isForce());

        // This styling runs after show() because the buttons and message view exist only once the
        // dialog is shown.
        TextView message = dialog.findViewById(android.R.id.message);
        TextView titled = dialog.findViewById(R.id.alertTitle);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.gray));
        positiveButton.setTextColor(getResources().getColor(R.color.purple));
        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.black));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (titled != null) {
            titled.setTextColor(getResources().getColor(R.color.font_color));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 8;
        layoutParams.gravity = Gravity.CENTER;
        negativeButton.setLayoutParams(layoutParams);
        // One LayoutParams object is given to both buttons, so they get the same size and gravity.
        positiveButton.setLayoutParams(layoutParams);

    }

    private void checkForNewVersion() {
        // With config, type "1" uses Play in-app updates on API 21 and up, and on older devices
        // compares version codes as type "2" does; type "2" shows the forced dialog when the
        // installed code is below last_playstore_version, for example 12 < 13. Without config, the
        // version is scraped from the store page.
        if (adObj != null) {
            if (adObj.getAutoUpdate().getType().equals("1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkInAppUpdateAvailability();
                } else if (appVersionCode() < Integer.parseInt(adObj.getAutoUpdate().getLast_playstore_version())) {
                    forceUpdateDialog(adObj.getAutoUpdate().getDialog_title(),
                            adObj.getAutoUpdate().getDialog_description(),
                            adObj.getAutoUpdate().getButton_ok_text(),
                            adObj.getAutoUpdate().getButton_cancel_text());
                }
            }

            if (adObj.getAutoUpdate().getType().equals("2")) {
                if (appVersionCode() < Integer.parseInt(adObj.getAutoUpdate().getLast_playstore_version())) {
                    forceUpdateDialog(adObj.getAutoUpdate().getDialog_title(),
                            adObj.getAutoUpdate().getDialog_description(),
                            adObj.getAutoUpdate().getButton_ok_text(),
                            adObj.getAutoUpdate().getButton_cancel_text());
                }
            }

        } else {
            try {
                checkNewVersion();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // check version update for android sdk version >= 21
    private void checkInAppUpdateAvailability() {
        // The install listener is built before the info request but registered only if a flexible
        // update starts. FLEXIBLE is preferred when both types are allowed; IMMEDIATE is used only
        // when it is the sole allowed type. A failed request is only logged.
        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        installStateUpdatedListener = installState -> {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdateAndUnregister();
            }
        };


        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            // If an update is available, start it with an allowed update type
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)) {

                //For Flexible Update
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    startAppUpdateFlexible(appUpdateInfo);
                }
                //For Immediate Update
                else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startAppUpdateImmediate(appUpdateInfo);
                }
            }

        });

        appUpdateInfoTask.addOnFailureListener(command -> Log.e("TAG", "checkInAppUpdateAvailability: " + command.getMessage()));
    }

    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            // The result returns to this activity with REQ_CODE_VERSION_UPDATE.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, REQ_CODE_VERSION_UPDATE);

        } catch (IntentSender.SendIntentException e) {
            // If the flow cannot start, no download will report, so the listener is removed.
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    private void popupSnackbarForCompleteUpdateAndUnregister() {
        // The snackbar stays until the user acts; its button calls completeUpdate to install the
        // downloaded update.
        Snackbar snackbar = Snackbar.make(drawerLayout, getString(R.string.update_done), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.install), view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.purple));
        snackbar.show();

        // Unregistered here so later install events do not show the snackbar again.
        unregisterInstallStateUpdListener();
    }

    //To check Flexible Update Complete User or not
    private void checkNewAppVersionState() {

        // appUpdateManager is non-null only if checkInAppUpdateAvailability ran in this instance,
        // so on other paths this does nothing. A downloaded flexible update brings back the
        // install snackbar, and an immediate update already running is started again.
        if (appUpdateManager != null) {
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {

                                //FLEXIBLE:
                                // If the update is downloaded but not installed,
                                // notify the user to complete the update.
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    popupSnackbarForCompleteUpdateAndUnregister();
                                }

                                //IMMEDIATE:
                                if (appUpdateInfo.updateAvailability()
                                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                    // If an in-app update is already running, resume the update.
                                    startAppUpdateImmediate(appUpdateInfo);
                                }
                            });
        }
    }

    private void unregisterInstallStateUpdListener() {
        // Both must be set; on paths where no in-app update check ran, nothing is unregistered.
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    // installed app version code, 0 if it can't be read
    private int appVersionCode() {
        // The result is compared with last_playstore_version; 0 on failure makes any positive
        // remote version count as newer.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;

    }

    private void checkNewVersion() throws PackageManager.NameNotFoundException {
        // The installed code is stored in the field before the task starts, because onPostExecute
        // compares against it on the main thread. If the package lookup throws, the task is never
        // started and checkForNewVersion only prints the error.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                this.getPackageName(), 0);
        versionCode = info.versionCode;
        new FetchAppVersionFromGooglePlayStore().execute();
    }

    // reads the latest version from the Play Store page when no remote config is available
    @SuppressLint("StaticFieldLeak")
    private class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {

        /**
         * Fetches the store page with a 5 second timeout and looks for elements whose own text
         * contains "Current Version". The loops keep overwriting newVersion, so the text of the
         * last sibling of the last match wins. On an I/O error or no match the result stays "0".
         */
        @Override
        protected String doInBackground(String... urls) {
            String newVersion = "0";
            String package_name = MainActivity.this.getPackageName();
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + package_name + "&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    Elements elements = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : elements) {
                        if (ele.siblingElements() != null) {
                            Elements siblingElements = ele.siblingElements();
                            for (Element siblingElement : siblingElements) {
                                newVersion = siblingElement.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("TAG", "" + e.getMessage());
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String string) {
            try {
                if (!TextUtils.isEmpty(string)) {
                    int newVersion = Integer.parseInt(string);
                    if (versionCode < newVersion) {
                        forceUpdateDialog(getString(R.string.update_title), getString(R.string.force_update), getString(R.string.update_now), getString(R.string.later));
                    }
                }

            } catch (Exception e) {
                Log.e("TAG", "" + e.getMessage());
            }
        }
    }

    private void forceUpdateDialog(String title, String desc, String doUpdate, String cancel) {
        // The update button opens the app's store listing through mUtils.openAppRating. Cancel
        // closes the whole task only when the config marks the update as forced; with no config,
        // as on the scraped path, it just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(desc)
                .setPositiveButton(doUpdate, (dialogInterface, i) -> {
                    mUtils.openAppRating(this);
                }).setNegativeButton(cancel, (dialogInterface, i) -> {
                    if (MainActivity.adObj != null && MainActivity.adObj.getAutoUpdate().isForce()) {
                        dialogInterface.dismiss();
                        finishAffinity();
                    }
                }).show();

        // Cancelable when there is no config or the update is not forced, so a dialog from the
        // scraped path can always be dismissed.
        dialog.setCancelable(adObj == null || !adObj.getAutoUpdate().isForce());

        // Styled after show() for the same reason as customDialog: the views exist only once
        // shown.
        TextView message = dialog.findViewById(android.R.id.message);
        TextView titled = dialog.findViewById(R.id.alertTitle);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.gray));
        positiveButton.setTextColor(getResources().getColor(R.color.purple));
        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.black));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (titled != null) {
            titled.setTextColor(getResources().getColor(R.color.font_color));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 8;
        layoutParams.gravity = Gravity.CENTER;
        negativeButton.setLayoutParams(layoutParams);
        positiveButton.setLayoutParams(layoutParams);

    }
}
