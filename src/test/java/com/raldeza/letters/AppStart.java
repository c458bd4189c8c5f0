package com.raldeza.letters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeza.letters.features.Home.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ipcheck.IpCheckServer;

/**
 * Starts the app under Robolectric, its host here (not part of the test run): the IP-check
 * stand-in, then the launcher activity, whose splash runs into MainActivity; prints that screen.
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 8089 must match APIClient's default BASE_URL, because this test doesn't set it.
        HttpServer ipCheck = IpCheckServer.start(8089, "127.0.0.0/8");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(launcher, launch).setup();
            Intent next = null;
            // At most 300 rounds: 20 ms of real sleep lets network threads answer, and 100 ms of
            // looper time lets posted delays run, so it gives up after about 6 s of real time and
            // 30 s of looper time.
            for (int i = 0; i < 300 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
            }
            // The intent the splash started is passed on, so MainActivity sees the extras it was
            // given.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Runs the posts that are still pending, so the list has laid out its rows before they
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(((TextView) main.findViewById(R.id.app_title)).getText());
            // Only the rows the RecyclerView has laid out are its children, so this prints what
            // fits on screen, not the whole list.
            ViewGroup list = main.findViewById(R.id.home_recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.letter_name)).getText());
            }
        } finally {
            // stop(0) frees the port at once, and the finally block does this even when a step
            // above fails.
            ipCheck.stop(0);
        }
    }
}
