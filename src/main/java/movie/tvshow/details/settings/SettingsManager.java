/*
 * Hands out the default SharedPreferences for a context, so every caller reads and writes the same
 * store.
 */
package movie.tvshow.details.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Where the app's settings live: the default SharedPreferences.
 */
public class SettingsManager {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
