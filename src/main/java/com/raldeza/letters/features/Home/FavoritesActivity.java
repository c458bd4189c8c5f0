/*
 * Shows either the favorite or the saved letters, picked by the "whichList" extra of the starting
 * intent, and opens the tapped letter in LetterActivity. The theme is chosen from the stored font
 * before the layout is inflated. onCreate then finds the views and keeps the preferences and
 * intent that onResume reads. Each onResume rebuilds the adapter from the database and re-adds the
 * banner ad, which onPause removes. Opening a letter alternates between showing an interstitial
 * first and going straight in, tracked by a stored flag.
 */
package com.raldeza.letters.features.Home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeza.letters.AdmobManager;
import com.raldeza.letters.AppBrainManager;
import com.raldeza.letters.BaseActivity;
import com.raldeza.letters.Constants;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.SharedKeys;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.features.letter.LetterActivity;
import com.raldeza.letters.mUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity implements View.OnClickListener {

    TextView windowTitle;
    DbHelper dbHelper;
    RecyclerView contentRecycler;
    ContentAdapter adapter;
    List<ContentModel> savedList;
    ImageButton backBtn;

    Intent intent;

    SharedPreferences shPref;
    public static Ad ad;
    RelativeLayout adContainerView;
    SharedManager shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView for the font to apply.
        // A font value outside these three leaves the activity's default theme.
        SharedPreferences pref = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        String font = pref.getString("font", "iransans");
        switch (font) {
            case "nazanin_lt_light":
                setTheme(R.style.Theme_Font_nazanin);
                break;

            case "iransans":
                setTheme(R.style.Theme_Font_iran_sans);
                break;

            case "bbc_nasim":
                setTheme(R.style.Theme_Font_nasim);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);


        // init looks up views, so it must run after setContentView.
        init();
        shPref = getSharedPreferences("Letter_templates", MODE_PRIVATE);
        intent = getIntent();


    }

    @Override
    protected void onResume() {


        contentRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The list is read from the database again on every resume. For "saved" the title is also
        // switched; for "favorites" the layout's own title stays.
        if (intent.getStringExtra("whichList") != null) {
            if (intent.getStringExtra("whichList").equals("favorites"))
                adapter = new ContentAdapter(dbHelper.getFavorites(), this, contentRecycler);
            else if (intent.getStringExtra("whichList").equals("saved")) {
                windowTitle.setText(getString(R.string.saves));
                adapter = new ContentAdapter(dbHelper.getAllSaved(), this, contentRecycler);
            }
        }
        contentRecycler.setAdapter(adapter);
        adapter.setAdapterItemClicked(new Constants.OnItemClicked() {
            @Override
            public void itemClicked(int ID) {
                Intent next = new Intent(FavoritesActivity.this, LetterActivity.class);
                // The "table" extra names the list the id came from: "fromContent" for favorites,
                // "fromSaved" otherwise.
                if (intent.getStringExtra("whichList").equals("favorites"))
                    next.putExtra("table", "fromContent");
                else
                    next.putExtra("table", "fromSaved");
                next.putExtra("letterID", ID);

                // Show an interstitial on every other open
                if (shPref.getBoolean(SharedKeys.INTER_FLAG, true)) {
                    // The flag defaults to true, so the first open tries an ad. The flag is
                    // cleared before the ad is tried, so the next open skips the ad even if none
                    // could be shown.
                    shPref.edit().putBoolean(SharedKeys.INTER_FLAG, false).apply();
                    // AdMob is tried first and falls back to AppBrain when no AdMob ad is loaded.
                    // Every path ends by starting the letter screen, whether or not an ad was
                    // shown.
                    if (Constants.IS_GOOGLE_ADMOB) {
                        AdmobManager.getInstance(FavoritesActivity.this).showInterstitialAd(new AdmobManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(next);
                                // After an AdMob ad is closed, another one is requested for a
                                // later open.
                                AdmobManager.getInstance(FavoritesActivity.this).loadInterstitialAd();
                            }

                            @Override
                            public void onAdNotLoaded() {
                                if (Constants.IS_GOOGLE_APPBRAIN) {
                                    AppBrainManager.getInstance(FavoritesActivity.this).showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                        @Override
                                        public void onAdClosed() {
                                            startActivity(next);
                                        }

                                        @Override
                                        public void onAdNotLoaded() {
                                            startActivity(next);
                                        }
                                    }, FavoritesActivity.this);
                                } else
                                    startActivity(next);
                            }
                        }, FavoritesActivity.this);
                    } else if (Constants.IS_GOOGLE_APPBRAIN) {
                        AppBrainManager.getInstance(FavoritesActivity.this).showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(next);
                            }

                            @Override
                            public void onAdNotLoaded() {
                                startActivity(next);
                            }
                        }, FavoritesActivity.this);
                    } else
                        startActivity(next);
                } else {
                    shPref.edit().putBoolean(SharedKeys.INTER_FLAG, true).apply();
                    startActivity(next);
                }

            }
        });

        // The base onResume runs only after the list and click handling are in place. The banner
        // set up here is removed again in onPause.
        super.onResume();
        mUtils.checkSplashAd(this);
        setupBannerAd(this, findViewById(R.id.adbar));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setupBannerAd in onResume so the banner is not kept while the screen is
        // paused.
        admobManager.removeBannerView(findViewById(R.id.adbar));
    }

    private void init() {
        shared = SharedManager.getInstance(this);

        dbHelper = new DbHelper(this);

        savedList = new ArrayList<>();

        backBtn = findViewById(R.id.back_btn);
        contentRecycler = findViewById(R.id.fave_recycler);
        windowTitle = findViewById(R.id.window_title);
        adContainerView = findViewById(R.id.adbar);

        backBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The back button closes the screen with finish and then runs the same handling as the
        // system back key.
        if (v.getId() == R.id.back_btn) {
            finish();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }
}
