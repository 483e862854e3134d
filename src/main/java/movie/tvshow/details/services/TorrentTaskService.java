/*
 * Runs torrent downloads in a foreground service. onCreate builds one bt runtime and the
 * notification channel, so it must run before any start. Each onStartCommand turns a new magnet
 * link into a client and stores it by link. Each client reports its state once a second as a
 * bundle posted to the receiver's bus, and onDestroy stops every client before shutting down the
 * shared runtime.
 */
package movie.tvshow.details.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;

import bt.Bt;
import bt.data.file.FileSystemStorage;
import bt.magnet.MagnetUri;
import bt.magnet.MagnetUriParser;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.Config;
import movie.tvshow.details.R;
import movie.tvshow.details.receivers.TorrentTaskServiceReceiver;

/**
 * Downloads the magnet links it is given (extra "mangnetlink") into the app's download folder and
 * posts each download's state (name, progress, finished) on TorrentTaskServiceReceiver's bus.
 * Started without a link it just runs; destroyed, it stops every download.
 */
public class TorrentTaskService extends Service {
    /**
     * Used both to create the channel and to build the notification, which from Android 8 must
     * name an existing channel.
     */
    static final String CHANNEL_ID = "torrent_service";
    BtRuntime runtime;
    /**
     * The downloads by magnet link, so a link given twice is downloaded once.
     */
    HashMap<String, BtClient> clients = new HashMap<>();
    String TAG = TorrentTaskService.class.getSimpleName() + "-->";

    @Override
    public void onCreate() {
        super.onCreate();
        // No local peer discovery: it would send multicast. Port 6891 is bt's default.
        runtime = BtRuntime.builder(new Config()).disableLocalServiceDiscovery().build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Utils starts this service as a foreground service, which must call startForeground.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_default)
                .setContentTitle(getString(R.string.app_name))
                .build());
        // With START_STICKY, a restart after the process is killed comes with a null intent, hence
        // the null check.
        String magnetlink = intent == null ? null : intent.getStringExtra("mangnetlink");
        if (magnetlink != null && !clients.containsKey(magnetlink)) download(magnetlink);
        return START_STICKY;
    }

    private void download(String magnetlink) {
        Log.i(TAG, "download " + magnetlink);
        // When the magnet has no display name, the whole link is used, so every bundle carries a
        // name.
        MagnetUri magnet = MagnetUriParser.lenientParser().parse(magnetlink);
        final String name = magnet.getDisplayName().orElse(magnetlink);
        BtClient client = Bt.client(runtime)
                .storage(new FileSystemStorage(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)))
                .magnet(magnet)
                .build();
        // The client is stored before it starts, so onDestroy can stop it even while metadata is
        // still coming.
        clients.put(magnetlink, client);
        client.startAsync(state -> {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            // Until the torrent's metadata has arrived, bt counts 1 piece, none complete.
            bundle.putInt("progress", state.getPiecesComplete() * 100 / state.getPiecesTotal());
            bundle.putBoolean("finished", state.getPiecesRemaining() == 0);
            TorrentTaskServiceReceiver.getInstance().post(bundle);
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // The clients are stopped before the runtime they share is shut down.
        for (BtClient client : clients.values()) client.stop();
        if (runtime.isRunning()) runtime.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
