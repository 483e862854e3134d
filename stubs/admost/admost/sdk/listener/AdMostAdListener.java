/*
 * Stand-in for the AdMost ad SDK (an ad network that can't be reached here): only the members
 * the app calls. See AdMostInterstitial.
 */
package admost.sdk.listener;

public interface AdMostAdListener {
    void onReady(String network, int ecpm);

    void onFail(int errorCode);

    void onShown(String network);

    void onClicked(String network);

    void onDismiss(String message);

    void onStatusChanged(int statusCode);

    void onComplete(String network);
}
