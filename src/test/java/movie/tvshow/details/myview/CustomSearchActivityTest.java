/*
 * Enters text in CustomSearchActivity's search field and taps its button. A non-empty query must
 * start ResultsActivity with the text unchanged in movie_name. An empty query must show a toast,
 * start nothing and keep the screen open.
 */
package movie.tvshow.details.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import movie.tvshow.details.R;
import movie.tvshow.details.ResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomSearchActivityTest {
    private CustomSearchActivity search(String text) {
        // Each call builds its own resumed activity, so the two tests share no state.
        CustomSearchActivity activity = Robolectric.buildActivity(CustomSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        activity.findViewById(R.id.btn_search).performClick();
        return activity;
    }

    @Test
    public void aQueryOpensTheTorrentResults() {
        Intent started = shadowOf(search("Silver Harbor")).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Silver Harbor", started.getStringExtra("movie_name"));
    }

    @Test
    public void anEmptyQueryToastsAndStays() {
        CustomSearchActivity activity = search("");
        assertEquals("Search value can not be empty.", ShadowToast.getTextOfLatestToast());
        // A null next started activity means no intent was sent at all, not even one to another
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
