package movie.tvshow.details.core.utils;

import android.content.Context;

// SKELETON: to be written by its issue.
public class Utils {
    public static void startTorrentServiceBackground(Context context, String action) {
    }
}
