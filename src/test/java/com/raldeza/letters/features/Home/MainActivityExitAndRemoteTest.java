/*
 * Robolectric tests of the home screen's Back handling, the rate dialog, its banners and what
 * MainActivity does with a stored remote config. Each test begins from TestSupport.newProcess and
 * the SharedManager singleton, and may store an Ad config parsed by Gson. It then builds
 * MainActivity either directly or by way of the launcher's SplashActivity, idles the main looper,
 * and checks views, dialogs, toasts and started intents. APIClient.BASE_URL and the update
 * manager's answer are static, so tearDown puts both back after every test.
 */
package com.raldeza.letters.features.Home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appbrain.AppBrainBanner;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.raldeza.letters.AdmobManager;
import com.raldeza.letters.Constants;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.Network.APIClient;
import com.raldeza.letters.R;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExitAndRemoteTest {
    /**
     * Config prefix with dialog type "0" and an open auto_update key; a test appends the
     * auto_update object and the closing brace, as in NO_DIALOG + {"type":"1"}}.
     */
    private static final String NO_DIALOG = "{\"dialog\":{\"type\":\"0\"},\"auto_update\":";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is created, so tearDown can undo the base URL that fromSplash
     * overwrites.
     */
    private final String baseUrl = APIClient.BASE_URL;
    private SharedManager shared;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        shared = SharedManager.getInstance(app);
    }

    @After
    public void tearDown() {
        AppUpdateManager.setAnswer(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        APIClient.BASE_URL = baseUrl;
    }

    /**
     * Must run before the activity is built, because MainActivity reads the stored config during
     * setup.
     */
    private void config(String json) {
        shared.setAdObj(new Gson().fromJson(json, Ad.class));
    }

    /**
     * Port 0 lets the OS pick a free port, and try-with-resources closes the socket before
     * returning, so nothing listens there and connections to it are refused.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // Starts MainActivity by the intent the splash starts it with.
    private MainActivity main(Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards runs work
        // it posted, such as dialogs and snackbars, before any assertion.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return m;
    }

    private MainActivity main() {
        return main(new Intent(app, MainActivity.class));
    }

    // Runs the launcher's splash (language stored, IP check unanswered) into MainActivity, offline.
    private MainActivity fromSplash() throws Exception {
        shared.setCurrentLanguage("en");
        // The splash's request goes to a port with no listener, so it gets a refused connection
        // and never an answer.
        APIClient.BASE_URL = "http://localhost:" + closedPort() + "/";
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it and pass it on to MainActivity.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        // TestSupport.offline is applied only after the splash has run, so it affects MainActivity
        // and not the splash.
        TestSupport.offline();
        return main(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Depth-first walk of the view tree that returns true on the first TextView whose text equals
     * the string exactly; called on the decor view, it also finds text in layouts attached there.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Idling first lets a dialog posted by the last action appear; the test fails if there is no
     * latest dialog, it is not an AlertDialog, or it has been dismissed.
     */
    private static AlertDialog shownDialog() {
        shadowOf(getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    // A user's tap on the rating bar at that fraction of its width.
    private static void tap(RatingBar bar, float at) {
        // x is width times the fraction (1f is the right edge, 0.5f the middle) and y is the
        // vertical centre; a DOWN and an UP 50 ms apart at one point make a single tap.
        float x = bar.getWidth() * at, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    // Back twice within 2 s goes home, finishes and counts the session; a second Back after 2 s does not
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        TestSupport.offline();
        MainActivity m = main();
        m.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(m.getWindow().getDecorView(), app.getString(R.string.press_back)));
        // 2100 ms is past the 2 s window, so the next Back counts as a first press again and
        // neither exits nor changes the rate state.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        m.onBackPressed();
        assertFalse(m.isFinishing());
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals(0, shared.getRateState());
        // This Back comes within 2 s of the one before, so the home intent starts, the activity
        // finishes and the rate state goes from 0 to 1.
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(1, shared.getRateState());
    }

    // At rate state 3 Back shows the rate dialog (state 2) with its banner; 5 stars opens the store page, fewer shows the thank-you toast
    @Test
    public void rateDialogFiveStarsOpensStoreFewerThanks() {
        TestSupport.offline();
        // The static flag selects AdMob, so the dialog's adView_rate container is expected to hold
        // an AdView.
        Constants.IS_GOOGLE_ADMOB = true;
        // At state 3, Back shows the rate dialog in place of the press-back hint, and showing it
        // moves the state to 2.
        shared.setRateState(3);
        MainActivity m = main();
        m.onBackPressed();
        AlertDialog d = shownDialog();
        assertEquals(2, shared.getRateState());
        assertTrue(((ViewGroup) d.findViewById(R.id.adView_rate)).getChildAt(0) instanceof AdView);
        // A tap at the full width gives the top rating; the dialog closes and the store page
        // intent is started.
        tap(d.findViewById(R.id.rating), 1f);
        assertFalse(d.isShowing());
        Intent store = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        // A fresh container shows that showRateBanner still adds an AdView after the dialog that
        // used it has gone.
        RelativeLayout again = new RelativeLayout(m);
        AdmobManager.getInstance(m).showRateBanner(again, m, new ShimmerFrameLayout(m));
        assertTrue(again.getChildAt(0) instanceof AdView);
        // A new MainActivity at state 3 brings the dialog back; a tap at half the width gives a
        // rating below 5, so no store intent is started.
        shared.setRateState(3);
        m = main();
        m.onBackPressed();
        tap(shownDialog().findViewById(R.id.rating), 0.5f);
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.thanksToRate), R.id.toast_msg));
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    // The AdMob banner sits in adbar and the ad button shows an interstitial
    @Test
    public void adButtonShowsInterstitialAndBannerSitsInAdbar() throws Exception {
        MainActivity m = fromSplash();
        // With no stored config, the splash path leaves an AdMob banner as the first child of
        // adbar.
        assertTrue(((ViewGroup) m.findViewById(R.id.adbar)).getChildAt(0) instanceof AdView);
        View adButton = m.findViewById(R.id.ad_btn);
        assertEquals(View.VISIBLE, adButton.getVisibility());
        adButton.performClick();
        shadowOf(getMainLooper()).idle();
        // The click's effect is checked only through the static BTN_AD_LOADED flag, which must
        // read true after idling.
        assertTrue(Constants.BTN_AD_LOADED);
    }

    // After an AdMob banner failure the AppBrain banner takes adbar
    @Test
    public void bannerFailureShowsAppBrainBanner() throws Exception {
        // AdMob config with an empty banner_id; the test expects the AdMob banner to fail, leaving
        // an AppBrainBanner first and an ImageView second in adbar.
        config("{\"google_admob\":true,\"timeout\":4000,\"banner_id\":\"\"}");
        ViewGroup adbar = fromSplash().findViewById(R.id.adbar);
        assertTrue(adbar.getChildAt(0) instanceof AppBrainBanner);
        assertTrue(adbar.getChildAt(1) instanceof ImageView);
    }

    // A type "1" dialog with skip_count 1 shows on the 2nd connected launch, not the 1st; a forced dialog's cancel closes the app
    @Test
    public void remoteDialogSkipsThenForcedCancelCloses() {
        // skip_count 1 means the first main() shows no dialog and the second does; with force
        // true, the negative button finishes the activity.
        config("{\"dialog\":{\"type\":\"1\",\"skip_count\":1,\"title\":\"News\",\"button_text_ok\":\"Open\","
                + "\"button_text_cancel\":\"Close\",\"force\":true},\"auto_update\":{\"type\":\"0\"}}");
        main();
        assertNull(ShadowDialog.getLatestDialog());
        // The first activity is discarded; only state kept in SharedManager carries over to this
        // second launch.
        MainActivity m = main();
        AlertDialog d = shownDialog();
        assertEquals("News", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(m.isFinishing());
    }

    // Update type 1 with a flexible update available downloads it and shows the "update_done" snackbar
    @Test
    public void updateTypeOneShowsDownloadedSnackbar() {
        // The update manager is told to report a flexible update as available, and auto_update
        // type "1" makes MainActivity request it.
        AppUpdateManager.setAnswer(UpdateAvailability.UPDATE_AVAILABLE, AppUpdateType.FLEXIBLE);
        config(NO_DIALOG + "{\"type\":\"1\"}}");
        MainActivity m = main();
        // The update_done text is looked up anywhere under the decor view, where the snackbar is
        // attached.
        assertTrue(shows(m.getWindow().getDecorView(), app.getString(R.string.update_done)));
    }

    // An update downloaded in an earlier session is offered for install as the home screen resumes, its install action readable on the bar
    @Test
    public void resumeOffersDownloadedUpdate() throws Exception {
        // Starting a flexible flow before MainActivity exists leaves an update already downloaded,
        // which the resumed screen then offers.
        AppUpdateManagerFactory.create(app).startUpdateFlowForResult(null, AppUpdateType.FLEXIBLE, null, 0);
        config(NO_DIALOG + "{\"type\":\"1\"}}");
        MainActivity m = main();
        assertTrue(shows(m.getWindow().getDecorView(), app.getString(R.string.update_done)));
        // The snackbar's action view is two levels below the bar whose background colour is
        // compared; the install text must not use that same colour.
        TextView install = m.findViewById(com.google.android.material.R.id.snackbar_action);
        View bar = (View) install.getParent().getParent();
        assertNotEquals(install.getCurrentTextColor(), ((ColorDrawable) bar.getBackground()).getColor());
    }

    // Update type 2 shows the update dialog only when the store's version is above the app's (1)
    @Test
    public void updateTypeTwoComparesVersionCodes() {
        // %d is filled with the store's version, and the app's version code is 1, so "1" gives no
        // dialog while "2" shows the update dialog.
        String update = NO_DIALOG + "{\"type\":\"2\",\"dialog_title\":\"Update\",\"button_ok_text\":\"Ok\","
                + "\"button_cancel_text\":\"Later\",\"last_playstore_version\":\"%d\"}}";
        config(String.format(update, 1));
        main();
        assertNull(ShadowDialog.getLatestDialog());
        // The second config replaces the first in SharedManager, and the new MainActivity reads it
        // during setup.
        config(String.format(update, 2));
        main();
        assertEquals("Update", ((TextView) shownDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    // With no config the store page is fetched (here through a closed local proxy) and no dialog shows
    @Test
    public void noConfigChecksStorePageWithoutDialog() throws Exception {
        // Saves the current proxy settings for the finally block; pointing the HTTPS proxy at a
        // closed local port makes the store page fetch fail with a refused connection.
        String host = System.getProperty("https.proxyHost"), port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort()));
        try {
            MainActivity m = main();
            CountDownLatch fetched = new CountDownLatch(1);
            // The serial executor runs tasks in submission order, so this latch counts down only
            // after the fetch task queued during setup has finished; 20 s bounds the wait.
            AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
            assertTrue(fetched.await(20, TimeUnit.SECONDS));
            shadowOf(getMainLooper()).idle();
            // The refused fetch shows up as a log under tag "TAG" whose message contains
            // "refused"; after it, no dialog may show and the activity must stay open.
            assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.contains("refused")));
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(m.isFinishing());
        } finally {
            restore("https.proxyHost", host);
            restore("https.proxyPort", port);
        }
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset before the test is
     * cleared instead.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
