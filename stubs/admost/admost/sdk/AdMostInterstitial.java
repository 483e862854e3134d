/*
 * Stand-in for the AdMost ad SDK (an ad network that can't be reached here), not the SDK itself.
 * refreshAd() makes the ad ready (onReady, then isLoaded() is true); show() reports onShown and
 * then onDismiss, and the ad must be loaded again.
 */
package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostAdListener;

public class AdMostInterstitial {
    private final String zoneId;
    private final AdMostAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public AdMostInterstitial(Activity activity, String zoneId, AdMostAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void refreshAd(boolean autoShow) {
        handler.post(() -> {
            loaded = true;
            listener.onReady(zoneId, 0);
            if (autoShow) show();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) throw new IllegalStateException("interstitial not loaded");
        loaded = false;
        listener.onShown(zoneId);
        handler.post(() -> listener.onDismiss(zoneId));
    }
}
