package com.raldeza.letters;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.raldeza.letters.Network.APIClient;
import com.raldeza.letters.features.Home.MainActivity;
import com.raldeza.letters.features.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ipcheck.IpCheckServer;

/** What the tests share: a fresh process state, the main looper run on, the IP-check stand-in. */
public final class TestSupport {

    /** Clears the app's process-wide singletons and flags, as a new process starts with. */
    public static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{SharedManager.class, AdmobManager.class, AppBrainManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Constants.IS_GOOGLE_ADMOB = false;
        Constants.IS_GOOGLE_APPBRAIN = false;
        Constants.BANNER_FAILED = false;
        Constants.APPBRAIN_RESPONSE = false;
        Constants.BTN_AD_LOADED = false;
        SplashActivity.ad = null;
        MainActivity.adObj = null;
    }

    /** Turns the connection off, so MainActivity reads no config and fetches no store page. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper on, its clock moving 100 ms a step, until done holds (10 s at most). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** Starts the IP-check stand-in on a free loopback port and points the app at it. */
    public static HttpServer ipCheck(String network) throws Exception {
        HttpServer server = IpCheckServer.start(0, network);
        APIClient.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }
}
