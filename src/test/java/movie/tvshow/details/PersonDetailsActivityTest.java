/*
 * Opens PersonDetailsActivity for person 503 with MovieDetailsActivityTest's helpers, which wait
 * until the loader hides. It then checks the name in the title view and the action bar, and the
 * birthday, birthplace and biography, against the same person fetched straight from TMDB.
 */
package movie.tvshow.details;

import static movie.tvshow.details.MovieDetailsActivityTest.open;
import static movie.tvshow.details.MovieDetailsActivityTest.text;
import static movie.tvshow.details.MovieDetailsActivityTest.tmdb;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonDetailsActivityTest {
    @Test
    public void showsThePerson() throws Exception {
        PersonDetailsActivity activity = open(PersonDetailsActivity.class, "person_id", "503");
        JSONObject person = tmdb("person/503");

        assertEquals(person.getString("name"), text(activity, R.id.text_title));
        assertEquals(person.getString("name"), activity.getSupportActionBar().getTitle());
        assertEquals(person.getString("birthday"), text(activity, R.id.text_birthday));
        assertEquals(person.getString("place_of_birth"), text(activity, R.id.text_place_of_birth));
        assertEquals(person.getString("biography"), text(activity, R.id.text_biography));
    }
}
