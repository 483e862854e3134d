package movie.tvshow.details.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be written by its issue.
public class SchedulerReceiver extends BroadcastReceiver {
    public static void setStartStopAppAlarm(Context context, String action, int minutesOfDay) {
    }

    public static void setRefreshFeedsAlarm(Context context, long interval) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
