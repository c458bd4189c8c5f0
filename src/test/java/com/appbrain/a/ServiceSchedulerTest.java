/*
 * Robolectric tests for how AppBrain's ServiceScheduler uses JobScheduler jobs or, when the
 * "forcealm" preference is 1, ELAPSED_REALTIME alarms, and how it replaces, cancels and retries
 * them. Each test writes ints into the "appbrain" preferences, seeds or inspects pending jobs, and
 * counts only the jobs that target AppBrainJobService. A shadow scheduler that refuses persisted
 * jobs checks the fallback to unpersisted ones.
 */
package com.appbrain.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.appbrain.AppBrainJobService;
import com.appbrain.AppBrainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** AppBrain's ServiceScheduler on jobs, or on alarms when "forcealm" is 1. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSchedulerTest {
    /**
     * The id expected when "jobid" is unset or 0. String.hashCode is fixed by the language, so
     * this value is the same in every JVM.
     */
    private static final int DEFAULT_ID = "AppBrain".hashCode();
    private Application app;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        com.appbrain.c.m.a(app);
        scheduler = app.getSystemService(JobScheduler.class);
    }

    /**
     * commit writes synchronously, so the next scheduler call already sees the value.
     */
    private void set(String key, int value) {
        app.getSharedPreferences("appbrain", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    private void pending(int id, String service) {
        // An unpersisted job with latency 9000; for job 7 of the service, jobs() shows it as
        // "7@9000".
        scheduler.schedule(new JobInfo.Builder(id, new ComponentName(app, service))
                .setMinimumLatency(9000).build());
    }

    /** The service's pending jobs as id@latency, "p" when persisted. */
    private List<String> jobs() {
        List<String> out = new ArrayList<>();
        for (JobInfo j : scheduler.getAllPendingJobs()) {
            if (j.getService().getClassName().equals(AppBrainJobService.class.getName())) {
                // For example, job 42 with latency 6000 that is persisted gives "42@6000p".
                out.add(j.getId() + "@" + j.getMinLatencyMillis() + (j.isPersisted() ? "p" : ""));
            }
        }
        return out;
    }

    /** Runs ensureScheduled and waits for its background runner. */
    private static void ensureScheduled() throws InterruptedException {
        ServiceScheduler.ensureScheduled();
        CountDownLatch done = new CountDownLatch(1);
        // The test waits until countDown runs, for at most 10 s, and fails if it never does.
        com.appbrain.c.l.a().a(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Jobs: schedule cancels all the service's jobs, any id, and schedules one under "jobid" (default if none/0); negative only cancels. */
    @Test
    public void scheduleReplacesTheServiceJobs() {
        pending(7, AppBrainJobService.class.getName());
        pending(8, "other.Job");
        ServiceScheduler.schedule(5000);
        // Job 7 of the service is gone and only one job, unpersisted, is scheduled under the
        // default id.
        assertEquals(List.of(DEFAULT_ID + "@5000"), jobs());
        set("jobid", 42);
        ServiceScheduler.schedule(6000);
        assertEquals(List.of("42@6000"), jobs());
        set("jobid", 0);
        ServiceScheduler.schedule(7000);
        assertEquals(List.of(DEFAULT_ID + "@7000"), jobs());
        // A negative delay cancels and schedules nothing.
        ServiceScheduler.schedule(-1);
        assertEquals(List.of(), jobs());
        // The job of the other service, id 8, survives every call above.
        assertEquals(8, scheduler.getAllPendingJobs().get(0).getId());
    }

    /** ensureScheduled keeps a pending job of the service (any id); with none it schedules one due now. */
    @Test
    public void ensureScheduledOnlyWhenNoJobPending() throws Exception {
        pending(7, AppBrainJobService.class.getName());
        ensureScheduled();
        // The job already pending keeps its id and latency.
        assertEquals(List.of("7@9000"), jobs());
        scheduler.cancelAll();
        ensureScheduled();
        // With nothing pending, the new job has latency 0, so it is due at once.
        assertEquals(List.of(DEFAULT_ID + "@0"), jobs());
    }

    /** "forcealm" 1: one ELAPSED_REALTIME alarm, replaced; a negative delay or cancelIntent removes it; ensureScheduled sets one due now. */
    @Test
    public void alarmsWhenForced() throws Exception {
        set("forcealm", 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ServiceScheduler.schedule(5000);
        ServiceScheduler.schedule(9000);
        // Two calls leave one alarm: the second replaces the first.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The Robolectric clock doesn't move between these calls, so the trigger is exactly now
        // plus the last delay.
        assertEquals(SystemClock.elapsedRealtime() + 9000, alarm.getTriggerAtMs());
        assertEquals(AppBrainService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // In alarm mode, no job is scheduled.
        assertEquals(List.of(), jobs());
        ServiceScheduler.schedule(-1);
        assertNull(alarms.peekNextScheduledAlarm());
        ensureScheduled();
        // ensureScheduled found no alarm, so it set one due now.
        assertEquals(SystemClock.elapsedRealtime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // An intent for AppBrainService matches the alarm's PendingIntent, so cancelling it
        // removes the alarm.
        ServiceScheduler.cancelIntent(new Intent(app, AppBrainService.class));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** A refused persisted job is retried unpersisted; when all tries fail, delay 0 is retried at 1 ms, leaving no job. */
    @Test
    @Config(shadows = RefusingScheduler.class)
    public void retriesWithoutPersistence() {
        // the boot permission as PackageManager.checkPermission(name, package) sees it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED};
        // tried is static and shared by every test, so it is cleared before each check.
        RefusingScheduler.tried.clear();
        ServiceScheduler.schedule(5000);
        // First the persisted try at 5000 is refused, then the unpersisted try at 5000 is
        // accepted.
        assertEquals(List.of("5000p", "5000"), RefusingScheduler.tried);
        assertEquals(List.of(DEFAULT_ID + "@5000"), jobs());
        RefusingScheduler.tried.clear();
        // failOnJob makes even unpersisted tries under the default id fail.
        shadowOf(scheduler).failOnJob(DEFAULT_ID);
        ServiceScheduler.schedule(0);
        // At delay 0, both tries fail and are repeated at delay 1, persisted and then not; after
        // those fail too, nothing more is tried.
        assertEquals(List.of("0p", "0", "1p", "1"), RefusingScheduler.tried);
        // No job is left pending after every try failed.
        assertEquals(List.of(), jobs());
    }

    /** Refuses persisted jobs; records each try as latency, "p" when persisted. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RefusingScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<String> tried = new ArrayList<>();

        @Implementation
        @Override
        public int schedule(JobInfo job) {
            tried.add(job.getMinLatencyMillis() + (job.isPersisted() ? "p" : ""));
            // A persisted job is refused with RESULT_FAILURE rather than an exception; other jobs
            // go to the normal shadow, which still applies failOnJob.
            return job.isPersisted() ? JobScheduler.RESULT_FAILURE : super.schedule(job);
        }
    }
}
