/*
 * Serves as the hub screen. Three buttons start the movie list, TV list and search screens. A
 * magnet link that arrives in the launching intent is forwarded once to TorrentTaskService. While
 * the screen is visible, it subscribes to TorrentTaskServiceReceiver, which posts each download's
 * state as a Bundle. Each Bundle becomes one text line, and the lines are kept in the downloads
 * map and joined into a single TextView.
 */
package movie.tvshow.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedHashMap;

import movie.tvshow.details.receivers.TorrentTaskServiceReceiver;
import movie.tvshow.details.services.TorrentTaskService;

/**
 * Main screen: opens the movie lists, the TV lists and the search, and shows the torrent
 * downloads. A magnet link given under "mangnetlink" is handed to TorrentTaskService.
 */
public class MainActivity extends AppCompatActivity implements TorrentTaskServiceReceiver.Callback {
    /**
     * Shows every download's latest line, one per row, rebuilt in full on each update.
     */
    TextView text_downloads;
    /**
     * One line per download, keyed by its name, in the order the downloads first reported.
     */
    LinkedHashMap<String, String> downloads = new LinkedHashMap<>();
    /**
     * Log tag, e.g. "MainActivity-->".
     */
    String TAG = MainActivity.class.getSimpleName() + "-->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        text_downloads = findViewById(R.id.text_downloads);
        findViewById(R.id.btn_movies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MovieListActivity.class));
            }
        });
        findViewById(R.id.btn_tvshows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, TvshowListActivity.class));
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        // The extra key is spelled "mangnetlink" here and in the service intent, and senders must
        // use the same spelling.
        String magnetlink = getIntent().getStringExtra("mangnetlink");
        // Only on a fresh start: a re-created screen would hand the same link over again.
        if (magnetlink != null && savedInstanceState == null) {
            Log.i(TAG, "magnet link " + magnetlink);
            Intent i = new Intent(this, TorrentTaskService.class);
            i.putExtra("mangnetlink", magnetlink);
            startService(i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so states reach onReceive only while the screen is
        // visible.
        TorrentTaskServiceReceiver.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        TorrentTaskServiceReceiver.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * ThreadMode.MAIN delivers the state on the main thread, which is why onReceive can set the
     * TextView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onReceive(Bundle state) {
        // For name "Film", progress 42 and finished true, the line becomes "Film: 42% finished".
        String line = state.getString("name") + ": " + state.getInt("progress") + "%";
        if (state.getBoolean("finished")) line += " finished";
        // Putting an existing name replaces its line but keeps its place in the LinkedHashMap, so
        // rows do not jump as progress changes.
        downloads.put(state.getString("name"), line);
        text_downloads.setText(TextUtils.join("\n", downloads.values()));
    }
}
