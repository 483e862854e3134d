/*
 * Shows one TV show's details. onCreate first styles a transparent action bar. It sends one Volley
 * GET for the TVSHOW_ID extra, whose listener fills the backdrop, poster and text fields and hides
 * the loader. It also wires the Download button. The button reads the show's name back from the
 * title view, so a search only uses a name the response has filled in. That search opens
 * ResultsActivity and closes this screen. onDestroy cancels pending requests and stops the queue.
 */
package movie.tvshow.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
 * Details screen for one TV show: the movie details header, filled from the tv endpoint for the
 * TVSHOW_ID extra, and a Download button that searches the torrent index for the show's name.
 */
public class TvshowDetailsActivity extends AppCompatActivity {
    /**
     * Extra key read with getStringExtra, so the id must be passed as a String.
     */
    public static final String TVSHOW_ID = "tvshow_id";
    ProgressBar pbar;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated views use it.
        setTheme(R.style.CustumTheme);
        setContentView(R.layout.activity_tvshow_details);

        pbar = findViewById(R.id.loader);

        getSupportActionBar().setTitle("");
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For id "1399" this requests ".../3/tv/1399?...&language=en-US".
        String url = "https://api.themoviedb.org/3/tv/"+getIntent().getStringExtra(TVSHOW_ID)+"?api_key=YOUR_TMDB_API_KEY&language=en-US";
        mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            ImageView img_backdrop = findViewById(R.id.image_movie_backdrop);
                            // The backdrop uses the wider w780 image base, and the poster uses
                            // w300.
                            Glide.with(getApplicationContext()).load("https://image.tmdb.org/t/p/w780"+ jsonObject.getString("backdrop_path")).fitCenter().placeholder(R.drawable.ic_default).into(img_backdrop);

                            ImageView img_poster = findViewById(R.id.image_poster);
                            Glide.with(getApplicationContext()).load("https://image.tmdb.org/t/p/w300"+ jsonObject.getString("poster_path")).fitCenter().placeholder(R.drawable.ic_default).into(img_poster);

                            ((TextView)findViewById(R.id.text_title)).setText(jsonObject.getString("name"));
                            // The show's "name" field fills both the title view and the action bar
                            // title.
                            getSupportActionBar().setTitle(jsonObject.getString("name"));
                            ((TextView)findViewById(R.id.text_vote)).setText(jsonObject.getString("vote_average"));
                            ((TextView)findViewById(R.id.label_vote)).setText(jsonObject.getString("vote_count") + " votes");
                            ((TextView)findViewById(R.id.text_release_date)).setText(jsonObject.getString("first_air_date"));
                            ((TextView)findViewById(R.id.text_language)).setText(jsonObject.getString("original_language"));
                            ((TextView)findViewById(R.id.text_overview)).setText(jsonObject.getString("overview"));
                            // The loader is hidden only after every field was set; after a
                            // JSONException or a network error it stays visible.
                            pbar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }));

        // The button is live before the response arrives; it only acts once the title view holds
        // text.
        Button buttondownload = findViewById(R.id.button_download);
        buttondownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As on the movie screen: a non-empty Global.searchmsg is shown instead of searching.
                if(!Global.searchmsg.equals("")){
                    new AlertDialog.Builder(TvshowDetailsActivity.this).setTitle("Message").setMessage(Global.searchmsg).setPositiveButton("Ok", null).show();
                }else {
                    // The name comes from the view, not from the JSON, so the search uses exactly
                    // what is displayed.
                    TextView textview = findViewById(R.id.text_title);
                    if (!textview.getText().equals("")) {
                        // ResultsActivity reads this name under "movie_name" and uses it both for
                        // the search and for its title.
                        Intent intent = new Intent(TvshowDetailsActivity.this, ResultsActivity.class);
                        intent.putExtra("movie_name", textview.getText().toString());
                        startActivity(intent);
                        // Finishing here means Back from the results skips this details screen.
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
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
