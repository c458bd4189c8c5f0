package com.appbrain.a;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appbrain.AppBrainJobService;
import com.appbrain.AppBrainService;

/**
 * Schedules the AppBrain service to run after a delay, using alarms or, where possible, jobs.
 */
public final class ServiceScheduler {
    /**
     * Fallback job id when the configured id is null or 0. String.hashCode is fixed by the Java
     * spec, so this id is the same on every run.
     */
    private static final int DEFAULT_JOB_ID = "AppBrain".hashCode();

    /**
     * Creates a job with the given settings, and returns whether this was successful
     *
     * @return an exception if creating the job was unsuccessful; null otherwise
     */
    private static Exception scheduleJob(JobScheduler scheduler,
                                         long delay,
                                         boolean persist) {
        Context context = com.appbrain.c.m.a();
        try {
            Integer i;
            // Zero is treated the same as an unset id.
            if ((i = ba.a().e()) == null || i == 0) {
                // Default in case the id is not set
                i = DEFAULT_JOB_ID;
            }
            JobInfo.Builder builder = new JobInfo.Builder(i, new ComponentName
                    (context, AppBrainJobService.class));
            builder.setPersisted(persist);
            builder.setMinimumLatency(delay);
            // Specify the deadline to be 10% later
            builder.setOverrideDeadline((long) (delay * 1.1 + 1000));
            // A non-success result is turned into an exception, so callers see one failure form
            // for both rejected and thrown cases.
            int result = scheduler.schedule(builder.build());
            if (result != JobScheduler.RESULT_SUCCESS) {
                throw new IllegalStateException("JobScheduler failed: " + result);
            }
            return null;
        } catch (Exception e) {
            e.getMessage();
            return e;
        }
    }

    /**
     * Ensures that the alarm or job is scheduled.
     */
    static void ensureScheduled() {
        com.appbrain.c.l.a().a(new Runnable() {
            @Override
            public final void run() {
                // The alarm path always replaces any existing alarm with one due now. The job path
                // below keeps a pending job untouched.
                if (shouldUseAlarm()) {
                    setAlarm(0);
                } else {
                    // Check if job scheduler already has a scheduled job
                    boolean jobPending = false;
                    JobScheduler jobScheduler = (JobScheduler) com.appbrain.c.m.a().getSystemService
                            (Context.JOB_SCHEDULER_SERVICE);
                    // Pending jobs are matched by service class name, not by id, so a job
                    // scheduled under a different id still counts.
                    for (JobInfo info : jobScheduler.getAllPendingJobs()) {
                        if (TextUtils.equals(info.getService().getClassName(),
                                AppBrainJobService.class.getName())) {
                            jobPending = true;
                            break;
                        }
                    }
                    // Only schedule if no job is pending yet
                    if (!jobPending) {
                        setJob(0);
                    }
                }
            }
        });
    }

    /**
     * Schedules job or alarm to happen in a certain time, and cancels all previously scheduled
     * jobs + alarms.
     */
    public static void schedule(long delay) {
        // Only the chosen mechanism is cancelled and rescheduled. Alarms left from alarm mode are
        // not cancelled when jobs are used, and the reverse.
        if (shouldUseAlarm()) {
            setAlarm(delay);
        } else {
            setJob(delay);
        }
    }

    /**
     * Cancels all alarms that would have triggered on the given intent
     */
    public static void cancelIntent(Intent serviceIntent) {
        try {
            Context context = com.appbrain.c.m.a();
            int flags = 0;
            // For cancel to find the alarm, the request code (0), the flags (0) and an Intent
            // equal under filterEquals must match what setAlarm used.
            PendingIntent piSvc = PendingIntent.getService(context, 0, serviceIntent, flags);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(piSvc);
        } catch (Exception e) {
            com.appbrain.c.ah.a("Exception cancelling intent " + serviceIntent + " " + e);
        }
    }

    /**
     * Schedules an alarm to trigger in the given amount of time, and cancels all previously
     * scheduled alarms. If the given time is negative, it is never triggered again.
     */
    private static void setAlarm(long time) {
        Context context = com.appbrain.c.m.a();
        Intent intent = new Intent(context, AppBrainService.class);
        PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, intent, 0 /* no flags */);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel previous one
        alarmManager.cancel(pendingIntent);

        // A negative time only cancels.
        if (time >= 0) {
            // And add another
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + time, pendingIntent);
        }
    }


    /**
     * Schedules a job to trigger in the given amount of time, and cancels all previously
     * scheduled jobs. If the given time is negative, nothing is scheduled.
     */
    private static void setJob(long time) {
        Context context = com.appbrain.c.m.a();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancel previously scheduled jobs
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (TextUtils.equals(info.getService().getClassName(),
                    AppBrainJobService.class.getName())) {
                // Every pending job for AppBrainJobService is cancelled, whatever its id.
                jobScheduler.cancel(info.getId());
            }
        }
        // A negative time leaves no job scheduled, because cancelling has already happened.
        if (time < 0) {
            return;
        }

        // Persist the job across reboots only if the boot permission is granted
        boolean persist = com.appbrain.c.n.b().checkPermission(
                Manifest.permission.RECEIVE_BOOT_COMPLETED, context.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
        Exception result = scheduleJob(jobScheduler, time, persist);
        if (result == null) {
            return;
        }

        // Error handling: Try again, but without persistence. Then try another delay
        if (persist) {
            result = scheduleJob(jobScheduler, time, false);
            if (result == null) {
                return;
            }
        }

        // Cap the interval to 1 week, and make sure it is > 0.
        long maxInterval = 1000 * 60 * 60 * 24 * 7;
        // Only a delay of 0 or more than a week gets this last retry. 0 becomes 1 ms, and anything
        // larger becomes 604800000 ms. It tries the original persist setting first, then without
        // persistence.
        if (time == 0 || time > maxInterval) {
            time = (time == 0) ? 1 : maxInterval;
            result = scheduleJob(jobScheduler, time, persist);
            if (result == null) {
                com.appbrain.c.ah.a("Scheduling job succeeded, but interval had to" +
                        " be changed to " + time);
                return;
            }
            if (persist) {
                result = scheduleJob(jobScheduler, time, false);
                if (result == null) {
                    com.appbrain.c.ah.a("Scheduling job succeeded, but interval had to" +
                            " be changed to " + time);
                    return;
                }
            }
        }

        // We should have returned at this point. Otherwise log error
        com.appbrain.c.ah.a("scheduleJob", result);
    }

    /**
     * @return Whether to use alarms instead of Jobs. True below API 24, and on API >= 24
     * only when the "forcealm" setting is 1
     */
    private static boolean shouldUseAlarm() {
        // Below API 24 (N), alarms are always used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        // Any value other than 1, including the default 0, selects jobs.
        return v.a.a.a("forcealm", 0) == 1;
    }
}
