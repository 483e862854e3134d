/*
 * Sets the start and stop alarms directly through SchedulerReceiver.setStartStopAppAlarm, then
 * fires each alarm's PendingIntent. Start must launch TorrentTaskService and stop must stop it.
 * After each firing, the alarm must be set again at the time stored in the settings, not at the
 * time it was first armed with.
 */
package movie.tvshow.details.receivers;

import static movie.tvshow.details.receivers.BootReceiverTest.alarms;
import static movie.tvshow.details.receivers.BootReceiverTest.assertNextAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import movie.tvshow.details.R;
import movie.tvshow.details.services.TorrentTaskService;
import movie.tvshow.details.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class SchedulerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void fire(String action) throws Exception {
        // send() delivers the alarm's intent to the receiver through the main looper, and idle()
        // lets the receiver run before the test checks anything.
        alarms(app).get(action).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartAlarmStartsTheServiceAndTheStopAlarmStopsIt() throws Exception {
        SettingsManager.getPreferences(app).edit()
                .putInt(app.getString(R.string.pref_key_scheduling_start_time), 10 * 60)
                .putInt(app.getString(R.string.pref_key_scheduling_shutdown_time), 22 * 60).commit();
        // 07:00 and 19:00 differ from the stored 10:00 and 22:00, so the time an alarm is re-armed
        // at shows where that time was read from.
        SchedulerReceiver.setStartStopAppAlarm(app, SchedulerReceiver.ACTION_START_APP, 7 * 60);
        SchedulerReceiver.setStartStopAppAlarm(app, SchedulerReceiver.ACTION_STOP_APP, 19 * 60);

        fire(SchedulerReceiver.ACTION_START_APP);
        assertEquals(TorrentTaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNextAt(10 * 60, alarms(app).get(SchedulerReceiver.ACTION_START_APP));

        fire(SchedulerReceiver.ACTION_STOP_APP);
        assertEquals(TorrentTaskService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNextAt(22 * 60, alarms(app).get(SchedulerReceiver.ACTION_STOP_APP));
    }
}
