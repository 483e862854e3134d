/*
 * Responds to the boot-completed broadcast by recreating the scheduled start, shutdown and
 * feed-refresh alarms from saved preferences, then maybe starting the torrent service in the
 * background. Any other action, including none, is ignored. Alarms are restored whatever the
 * service settings are. The service starts only when autostart (default false) and keep-alive
 * (default true) are both enabled.
 */
package movie.tvshow.details.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import movie.tvshow.details.R;
import movie.tvshow.details.core.utils.Utils;
import movie.tvshow.details.settings.SettingsManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking for null first keeps the equals call below from throwing on intents without an
        // action.
        if(intent.getAction() == null) return;
        if(!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) return;
        initScheduling(context);

        SharedPreferences settings = SettingsManager.getPreferences(context.getApplicationContext());
        boolean auto_start = settings.getBoolean(context.getString(R.string.pref_key_autostart), false);
        boolean keep_alive = settings.getBoolean(context.getString(R.string.pref_key_keep_alive), true);
        if(auto_start && keep_alive)Utils.startTorrentServiceBackground(context, null);
    }

    private void initScheduling(Context context) {
        SharedPreferences settings = SettingsManager.getPreferences(context);
        boolean scheduling = settings.getBoolean(context.getString(R.string.pref_key_enable_scheduling_start), false);
        // Each of the three schedules has its own enable flag, so any mix of them can be restored;
        // the one local is reused for every flag.
        if(scheduling) {
            int time = settings.getInt(context.getString(R.string.pref_key_scheduling_start_time), 9 * 60);
            SchedulerReceiver.setStartStopAppAlarm(context, SchedulerReceiver.ACTION_START_APP, time);
        }
        scheduling = settings.getBoolean(context.getString(R.string.pref_key_enable_scheduling_shutdown), false);
        if(scheduling) {
            int time = settings.getInt(context.getString(R.string.pref_key_scheduling_shutdown_time), 21 * 60);
            SchedulerReceiver.setStartStopAppAlarm(context, SchedulerReceiver.ACTION_STOP_APP, time);
        }

        scheduling = settings.getBoolean(context.getString(R.string.pref_key_feed_auto_refresh),false);
        if(scheduling){
            // When no interval is saved, 2 * AlarmManager.INTERVAL_HOUR gives 7,200,000 ms, so two
            // hours.
            long interval = settings.getLong(context.getString(R.string.pref_key_feed_refresh_interval), 2* AlarmManager.INTERVAL_HOUR);
            SchedulerReceiver.setRefreshFeedsAlarm(context, interval);
        }
    }
}
