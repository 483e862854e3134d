/*
 * Stand-in for the AdMost ad SDK (an ad network that can't be reached here): only the members
 * the app calls. See AdMostView.
 */
package admost.sdk.listener;

import android.view.View;

public interface AdMostViewListener {
    void onReady(String network, int ecpm, View adView);

    void onFail(int errorCode);

    void onClick(String network);
}
