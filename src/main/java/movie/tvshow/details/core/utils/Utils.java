/*
 * Holds helpers for starting TorrentTaskService. SchedulerReceiver calls
 * startTorrentServiceBackground with no action when its start alarm fires.
 */
package movie.tvshow.details.core.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import movie.tvshow.details.services.TorrentTaskService;

public class Utils {
    /**
     * Starts TorrentTaskService, with the action when one is given. From the background (boot,
     * alarms) Android 8+ allows only a foreground service start; the service then calls
     * startForeground.
     */
    public static void startTorrentServiceBackground(Context context, String action) {
        Intent intent = new Intent(context, TorrentTaskService.class);
        // With a null action the intent only names the service.
        if (action != null) intent.setAction(action);
        ContextCompat.startForegroundService(context, intent);
    }
}
