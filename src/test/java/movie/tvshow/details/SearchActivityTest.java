/*
 * Drives SearchActivity with Robolectric's paused main looper: text goes into its SearchView, the
 * looper clock is moved on past the search delay, and Wait.until pumps the looper while answers
 * come back from request threads. The field initializer builds a fresh, resumed activity for every
 * test, because JUnit makes a new instance per test method. The tests check that a new keystroke
 * restarts the delay, which screen each result row opens and with which id extra, that short
 * queries send nothing, the no-network and no-data dialogs, the route from the plus button to
 * CustomSearchActivity, and that a destroyed screen leaves no extra request threads.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import movie.tvshow.details.myview.CustomSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // room for three rows
public class SearchActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before any test types.
     */
    private final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

    /** Types the text, then lets the looper clock run on by the given pause. */
    private void type(String text, long pauseMillis) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(text, false);
        // idleFor advances the looper's fake clock and runs every task that falls due in that
        // span, so the delayed search runs without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pauseMillis));
    }

    /**
     * Reads the text of the framework message view, which the no-network and no-data dialogs fill
     * in.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aPausedQueryListsMoviesShowsAndPeopleAndEachRowOpensItsScreen() {
        // The search delay is between 900 and 1000 ms: 900 ms after the last keystroke nothing has
        // been sent, and 100 ms later the request has gone out.
        type("Silver", 900);
        type("ore", 900);
        // The second keystroke dropped the first search, and its own wait has not run out yet.
        assertEquals(View.GONE, activity.pbar.getVisibility());
        // 900 + 100 = 1000 ms after "ore" the delay has passed, so the search for the combined
        // text is sent now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(View.GONE, activity.pbar.getVisibility()); // sent: the loader shows, or the answer hid it already
        // Rows are bound only after the answer reaches the main thread, so the looper is pumped
        // until three children exist; the h800dp qualifier gives the list room to lay out all
        // three.
        Wait.until("rows", () -> activity.recycler_items.getChildCount() == 3);

        // Each entry holds the title the row shows, the screen it must start, the extra that
        // carries the id, and that id; a person, a TV show and a movie appear in that order.
        String[][] rows = {{"Oren Blackwood (person)", PersonDetailsActivity.class.getName(), "person_id", "508"},
                {"Sandstone Circle (TV)", TvshowDetailsActivity.class.getName(), "tvshow_id", "2020"},
                {"The Copper Orchard (Movie)", MovieDetailsActivity.class.getName(), "movie_id", "131"}};
        for (int i = 0; i < rows.length; i++) {
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
            // needs all three rows on screen.
            View row = activity.recycler_items.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start caused by its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(rows[i][1], started.getComponent().getClassName());
            assertEquals(rows[i][3], started.getStringExtra(rows[i][2]));
        }
        String show = ((TextView) activity.recycler_items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.originalTitle)).getText().toString();
        // The TV row's second line must be some text, a space and a four-digit year in
        // parentheses, for example "Name (2019)".
        assertTrue(show, show.matches(".+ \\(\\d{4}\\)"));

        // Too short a query clears the rows.
        type("or", 1000);
        // After the 1000 ms move, idle() also runs work posted for the current time, such as
        // clearing the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.recycler_items.getChildCount());
    }

    @Test
    public void shortQueriesSendNothingWhileNoMatchAndNoNetworkShowTheirDialogs() {
        // A two-letter query sends nothing, even after a full second: the progress bar stays
        // hidden and no adapter is ever created.
        type("or", 1000);
        assertEquals(View.GONE, activity.pbar.getVisibility());
        assertNull(activity.listAdapter);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the mobile and the Wi-Fi network are marked DISCONNECTED on the shadow
        // ConnectivityManager, so the activity's connectivity check finds no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        type("zzqx", 1000);

        // The request is sent all the same; the stand-in finds nothing.
        Wait.until("answer", () -> activity.listAdapter != null);
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) messages.add(message(dialog));
        // Both dialogs are still open, and the test expects the no-network dialog before the
        // no-data one.
        assertEquals(Arrays.asList("No Network Connection", "No Data Found"), messages);
        // The answer produced an adapter with no items, which differs from the null adapter that a
        // short query leaves.
        assertEquals(0, activity.listAdapter.getItemCount());
    }

    @Test
    public void plusLeadsToCustomSearchAndClosingTheFieldLeaves() {
        // Tapping the plus button reveals the second button; before that tap the search button is
        // not expected to be visible.
        activity.fab_add.performClick();
        assertEquals(View.VISIBLE, activity.fab_search.getVisibility());
        activity.fab_search.performClick();
        assertEquals(CustomSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The search screen finishes itself as it opens CustomSearchActivity.
        assertTrue(activity.isFinishing());

        SearchActivity other = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // search_close_btn is the framework SearchView's own close button and has no public
        // android.R constant, so its id is looked up by name; tapping it finishes the screen.
        other.findViewById(other.getResources().getIdentifier("search_close_btn", "id", "android")).performClick();
        assertTrue(other.isFinishing());

        // A screen that searched leaves no request threads behind.
        long before = MovieDetailsActivityTest.requestThreads();
        ActivityController<SearchActivity> searched = Robolectric.buildActivity(SearchActivity.class).setup();
        ((SearchView) searched.get().findViewById(R.id.searchView)).setQuery("Silver", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Wait.until("answer", () -> searched.get().listAdapter != null);
        // Walking the lifecycle through pause and stop to destroy runs the same teardown a real
        // screen would get.
        searched.pause().stop().destroy();
        // The count only has to drop back to its earlier value or below, and it may take time
        // because the request threads end on their own.
        Wait.until("threads stopped", () -> MovieDetailsActivityTest.requestThreads() <= before);
    }
}
