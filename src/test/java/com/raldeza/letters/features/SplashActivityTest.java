package com.raldeza.letters.features;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldeza.letters.Constants;
import com.raldeza.letters.Model.Ad;
import com.raldeza.letters.Network.APIClient;
import com.raldeza.letters.R;
import com.raldeza.letters.SharedManager;
import com.raldeza.letters.TestSupport;
import com.raldeza.letters.features.Home.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction so tearDown can restore the static URL after a test changes it.
     */
    private final String baseUrl = APIClient.BASE_URL;
    private SharedManager shared;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        shared = SharedManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // server stays null in tests that use no IP-check server.
        if (server != null) server.stop(0);
        APIClient.BASE_URL = baseUrl;
    }

    private SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private void goesOnToMain(SplashActivity splash) throws Exception {
        // Waits until an activity is queued; peek leaves it in place for getNextStartedActivity to
        // take and check.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private Dialog languageDialog() throws Exception {
        // Waits on the looper for the dialog, which may appear only after the IP check answers or
        // fails.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void choose(Dialog dialog, int layoutId) {
        // Picks a language row and then submits; the dialog must be dismissed afterwards.
        dialog.findViewById(layoutId).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertFalse(dialog.isShowing());
    }

    // A changed version code resets the rate state; a valid IP settles "fa" without a dialog; AdMob from the defaults, its interstitial loaded, then MainActivity
    @Test
    public void validIpSettlesFarsiThenAdmobAndMain() throws Exception {
        // A stored version of 7 differs from the app's version code of 1, so during setup the
        // splash stores 1 and resets rate state 3 to 0.
        shared.setVersionCode(7);
        shared.setRateState(3);
        server = TestSupport.ipCheck("127.0.0.0/8");
        SplashActivity splash = launch();
        assertEquals(1, shared.loadVersionCode());
        assertEquals(0, shared.getRateState());
        goesOnToMain(splash);
        assertEquals("fa", shared.getCurrentLanguage());
        // A fresh Configuration with only the Farsi locale gives the expected title, independent
        // of the test's default locale.
        Configuration fa = new Configuration();
        fa.setLocale(new Locale("fa"));
        assertEquals(app.createConfigurationContext(fa).getString(R.string.splash_title),
                ((TextView) splash.findViewById(R.id.splash_title)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Constants.IS_GOOGLE_ADMOB);
        assertTrue(shared.getMainAdStatus());
        // Idling once more lets the interstitial load started on the way to MainActivity record
        // LOADED_INTER_STS.
        shadowOf(getMainLooper()).idle();
        assertEquals(Constants.LOADED_INTER_STS, shared.getLoadingInter());
    }

    // Not valid with system language "en" settles "en" and asks; choosing English goes on
    @Test
    public void invalidIpAsksLanguageThenGoesOn() throws Exception {
        // With no stored language and an answer that is not valid, the language is settled to the
        // system's "en" before the dialog asks.
        server = TestSupport.ipCheck("10.0.0.0/8");
        SplashActivity splash = launch();
        Dialog dialog = languageDialog();
        // The language is settled before the user chooses, which is why cancelling in the next
        // test still leaves "en".
        assertEquals("en", shared.getCurrentLanguage());
        assertFalse(shared.isValidIP());
        choose(dialog, R.id.layout_en);
        assertEquals("en", shared.getCurrentLanguage());
        goesOnToMain(splash);
    }

    // Cancelling the language dialog keeps the language settled and goes on
    @Test
    public void cancelledLanguageDialogGoesOn() throws Exception {
        server = TestSupport.ipCheck("10.0.0.0/8");
        SplashActivity splash = launch();
        languageDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("en", shared.getCurrentLanguage());
        goesOnToMain(splash);
    }

    // A stored config with neither ad network enabled still reaches MainActivity
    @Test
    public void configWithoutAdNetworksGoesOn() throws Exception {
        shared.setCurrentLanguage("en");
        shared.setAdObj(new Gson().fromJson("{\"timeout\":4000}", Ad.class));
        server = TestSupport.ipCheck("127.0.0.0/8");
        goesOnToMain(launch());
        assertFalse(Constants.IS_GOOGLE_ADMOB);
        assertFalse(Constants.IS_GOOGLE_APPBRAIN);
    }

    // No IP answer falls back to the system language and asks; choosing Farsi stores "fa"
    @Test
    @Config(qualifiers = "de")
    public void noAnswerFallsBackToSystemLanguageAndAsks() throws Exception {
        // The socket closes on leaving the try block, so the splash's request is refused and it
        // falls back to the device locale, here "de" from the qualifiers.
        try (ServerSocket closed = new ServerSocket(0)) {
            APIClient.BASE_URL = "http://localhost:" + closed.getLocalPort() + "/";
        }
        launch();
        Dialog dialog = languageDialog();
        // The fallback is stored even though the dialog offers only Farsi and English.
        assertEquals("de", shared.getCurrentLanguage());
        choose(dialog, R.id.layout_fa);
        assertEquals("fa", shared.getCurrentLanguage());
    }

    // A stored language is kept (the IP check only refreshes validity), the same version keeps the rate state; an AppBrain-only config reaches MainActivity through AppBrain
    @Test
    public void storedLanguageAndAppBrainConfigAreUsed() throws Exception {
        shared.setCurrentLanguage("fa");
        // Version 1 equals the app's version code, so rate state 3 is kept and not reset.
        shared.setVersionCode(1);
        shared.setRateState(3);
        shared.setAdObj(new Gson().fromJson("{\"google_apbrain\":true,\"timeout\":4000}", Ad.class));
        server = TestSupport.ipCheck("10.0.0.0/8");
        SplashActivity splash = launch();
        goesOnToMain(splash);
        // The IP answer can arrive after MainActivity has started, so the test waits until
        // validity turns false rather than checking it at once.
        assertTrue(TestSupport.idleUntil(() -> !shared.isValidIP()));
        assertEquals("fa", shared.getCurrentLanguage());
        assertEquals(3, shared.getRateState());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Constants.IS_GOOGLE_APPBRAIN);
        assertFalse(Constants.IS_GOOGLE_ADMOB);
        assertTrue(Constants.APPBRAIN_RESPONSE);
    }
}
