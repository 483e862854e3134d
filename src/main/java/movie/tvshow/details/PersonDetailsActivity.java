/*
 * Shows one person's details. onCreate makes the action bar and status bar transparent so the
 * photo shows behind them. It then sends one Volley GET for the PERSON_ID extra. The response
 * listener fills the photo, name, birthday, place of birth and biography, and hides the loader.
 * onDestroy cancels anything still queued and stops the queue, so a late response never touches a
 * finished screen.
 */
package movie.tvshow.details;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details screen for one person: photo, name, birthday, place of birth and biography from the
 * person endpoint for the PERSON_ID extra.
 */
public class PersonDetailsActivity extends AppCompatActivity {
    /**
     * Extra key read with getStringExtra, so callers must put the id as a String, as
     * ListCastAdapter does.
     */
    public static final String PERSON_ID = "person_id";
    ProgressBar pbar;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take its styles.
        setTheme(R.style.CustumTheme);
        setContentView(R.layout.activity_person_details);

        pbar = findViewById(R.id.loader);

        // The title stays empty until the response supplies the person's name.
        getSupportActionBar().setTitle("");
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For id "287" this requests ".../3/person/287?...&language=en-US"; a missing extra puts
        // "null" into the path.
        String url = "https://api.themoviedb.org/3/person/"+getIntent().getStringExtra(PERSON_ID)+"?api_key=YOUR_TMDB_API_KEY&language=en-US";
        mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            ImageView img_photo = findViewById(R.id.image_poster);
                            // profile_path is appended to the w300 image base; the placeholder
                            // shows while loading.
                            Glide.with(getApplicationContext()).load("https://image.tmdb.org/t/p/w300"+ jsonObject.getString("profile_path")).fitCenter().placeholder(R.drawable.ic_default).into(img_photo);

                            ((TextView)findViewById(R.id.text_title)).setText(jsonObject.getString("name"));
                            // The same name goes into both the layout title and the action bar.
                            getSupportActionBar().setTitle(jsonObject.getString("name"));
                            ((TextView)findViewById(R.id.text_birthday)).setText(jsonObject.getString("birthday"));
                            ((TextView)findViewById(R.id.text_place_of_birth)).setText(jsonObject.getString("place_of_birth"));
                            ((TextView)findViewById(R.id.text_biography)).setText(jsonObject.getString("biography"));
                            // The loader is hidden only when every field was read; after a
                            // JSONException it keeps spinning.
                            pbar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error is only logged, and the loader stays visible.
                        error.printStackTrace();
                    }
                }));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply closes this screen.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As on the movie screen, the request and the queue's threads end with the screen.
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
    }
}
