/*
 * Tests MovieDetailsActivity against the TMDB answers for the same ids. tmdb fetches the raw JSON
 * with the HTTPS client, open starts a screen and waits for its loader and lists, and row binds
 * any list row through its adapter. The tests compare fields and rows with the JSON, follow the
 * intents that rows and the download button start, check the Hindi checkbox rule, check the dialog
 * shown when Global.searchmsg is set, and check that Volley's threads end with the screen. The
 * static helpers are shared with the person and list tests.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {
    /**
     * The order matters: the row test pairs LISTS[0..2] with cast, crew and recommendations, and
     * checks trailers on their own.
     */
    private static final int[] LISTS = {R.id.list_cast, R.id.list_crew, R.id.list_recommondation, R.id.list_trailers};

    /** What the stand-in answers for a TMDB path, e.g. "movie/101/credits" or "movie/popular?page=2". */
    static JSONObject tmdb(String path) throws Exception {
        // Appends the key with "&" when the path already has a query: "movie/popular?page=2" ends
        // "?page=2&api_key=x", and "movie/101" ends "?api_key=x".
        String url = "https://api.themoviedb.org/3/" + path + (path.contains("?") ? "&" : "?") + "api_key=x";
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Opens a details screen with its id extra and waits until its loader is hidden. */
    static <T extends AppCompatActivity> T open(Class<T> screen, String extra, String id) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup().get();
        Wait.until(id + " loaded", () -> activity.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Works for any TextView id on the screen and is used by the other details tests.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MovieDetailsActivity open(String id) {
        MovieDetailsActivity activity = open(MovieDetailsActivity.class, MovieDetailsActivity.MOVIE_ID, id);
        // Each list gets its adapter from its own response, so all four are awaited, not just the
        // loader.
        for (int list : LISTS) Wait.until("list filled", () -> ((RecyclerView) activity.findViewById(list)).getAdapter() != null);
        return activity;
    }

    /** Row `position` of a list, bound by its adapter. */
    private static View row(Activity activity, int list, int position) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // Creating and binding a holder directly, with view type 0, reads rows that are not laid
        // out on screen; this relies on each list having one view type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.findViewById(list), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void assertRows(Activity activity, int list, JSONArray rows, String title, String subtitle) throws Exception {
        // The row count must equal the JSON array's length, then each row's title and subtitle
        // must match its element.
        assertEquals(rows.length(), ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount());
        for (int i = 0; i < rows.length(); i++) {
            View row = row(activity, list, i);
            assertEquals(rows.getJSONObject(i).getString(title), text(row, R.id.row_title));
            // A null subtitle key marks lists whose rows have only a title.
            if (subtitle != null) assertEquals(rows.getJSONObject(i).getString(subtitle), text(row, R.id.row_subtitle));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent download(Activity activity) {
        activity.findViewById(R.id.button_download).performClick();
        // Null when the click started no activity, which the searchmsg test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void resetSearchmsg() {
        // Global.searchmsg is static and outlives a test in the same JVM, so a message set by one
        // test would otherwise change the download button in the next.
        Global.searchmsg = "";
    }

    @Test
    public void showsTheMovieWithItsListsAndDownloadOpensResultsForItsTitle() throws Exception {
        MovieDetailsActivity activity = open("101");
        JSONObject movie = tmdb("movie/101"), credits = tmdb("movie/101/credits");

        assertEquals(movie.getString("title"), text(activity, R.id.text_title));
        assertEquals(movie.getString("title"), activity.getSupportActionBar().getTitle());
        // Compared as the JSON's own string form, so the screen must show the value unformatted.
        assertEquals(movie.getString("vote_average"), text(activity, R.id.text_vote));
        assertEquals(movie.getInt("vote_count") + " votes", text(activity, R.id.label_vote));
        assertEquals(movie.getString("release_date"), text(activity, R.id.text_release_date));
        assertEquals(movie.getString("original_language"), text(activity, R.id.text_language));
        assertEquals(movie.getString("overview"), text(activity, R.id.text_overview));
        assertRows(activity, R.id.list_cast, credits.getJSONArray("cast"), "character", "name");
        assertRows(activity, R.id.list_crew, credits.getJSONArray("crew"), "job", "name");
        assertRows(activity, R.id.list_recommondation, tmdb("movie/101/recommendations").getJSONArray("results"), "title", null);
        assertRows(activity, R.id.list_trailers, tmdb("movie/101/videos").getJSONArray("results"), "name", null);

        Intent results = download(activity);
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(movie.getString("title"), results.getStringExtra("movie_name"));
        // Opening the results also finishes the details screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachKindOfRowOpensItsScreenOrVideo() throws Exception {
        MovieDetailsActivity activity = open("102");
        JSONObject credits = tmdb("movie/102/credits");
        String[][] expected = {
                {PersonDetailsActivity.class.getName(), "person_id", credits.getJSONArray("cast").getJSONObject(0).getString("id")},
                {PersonDetailsActivity.class.getName(), "person_id", credits.getJSONArray("crew").getJSONObject(0).getString("id")},
                {MovieDetailsActivity.class.getName(), "movie_id", tmdb("movie/102/recommendations").getJSONArray("results").getJSONObject(0).getString("id")},
        };
        // Each expected row holds the screen class, the extra's key and the id from the first
        // element of that list.
        for (int i = 0; i < expected.length; i++) {
            row(activity, LISTS[i], 0).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i][0], opened.getComponent().getClassName());
            assertEquals(expected[i][2], opened.getStringExtra(expected[i][1]));
        }
        row(activity, R.id.list_trailers, 0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=" + tmdb("movie/102/videos").getJSONArray("results").getJSONObject(0).getString("key"),
                video.getDataString());
    }

    @Test
    public void hindiBoxOnlyForEnglishMoviesAndTickedItAddsHindi() throws Exception {
        MovieDetailsActivity korean = open("103");
        assertEquals("ko", text(korean, R.id.text_language));
        // The checkbox row is GONE for a Korean-language movie and VISIBLE for the English one.
        assertEquals(View.GONE, korean.findViewById(R.id.linearlayoutcheckboxhindi).getVisibility());

        MovieDetailsActivity english = open("101");
        assertEquals(View.VISIBLE, english.findViewById(R.id.linearlayoutcheckboxhindi).getVisibility());
        ((CheckBox) english.findViewById(R.id.checkboxhindi)).setChecked(true);
        // Ticked, the box adds " hindi" to the name sent to the results.
        assertEquals(tmdb("movie/101").getString("title") + " hindi", download(english).getStringExtra("movie_name"));
    }

    @Test
    public void searchmsgShowsADialogInsteadOfLeaving() {
        Global.searchmsg = "Search is paused";
        MovieDetailsActivity activity = open("101");

        // Nothing is started; the message appears in a dialog instead and the screen stays open.
        assertNull(download(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Search is paused", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /** Volley's request threads now running. */
    static long requestThreads() {
        // Counts every live thread that is a Volley network or cache dispatcher, whichever queue
        // owns it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void leavingTheScreenStopsItsRequestThreads() {
        // The baseline counts threads already left by other screens, so only this screen's threads
        // must end.
        long before = requestThreads();
        ActivityController<MovieDetailsActivity> screen =
                Robolectric.buildActivity(MovieDetailsActivity.class, new Intent().putExtra(MovieDetailsActivity.MOVIE_ID, "101")).setup();
        screen.pause().stop().destroy();
        // Polls until the count falls back to the baseline or lower.
        Wait.until("threads stopped", () -> requestThreads() <= before);
    }
}
