/*
 * Exposes the process-wide default EventBus and a callback interface taking a state Bundle.
 */
package movie.tvshow.details.receivers;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class TorrentTaskServiceReceiver{
	public interface Callback{
		void onReceive(Bundle state);
	}
	public static EventBus getInstance(){
		return EventBus.getDefault();
	}
}
