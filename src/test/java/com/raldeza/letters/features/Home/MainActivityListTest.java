/*
 * Home list, favourites and drawer tests that drive RecyclerView rows and NavigationView items,
 * then check started intents. Expected rows come from letters(), which reads the bundled SQLite
 * content table in row order, so titles on screen are compared against database order. Paging
 * delays are stepped with ShadowSystemClock through later(). open() drains the application's queue
 * of started activities, so each tap's intents are checked on their own. Ad paths are switched by
 * the static Constants flags and by the INTER_FLAG preference in "Letter_templates".
 */
package com.raldeza.letters.features.Home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.raldeza.letters.AdmobManager;
import com.raldeza.letters.Constants;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.DbHelper;
import com.raldeza.letters.SharedKeys;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.letter.LetterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home list, opening a letter from a list, and the drawer's rate, share and privacy items. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityListTest {
    /**
     * Prefix of the store link; tests append the package name to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    // 15 rows of the bundled db, a loading row at the end, the next 15 rows 3 s later, none past 270.
    @Test
    public void homeListPagesThroughBundledDatabase() {
        RecyclerView list = start(false).findViewById(R.id.home_recycler);
        List<String> db = new ArrayList<>(letters().keySet());
        // Only the rows currently laid out are compared, taken from the first database row onward.
        assertEquals(db.subList(0, list.getChildCount()), shown(list));
        // loaded is the count present before each scroll: 15, 30, up to 255, so the last pass
        // brings the list to 270.
        for (int loaded = 15; loaded < 270; loaded += 15) {
            View last = toEnd(list);
            assertNotNull("loading row after " + loaded, last.findViewById(R.id.progressBar1));
            List<String> rows = shown(list);
            // The rows on screen must be the last ones loaded; for example, with 8 rows visible at
            // loaded 15, they are database rows 7 to 14.
            assertEquals(db.subList(loaded - rows.size(), loaded), rows);
            // After 2.5 s the adapter holds only the extra loading row (loaded + 1); 0.5 s later
            // the next page of 15 has replaced it.
            later(2500);
            assertEquals(loaded + 1, list.getAdapter().getItemCount());
            later(500);
            assertEquals(loaded + 15, list.getAdapter().getItemCount());
        }
        // At 270 rows no loading row is appended at the end.
        assertNull(toEnd(list).findViewById(R.id.progressBar1));
        // Another 3 s adds nothing, which shows that 270 is the end of the data.
        later(3000);
        List<String> rows = shown(list);
        assertEquals(db.subList(270 - rows.size(), 270), rows);
        assertEquals(270, list.getAdapter().getItemCount());
    }

    // A tap opens the letter; every other tap shows the AdMob interstitial first, which is loaded again after.
    @Test
    public void everyOtherTapGoesThroughAdmobInterstitial() {
        Constants.IS_GOOGLE_ADMOB = true;
        MainActivity main = start(false);
        // Loads an interstitial ahead of time, so the first tap has an AdMob ad to show.
        AdmobManager.getInstance(main).loadInterstitialAd();
        idle();
        SharedPreferences pref = main.getSharedPreferences("Letter_templates", Context.MODE_PRIVATE);
        RecyclerView list = main.findViewById(R.id.home_recycler);
        for (int tap = 0; tap < 3; tap++) {
            // Taps 0 and 2 wait for the ad while tap 1 opens at once; after an ad tap INTER_FLAG
            // reads false, and after the direct tap it reads true.
            open(list, tap, tap != 1);
            assertEquals(tap == 1, pref.getBoolean(SharedKeys.INTER_FLAG, true));
        }
    }

    // With no AdMob ad the AppBrain interstitial comes first; with AppBrain off too the letter opens at once.
    @Test
    public void tapWithoutAdmobAdFallsBackToAppBrain() {
        // Both networks are on, but no AdMob interstitial is loaded, so the first tap should wait
        // on AppBrain.
        Constants.IS_GOOGLE_ADMOB = true;
        Constants.IS_GOOGLE_APPBRAIN = true;
        MainActivity main = start(false);
        assertTrue(Constants.APPBRAIN_RESPONSE);
        SharedPreferences pref = main.getSharedPreferences("Letter_templates", Context.MODE_PRIVATE);
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // APPBRAIN_RESPONSE is already true, and with no AdMob ad, tap 0 goes through the AppBrain
        // interstitial before the letter starts.
        open(list, 0, true);
        // With AppBrain off and INTER_FLAG forced back to true, tap 1 wants an ad but has none, so
        // the letter opens directly and the flag ends false.
        Constants.IS_GOOGLE_APPBRAIN = false;
        pref.edit().putBoolean(SharedKeys.INTER_FLAG, true).commit();
        open(list, 1, false);
        assertFalse(pref.getBoolean(SharedKeys.INTER_FLAG, true));
    }

    // In Favourites, AdMob on with no ad and AppBrain off still opens the letter.
    @Test
    public void favouriteTapOpensLetterWithoutAnyAd() {
        Constants.IS_GOOGLE_ADMOB = true;
        // checkDbExist runs before the update so the database is in place; marking id 7 leaves
        // exactly one favourite row.
        DbHelper db = new DbHelper(app);
        db.checkDbExist();
        db.updateFave(7, 1);
        Intent intent = new Intent(app, FavoritesActivity.class).putExtra("whichList", "favorites");
        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        idle();
        RecyclerView list = fav.findViewById(R.id.fave_recycler);
        assertEquals(1, list.getChildCount());
        open(list, 0, false);
    }

    // Rate opens the store page, share a chooser with the store link, privacy R.string.ppg with no config.
    @Test
    public void drawerRateShareAndPrivacy() {
        MainActivity main = start(false);
        Intent rate = menu(main, R.id.nav_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE + app.getPackageName(), rate.getDataString());
        Intent share = menu(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + app.getPackageName()));
        Intent privacy = menu(main, R.id.nav_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(main.getString(R.string.ppg), privacy.getDataString());
    }

    // A stored config with google_admob true gives its privacy_google.
    @Test
    public void privacyFromStoredConfig() {
        // Gson parses leniently, so unquoted keys and single-quoted strings are accepted here.
        String json = "{google_admob:true,privacy_google:'https://config.example/privacy',dialog:{type:'0'},auto_update:{type:'0'}}";
        SharedManager.getInstance(app).setAdObj(new Gson().fromJson(json, Ad.class));
        // start(true) skips the offline step; the privacy link must then come from the stored
        // config and not from R.string.ppg.
        MainActivity main = start(true);
        assertEquals("https://config.example/privacy", menu(main, R.id.nav_privacy).getDataString());
    }

    private MainActivity start(boolean online) {
        // Offline unless online is true; setup() plus idle lets the list's first page bind before
        // the caller reads it.
        if (!online) {
            TestSupport.offline();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Moves the shadow clock forward and runs whatever became due, which is how the list's paging
     * delays are passed.
     */
    private static void later(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        idle();
    }

    /** Titles and ids of the content table, in the order of its rows. */
    private Map<String, Integer> letters() {
        // LinkedHashMap keeps the query's row order; if a title appeared twice, the later row's id
        // would replace the earlier one.
        Map<String, Integer> m = new LinkedHashMap<>();
        String path = app.getDatabasePath(app.getString(R.string.dbName)).getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT title, id FROM content", null)) {
            while (c.moveToNext()) m.put(c.getString(0), c.getInt(1));
        }
        return m;
    }

    /** The titles of the letter rows on screen. */
    private static List<String> shown(RecyclerView list) {
        // Rows without a letter_name view, such as the loading row, are skipped.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.letter_name);
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    /** Drags the list to its end, as far as it goes, and returns the last row on screen. */
    private static View toEnd(RecyclerView list) {
        // Scrolls by 100000 px twice, idling after each, so rows laid out after the first scroll
        // are passed by the second.
        for (int i = 0; i < 2; i++) {
            list.scrollBy(0, 100000);
            idle();
        }
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** Taps row i and checks that its letter opens once: at once, or only after an interstitial. */
    private void open(RecyclerView list, int i, boolean viaAd) {
        View row = list.getChildAt(i);
        // The expected id is found by the row's title, so this check relies on titles being unique
        // in the content table.
        int id = letters().get(((TextView) row.findViewById(R.id.letter_name)).getText().toString());
        row.performClick();
        Intent now = shadowOf(app).getNextStartedActivity();
        // When an ad is expected, the click itself starts nothing; idling then lets the ad flow
        // finish and start the letter.
        assertEquals("tap on row " + i + " waits for an ad", viaAd, now == null);
        idle();
        Intent letter = viaAd ? shadowOf(app).getNextStartedActivity() : now;
        assertEquals(LetterActivity.class.getName(), letter.getComponent().getClassName());
        assertEquals(id, letter.getIntExtra("letterID", -1));
        assertEquals("fromContent", letter.getStringExtra("table"));
        // An empty queue afterwards shows the letter started exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent menu(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the item was handled; the intent it
        // started is taken from the application's queue.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        return shadowOf(app).getNextStartedActivity();
    }
}
