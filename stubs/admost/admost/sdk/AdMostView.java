/*
 * Stand-in for the AdMost ad SDK (an ad network that can't be reached here), not the SDK itself.
 * Loading a view ad hands onReady, on the main thread, a small plain view with the word "Ad".
 */
package admost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import admost.sdk.listener.AdMostViewListener;

public class AdMostView {
    private final Activity activity;
    private final String zoneId;
    private final AdMostViewListener listener;

    public AdMostView(Activity activity, String zoneId, AdMostViewListener listener, Object viewBinder) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView ad = new TextView(activity);
            ad.setText("Ad");
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.rgb(255, 236, 179));
            ad.setPadding(16, 16, 16, 16);
            listener.onReady(zoneId, 0, ad);
        });
    }
}
