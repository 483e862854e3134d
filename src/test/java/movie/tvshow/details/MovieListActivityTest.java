/*
 * Tests MovieListActivity's tabs against TMDB list pages. The helpers wait for a tab's first page,
 * scroll a row into view, render a row as "title / original (year)" or "ad", and switch the JVM's
 * default HTTPS socket factory to fail every request. The tests check the rows and their tap, the
 * ad inserted at index 5 with page 2 appended behind page 1, that reaching the end twice still
 * loads page 2 only once, and the toast shown when a tab's request fails.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

@RunWith(RobolectricTestRunner.class)
public class MovieListActivityTest {

    /** The results of one page of a stand-in list, e.g. "movie/popular". */
    static JSONArray tmdb(String list, int page) throws Exception {
        return MovieDetailsActivityTest.tmdb(list + "?page=" + page).getJSONArray("results");
    }

    /** A tab's list, once its first page is shown. */
    static RecyclerView shown(Activity activity, int id) {
        Wait.until("first page", () -> {
            RecyclerView list = activity.findViewById(id);
            // The tab's list may not be inflated yet, so a missing view or adapter counts as not
            // ready.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return activity.findViewById(id);
    }

    /** Row `position`, scrolled to until it shows (a late page or ad can move it off screen). */
    static View row(RecyclerView list, int position) {
        Wait.until("row " + position, () -> {
            list.scrollToPosition(position);
            // Idling the main looper after each scroll lets the layout run, so the holder can be
            // found on this poll.
            shadowOf(Looper.getMainLooper()).idle();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row as shown: "title / original (year)", or "ad". */
    static String text(View row) {
        TextView title = row.findViewById(R.id.title);
        // An ad row has no R.id.title view.
        return title == null ? "ad" : title.getText() + " / " + ((TextView) row.findViewById(R.id.originalTitle)).getText();
    }

    static String expected(JSONObject o, String title, String original, String date) throws Exception {
        // The year is the date's part before the first dash: "2019-05-03" gives "2019".
        return o.getString(title) + " / " + o.getString(original) + " (" + o.getString(date).split("-")[0] + ")";
    }

    /** From here on every HTTPS request fails, as with no network, until online(). */
    static void offline() throws Exception {
        SSLContext none = SSLContext.getInstance("TLS");
        none.init(null, new TrustManager[0], null); // with no trust manager, no server is trusted
        HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
    }

    static void online() {
        // Restores the JVM's default factory, so connections trust servers again.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    @After
    public void backOnline() {
        // The default factory is static, so an offline test would otherwise break every later test
        // in the JVM.
        online();
    }

    /** Drags the list to its last row, a little back and to the last row again before page 2 can answer: page 2 alone comes. */
    static void reachTheEndTwice(RecyclerView list, String endpoint) throws Exception {
        // first counts page 1's movies plus the ad row, and pages adds page 2: with 20 movies a
        // page, first is 21 and pages is 41.
        int first = tmdb(endpoint, 1).length() + 1, pages = first + tmdb(endpoint, 2).length();
        // Brings row 6 into view first, so the layout reaches past the ad at index 5 before the
        // drag.
        row(list, 6);
        while (list.canScrollVertically(1)) list.scrollBy(0, 100);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        Wait.until("page 2", () -> list.getAdapter().getItemCount() > first);
        Thread.sleep(1000); // time for a second page, had one been asked for
        shadowOf(Looper.getMainLooper()).idle();
        // An exact total shows that no second copy of page 2 and no page 3 were appended.
        assertEquals(pages, list.getAdapter().getItemCount());
    }

    /** Opens tab `tab` offline: its spinner goes and a toast says why. */
    static void failsAndSaysSo(Activity activity, int tab, int spinner) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        Wait.until("failure", () -> {
            View bar = activity.findViewById(spinner);
            return bar != null && bar.getVisibility() != View.VISIBLE;
        });
        // The toast must give the app's load_failed text.
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popularTabListsTheStandInsMoviesAndATapOpensTheDetails() throws Exception {
        MovieListActivity activity = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        RecyclerView list = shown(activity, R.id.recycleview_tab_movie_popular);
        JSONArray movies = tmdb("movie/popular", 1);

        assertEquals("Movies List", activity.getSupportActionBar().getTitle());
        // The first three rows, in the JSON's order.
        for (int i = 0; i < 3; i++) assertEquals(expected(movies.getJSONObject(i), "title", "original_title", "release_date"), text(row(list, i)));

        row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(movies.getJSONObject(1).getString("id"), started.getStringExtra("movie_id"));
        // Opening a movie finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdRowKeepsEveryMovieAndTheNextPageIsAppended() throws Exception {
        MovieListActivity activity = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        RecyclerView list = shown(activity, R.id.recycleview_tab_movie_popular);
        List<String> want = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            JSONArray movies = tmdb("movie/popular", page);
            for (int i = 0; i < movies.length(); i++) want.add(expected(movies.getJSONObject(i), "title", "original_title", "release_date"));
        }
        // The ad takes index 5, the sixth row, and every later movie shifts one row down.
        want.add(5, "ad");

        // Scrolled down row by row as a user would: reaching the last row of page 1 brings page 2.
        List<String> rows = new ArrayList<>();
        // Each row is scrolled to in turn, so reaching the end of page 1 is what brings page 2.
        for (int i = 0; i < want.size(); i++) rows.add(text(row(list, i)));
        assertEquals(want, rows);
    }

    @Test
    public void aPageOnItsWayIsAskedForOnce() throws Exception {
        MovieListActivity activity = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        reachTheEndTwice(shown(activity, R.id.recycleview_tab_movie_popular), "movie/popular");
    }

    @Test
    public void offlineATabSaysSo() throws Exception {
        offline();
        // Tab 2 is the upcoming tab, and its progress bar is the one that must hide.
        failsAndSaysSo(Robolectric.buildActivity(MovieListActivity.class).setup().get(), 2, R.id.prograssbar_tab_movie_upcoming);
    }
}
