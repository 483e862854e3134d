/*
 * Gathers the values more than one screen reads. The ad zone ids are handed to an ad object when a
 * screen builds one, as TvshowListActivity does with TVLIST_INTERSTITIAL. ResultsActivity
 * completes TORRENT_SEARCH_URL with an encoded title. The Download buttons of the details screens
 * check searchmsg before they open a search. searchmsg is the only field that is not final, so any
 * code may change it at run time.
 */
package movie.tvshow.details;

/**
 * App-wide values: the ad zone id of each screen's ad slot, the torrent index's search address,
 * and searchmsg, a message that the details screens show instead of searching when it is set.
 */
public class Global {
    /**
     * Each zone id is passed unchanged as the zone argument when an ad object is created.
     */
    public static final String CUSTOMSEARCH_NATIVE = "YOUR_CUSTOMSEARCH_NATIVE_ZONE";
    public static final String MOVIEDETAILS_INTERSTITIAL = "YOUR_MOVIEDETAILS_INTERSTITIAL_ZONE";
    public static final String MOVIEDETAILS_NATIVE_1 = "YOUR_MOVIEDETAILS_NATIVE_1_ZONE";
    public static final String MOVIEDETAILS_NATIVE_2 = "YOUR_MOVIEDETAILS_NATIVE_2_ZONE";
    public static final String MOVIELIST_INTERSTITIAL = "YOUR_MOVIELIST_INTERSTITIAL_ZONE";
    public static final String MOVIELIST_NOWPLAYING = "YOUR_MOVIELIST_NOWPLAYING_ZONE";
    public static final String MOVIELIST_POPULAR = "YOUR_MOVIELIST_POPULAR_ZONE";
    public static final String MOVIELIST_TOPRATED = "YOUR_MOVIELIST_TOPRATED_ZONE";
    public static final String MOVIELIST_UPCOMING = "YOUR_MOVIELIST_UPCOMING_ZONE";
    public static final String RESULT_NATIVE = "YOUR_RESULT_NATIVE_ZONE";
    public static final String SEARCH_NATIVE = "YOUR_SEARCH_NATIVE_ZONE";
    public static final String TVLIST_AIRINGTODAY = "YOUR_TVLIST_AIRINGTODAY_ZONE";
    public static final String TVLIST_ONTV = "YOUR_TVLIST_ONTV_ZONE";
    public static final String TVLIST_POPULAR = "YOUR_TVLIST_POPULAR_ZONE";
    public static final String TVLIST_TOPRATED = "YOUR_TVLIST_TOPRATED_ZONE";
    public static final String TVLIST_INTERSTITIAL = "YOUR_TVLIST_INTERSTITIAL_ZONE";

    /** The torrent index's search page; the URL-encoded name goes after it. */
    public static final String TORRENT_SEARCH_URL = "https://your-torrent-index.example/search?q=";

    /** Shown in a dialog by Download instead of searching, when not empty. */
    public static String searchmsg = "";
}
