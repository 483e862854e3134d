/*
 * Stages settings in SettingsManager's preferences, sends ACTION_BOOT_COMPLETED, and then uses
 * Robolectric's shadow AlarmManager to read which alarms BootReceiver set and whether it started
 * TorrentTaskService. Changes are made on one editor and committed only when boot() runs, so a
 * test can add keys and boot a second time. The alarms and assertNextAt helpers are
 * package-visible because SchedulerReceiverTest uses them too.
 */
package movie.tvshow.details.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import movie.tvshow.details.R;
import movie.tvshow.details.services.TorrentTaskService;
import movie.tvshow.details.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences.Editor settings = SettingsManager.getPreferences(app).edit();

    /** The scheduled alarms by the action they deliver. */
    static Map<String, ScheduledAlarm> alarms(Context context) {
        // Alarms are keyed by the action of the intent saved in each PendingIntent, so if two
        // scheduled alarms share an action, only the last one listed is kept.
        Map<String, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm);
        return alarms;
    }

    /** The alarm goes off at the next minutesOfDay, within a day from now. */
    static void assertNextAt(int minutesOfDay, ScheduledAlarm alarm) {
        long now = System.currentTimeMillis();
        // The trigger time must be in the future but no more than one day away, which means it is
        // the next occurrence of that time of day.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger's local clock time is turned into milliseconds since midnight; for example,
        // 8 * 60 + 30 = 510 minutes must equal 30,600,000 ms, which is exactly 08:30:00.000.
        assertEquals(minutesOfDay * 60_000, ((at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE)) * 60 + at.get(Calendar.SECOND)) * 1000 + at.get(Calendar.MILLISECOND));
    }

    private void boot() {
        // commit() writes the values at once, so the receiver reads them when it runs.
        settings.commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so it has to be idled before
        // anything can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootArmsTheAlarmsOfTheSettingsAndStartsTheService() {
        settings.putBoolean(app.getString(R.string.pref_key_enable_scheduling_start), true)
                .putInt(app.getString(R.string.pref_key_scheduling_start_time), 8 * 60 + 30)
                .putBoolean(app.getString(R.string.pref_key_enable_scheduling_shutdown), true)
                .putBoolean(app.getString(R.string.pref_key_feed_auto_refresh), true)
                .putLong(app.getString(R.string.pref_key_feed_refresh_interval), 3 * AlarmManager.INTERVAL_HOUR)
                .putBoolean(app.getString(R.string.pref_key_autostart), true);
        boot();

        Map<String, ScheduledAlarm> alarms = alarms(app);
        // Start, stop and feed-refresh make three alarms, one for each action.
        assertEquals(3, alarms.size());
        assertNextAt(8 * 60 + 30, alarms.get(SchedulerReceiver.ACTION_START_APP));
        // No shutdown time was stored, so according to this test the stop alarm falls back to
        // 21:00.
        assertNextAt(21 * 60, alarms.get(SchedulerReceiver.ACTION_STOP_APP));
        // The feed alarm repeats at the stored interval, which is three hours here.
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, alarms.get(SchedulerReceiver.ACTION_FETCH_FEEDS).interval);
        // keep_alive is never set in this test, yet the service starts, so a missing keep_alive
        // key counts as enabled.
        assertEquals(TorrentTaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutAutoStartOrKeepAliveNothingStarts() {
        settings.putBoolean(app.getString(R.string.pref_key_enable_scheduling_shutdown), true)
                .putInt(app.getString(R.string.pref_key_scheduling_shutdown_time), 23 * 60 + 15);
        boot();
        Map<String, ScheduledAlarm> alarms = alarms(app);
        assertEquals(1, alarms.size());
        // 23 * 60 + 15 = 1395 minutes, so the stop alarm must fire at exactly 23:15.
        assertNextAt(23 * 60 + 15, alarms.get(SchedulerReceiver.ACTION_STOP_APP));
        // Without autostart, boot arms the alarm but starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        // Turning on autostart is not enough while keep_alive is false; the service starts only
        // when both allow it.
        settings.putBoolean(app.getString(R.string.pref_key_autostart), true)
                .putBoolean(app.getString(R.string.pref_key_keep_alive), false);
        boot();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anotherActionDoesNothing() {
        settings.putBoolean(app.getString(R.string.pref_key_enable_scheduling_start), true)
                .putBoolean(app.getString(R.string.pref_key_autostart), true).commit();
        // Neither an app-update action nor an intent without any action may arm alarms or start
        // the service.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        new BootReceiver().onReceive(app, new Intent());
        assertTrue(alarms(app).isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
