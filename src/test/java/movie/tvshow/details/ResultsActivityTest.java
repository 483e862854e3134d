/*
 * Drives ResultsActivity with a movie_name extra and waits until its progress bar is GONE. It then
 * checks the rows: four results around an ad at position 3, and the last row's seeds, size and
 * leeches. Tapping that row must start MainActivity with the result's magnet link, and a name
 * without a match must show the no-result text and leave the list without an adapter.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {
    private ResultsActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class).putExtra("movie_name", name);
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        // The bar is GONE once the search ends, whether or not it found anything, so both tests
        // wait on it.
        Wait.until("results", () -> activity.pbar.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNameListsItsResultsAndATapHandsTheMagnetLinkToMainActivity() {
        ResultsActivity activity = open("silver harbor");
        RecyclerView list = activity.recycler_results;
        // Waits for five attached rows so that every position below has a holder.
        Wait.until("five rows", () -> list.getChildCount() == 5);

        // Row 3 is the ad; the fourth result moves below it.
        String[] titles = {"Silver Harbor 2019 1080p", "Silver Harbor 2019 720p", "Silver Harbor hindi 2019 720p", null, "Silver Harbor 2019 2160p"};
        for (int i = 0; i < 5; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (i == 3) assertNotNull(row.findViewById(R.id.facebook_native_ad));
            else assertEquals(titles[i], text(row, R.id.search_title));
        }
        View last = list.findViewHolderForAdapterPosition(4).itemView;
        // The seeds, size and leeches views of the last result, joined with spaces.
        assertEquals("7 1.4 MB 9", text(last, R.id.text_seeds) + " " + text(last, R.id.text_size) + " " + text(last, R.id.text_leeches));

        last.performClick();
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the started intent is kept in a one-element
        // array.
        Wait.until("MainActivity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        String magnet = started[0].getStringExtra("mangnetlink");
        assertTrue(magnet, magnet.matches("magnet:\\?xt=urn:btih:[0-9a-f]{40}&dn=Silver%20Harbor%202019%202160p&x\\.pe=127\\.0\\.0\\.1:\\d+"));
    }

    @Test
    public void aNameWithoutMatchSaysSo() {
        ResultsActivity activity = open("nothing like this");
        assertEquals(View.VISIBLE, activity.text_noresult.getVisibility());
        // With no results, no adapter is ever set.
        assertNull(activity.recycler_results.getAdapter());
    }
}
