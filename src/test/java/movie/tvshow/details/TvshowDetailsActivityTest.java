/*
 * Opens TvshowDetailsActivity for show id 2002 with MovieDetailsActivityTest's open helper and
 * compares every field on screen with the JSON that the tmdb helper reads for tv/2002. It then
 * taps the download button and expects ResultsActivity to start with the show's name in the
 * movie_name extra, the same extra the movie flow uses.
 */
package movie.tvshow.details;

import static movie.tvshow.details.MovieDetailsActivityTest.open;
import static movie.tvshow.details.MovieDetailsActivityTest.text;
import static movie.tvshow.details.MovieDetailsActivityTest.tmdb;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvshowDetailsActivityTest {
    @Test
    public void showsTheShowAndDownloadOpensResultsForItsName() throws Exception {
        TvshowDetailsActivity activity = open(TvshowDetailsActivity.class, "tvshow_id", "2002");
        JSONObject show = tmdb("tv/2002");

        assertEquals(show.getString("name"), text(activity, R.id.text_title));
        // The name must also be the action bar title, not only the text in the layout.
        assertEquals(show.getString("name"), activity.getSupportActionBar().getTitle());
        assertEquals(show.getString("vote_average"), text(activity, R.id.text_vote));
        // The label is the count followed by " votes"; for example, a vote_count of 57 gives "57
        // votes".
        assertEquals(show.getInt("vote_count") + " votes", text(activity, R.id.label_vote));
        assertEquals(show.getString("first_air_date"), text(activity, R.id.text_release_date));
        assertEquals(show.getString("original_language"), text(activity, R.id.text_language));
        assertEquals(show.getString("overview"), text(activity, R.id.text_overview));

        activity.findViewById(R.id.button_download).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(show.getString("name"), results.getStringExtra("movie_name"));
    }
}
