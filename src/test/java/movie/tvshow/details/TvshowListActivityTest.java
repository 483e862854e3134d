/*
 * Tests TvshowListActivity with the helpers of MovieListActivityTest. The popular tab's first
 * three rows are compared with page 1 of tv/popular, and tapping a row must start
 * TvshowDetailsActivity with that show's id and finish the list. The second test reuses the movie
 * list's paging and offline checks on the TV screen. It leaves the device offline, so the @After
 * hook turns the network back on after every test.
 */
package movie.tvshow.details;

import static movie.tvshow.details.MovieListActivityTest.expected;
import static movie.tvshow.details.MovieListActivityTest.failsAndSaysSo;
import static movie.tvshow.details.MovieListActivityTest.offline;
import static movie.tvshow.details.MovieListActivityTest.reachTheEndTwice;
import static movie.tvshow.details.MovieListActivityTest.row;
import static movie.tvshow.details.MovieListActivityTest.shown;
import static movie.tvshow.details.MovieListActivityTest.text;
import static movie.tvshow.details.MovieListActivityTest.tmdb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvshowListActivityTest {

    @Test
    public void fourTabsPopularListsTheStandInsShowsAndATapOpensTheDetails() throws Exception {
        TvshowListActivity activity = Robolectric.buildActivity(TvshowListActivity.class).setup().get();
        RecyclerView list = shown(activity, R.id.recycleview_tab_tv_popular);
        JSONArray shows = tmdb("tv/popular", 1);

        assertEquals("TV Shows List", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] names = {"Popular", "Top Rated", "On TV", "Airing Today"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], tabs.getTabAt(i).getText());
        // Each row's text is built by expected from the show's name, original_name and
        // first_air_date fields; only rows 0 to 2 are checked.
        for (int i = 0; i < 3; i++) assertEquals(expected(shows.getJSONObject(i), "name", "original_name", "first_air_date"), text(row(list, i)));

        row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvshowDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The id is read as a string because the activity passes tvshow_id as a string extra.
        assertEquals(shows.getJSONObject(1).getString("id"), started.getStringExtra("tvshow_id"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs after every test, including a failed one, so an offline state cannot leak into the
     * tests that follow.
     */
    @After
    public void backOnline() {
        MovieListActivityTest.online();
    }

    @Test
    public void aPageOnItsWayIsAskedForOnceAndOfflineOnTvSaysSo() throws Exception {
        TvshowListActivity activity = Robolectric.buildActivity(TvshowListActivity.class).setup().get();
        reachTheEndTwice(shown(activity, R.id.recycleview_tab_tv_popular), "tv/popular");

        offline();
        // Index 2 is the On TV tab, and the helper is given that tab's progress bar id.
        failsAndSaysSo(Robolectric.buildActivity(TvshowListActivity.class).setup().get(), 2, R.id.prograssbar_tab_tv_ontv);
    }
}
