/*
 * Keeps the daily start and stop schedule going. setStartStopAppAlarm arms a one-shot alarm for a
 * time of day. When it fires, onReceive starts or stops TorrentTaskService and arms the same
 * action again, using the saved time or its default. Every alarm uses a PendingIntent built by
 * getPendingIntent, so arming an action again replaces the earlier alarm for that action.
 * setRefreshFeedsAlarm arms a repeating alarm with its own action.
 */
package movie.tvshow.details.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.AlarmManagerCompat;

import java.util.Calendar;

import movie.tvshow.details.R;
import movie.tvshow.details.core.utils.Utils;
import movie.tvshow.details.services.TorrentTaskService;
import movie.tvshow.details.settings.SettingsManager;

/**
 * Receives the scheduled start and shutdown alarms: starts or stops TorrentTaskService and arms
 * the same alarm again for the next day.
 */
public class SchedulerReceiver extends BroadcastReceiver {
    public static final String ACTION_START_APP = "movie.tvshow.details.receivers.SchedulerReceiver.ACTION_START_APP";
    public static final String ACTION_STOP_APP = "movie.tvshow.details.receivers.SchedulerReceiver.ACTION_STOP_APP";
    /**
     * onReceive checks only the start and stop actions, so this action is received but nothing is
     * done with it.
     */
    public static final String ACTION_FETCH_FEEDS = "movie.tvshow.details.receivers.SchedulerReceiver.ACTION_FETCH_FEEDS";

    /**
     * Arms an alarm delivering action to this receiver at the next minutesOfDay (minutes since
     * midnight): today if that time is still ahead, otherwise tomorrow.
     */
    public static void setStartStopAppAlarm(Context context, String action, int minutesOfDay) {
        // For 570 (9:30) at 10:00 the alarm goes to tomorrow 9:30; at 9:00 it stays today.
        Calendar now = Calendar.getInstance();
        Calendar calendar = (Calendar) now.clone();
        calendar.set(Calendar.HOUR_OF_DAY, minutesOfDay / 60);
        calendar.set(Calendar.MINUTE, minutesOfDay % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // At exactly the target time "after" is false, so the alarm moves to the next day instead
        // of firing now.
        if (!calendar.after(now)) calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and an intent that differs only by action mean each action has one alarm,
        // and re-arming replaces it.
        PendingIntent pendingIntent = getPendingIntent(context, action);
        // Exact alarms need the user's permission since Android 12; without it the alarm is inexact.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Arms a repeating feed refresh alarm every interval ms; the app has no feeds to fetch yet.
     */
    public static void setRefreshFeedsAlarm(Context context, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm comes one interval from now, and the system may shift the repeats to
        // save power.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, getPendingIntent(context, ACTION_FETCH_FEEDS));
    }

    private static PendingIntent getPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, SchedulerReceiver.class);
        intent.setAction(action);
        // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT keeps one
        // PendingIntent per action.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (intent.getAction() == null) return;
        SharedPreferences settings = SettingsManager.getPreferences(context);
        if (intent.getAction().equals(ACTION_START_APP)) {
            // Starting in the foreground is required here because the broadcast arrives while the
            // app may be in the background.
            Utils.startTorrentServiceBackground(context, null);
            // Re-armed every time, since each alarm fires once; with no saved time, 9 * 60 = 540
            // means 9:00.
            setStartStopAppAlarm(context, ACTION_START_APP, settings.getInt(context.getString(R.string.pref_key_scheduling_start_time), 9 * 60));
        } else if (intent.getAction().equals(ACTION_STOP_APP)) {
            context.stopService(new Intent(context, TorrentTaskService.class));
            // With no saved shutdown time, 21 * 60 = 1260 means 21:00.
            setStartStopAppAlarm(context, ACTION_STOP_APP, settings.getInt(context.getString(R.string.pref_key_scheduling_shutdown_time), 21 * 60));
        }
    }
}
