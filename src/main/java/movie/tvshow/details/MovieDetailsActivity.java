/*
 * Shows one movie's details screen for the id passed in the MOVIE_ID extra, filling it from TMDB
 * endpoints along two paths. DownloadTask fetches the main record with a plain HttpURLConnection
 * and fills the header views. Four Volley requests on one shared queue fill the cast, crew,
 * recommendation and trailer lists. onCreate must create mRequestQueue before the four load calls,
 * because each adds its request to that queue, and onDestroy cancels and stops it. Native and
 * interstitial ads load at start, and the download button hands the loaded title to
 * ResultsActivity, showing the interstitial as the screen leaves.
 */
package movie.tvshow.details;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostViewListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import movie.tvshow.details.adapters.ListCastAdapter;
import movie.tvshow.details.adapters.ListCrewAdapter;
import movie.tvshow.details.adapters.MovieRecommondationAdapter;
import movie.tvshow.details.adapters.MovieTrailerAdapter;
import movie.tvshow.details.datamodel.DataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsActivity extends AppCompatActivity {
    Context context;
    /**
     * Intent extra key under which callers pass the movie id as a string; onCreate reads it once,
     * and every request URL in this class embeds that value.
     */
    public static final String MOVIE_ID = "movie_id";
    String movieId;
    RecyclerView recycler_cast;
    RecyclerView recycler_crew;
    RecyclerView recycler_recommondation;
    RecyclerView recycler_trailer;
    ProgressBar pbar;
    ListCastAdapter listCastAdapter;
    ListCrewAdapter listCrewAdapter;
    MovieRecommondationAdapter movieRecommondationAdapter;
    MovieTrailerAdapter movieTrailerAdapter;
    /**
     * Scratch holder for the array element being parsed; every list callback overwrites it, but
     * Volley delivers responses one at a time on the main thread, so two parsing loops never
     * interleave.
     */
    JSONObject jsonPart;
    private RequestQueue mRequestQueue;

    /**
     * Each list callback replaces this field with a new list rather than clearing it, so an
     * adapter built from an earlier response keeps its own list when a later response arrives.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    String TAG = MovieDetailsActivity.class.getSimpleName() + "-->";
    private LinearLayout adViewL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.CustumTheme);
        setContentView(R.layout.activity_movie_details);

        // Ads are requested first; their callbacks look up their containers by id only once an ad
        // is ready, which is after setContentView has run.
        loadad();

        pbar = findViewById(R.id.loader);

        getSupportActionBar().setTitle("");
        getSupportActionBar().isHideOnContentScrollEnabled();


        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // The action bar gets the transperent colour resource and an up arrow, which
        // onSupportNavigateUp turns into finish().
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        movieId = intent.getStringExtra(MOVIE_ID);
        Log.i("movie id ---->", movieId);


        // The main record is fetched off the UI thread; its result fills the header views,
        // including text_title, which the download button later reads as its search term.
        String url = "https://api.themoviedb.org/3/movie/"+movieId+"?api_key=YOUR_TMDB_API_KEY&language=en-US";
        DownloadTask task = new DownloadTask();
        task.execute(url);

        //listitem
        recycler_cast = findViewById(R.id.list_cast);
        // Each of the four lists scrolls horizontally.
        recycler_cast.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        // to get data from api. Volley. One queue serves the four lists.
        mRequestQueue = Volley.newRequestQueue(this);
        // This must come after the queue above is created, since loadcastdata adds its request to
        // mRequestQueue.
        loadcastdata();
        /************* list cast***********************/

        //listitem
        recycler_crew = findViewById(R.id.list_crew);
        recycler_crew.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        loadcrewdata();
        /************* list crew***********************/

        //listitem
        recycler_recommondation = findViewById(R.id.list_recommondation);
        recycler_recommondation.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        loadrecommondation();
        /************* recommondation ***********************/

        //listitem
        recycler_trailer = findViewById(R.id.list_trailers);
        recycler_trailer.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        loadmovietrailers();
        /************* trailers ***********************/

        /************** download button click **********************/

        Button buttondownload = findViewById(R.id.button_download);
        buttondownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty Global.searchmsg blocks the search: its text is shown in a dialog
                // and the screen stays open.
                if(!Global.searchmsg.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MovieDetailsActivity.this);
                    builder.setTitle("Message");
                    builder.setMessage(Global.searchmsg);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    TextView textview = findViewById(R.id.text_title);
                    CheckBox checkboxhindi = findViewById(R.id.checkboxhindi);

                    // The search term is the title that DownloadTask wrote into text_title.
                    if (!textview.getText().equals("")) {
                        Intent intent = new Intent(MovieDetailsActivity.this, ResultsActivity.class);
                        // The checkbox row is revealed only for English-language movies; when it
                        // is ticked the term gets a suffix, so a title Inception is sent as
                        // Inception hindi.
                        if (checkboxhindi.isChecked()) {
                            intent.putExtra("movie_name", textview.getText().toString() + " hindi");
                        } else {
                            intent.putExtra("movie_name", textview.getText().toString());
                        }
                        startActivity(intent);
                        // The interstitial is shown after ResultsActivity is started and before
                        // this screen finishes.
                        showinterstitial();
                        finish();
                    }
                }
            }
        });
        /********** download button click ************************/


    }


    /**
     * Starts both native slots and the interstitial; each loads on its own, and a failure in one
     * only logs.
     */
    private void loadad(){
        loadnative1();
        loadnative2();
        loadinterstitial();
    }

    /**
     * Loads the first native ad; when it is ready its view is placed in moviedetails_native_1,
     * which is emptied first so a repeated onReady never stacks two ads.
     */
    private void loadnative1() {
        AdMostView ad1 = new AdMostView(this, Global.MOVIEDETAILS_NATIVE_1, new AdMostViewListener() {
            @Override
            public void onReady(String network, int ecpm, View admostview) {
                Log.i(TAG, "onReady : " + network);
                LinearLayout moviesdetails_adview1 = findViewById(R.id.moviedetails_native_1);
                moviesdetails_adview1.removeAllViews();
                // A View may have only one parent, and addView throws while it still has one, so
                // any earlier container is emptied first.
                if (admostview.getParent() != null && admostview.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) admostview.getParent();
                    viewGroup.removeAllViews();
                }
                moviesdetails_adview1.addView(admostview);
            }

            @Override
            public void onFail(int reason) {
                // Only logged; the container keeps whatever the layout gave it.
                Log.i(TAG, "loadbanner1 fail : " + reason);

            }

            @Override
            public void onClick(String network) {
            }
        }, null);
        ad1.load();

    }
    /**
     * Same flow as loadnative1, for the second slot and its container moviedetails_native_2.
     */
    private void loadnative2() {
        AdMostView ad2 = new AdMostView(this, Global.MOVIEDETAILS_NATIVE_2, new AdMostViewListener() {
            @Override
            public void onReady(String network, int ecpm, View admostview) {
                Log.i(TAG, "onReady : " + network);
                LinearLayout moviesdetails_adview2 = findViewById(R.id.moviedetails_native_2);
                moviesdetails_adview2.removeAllViews();
                if (admostview.getParent() != null && admostview.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) admostview.getParent();
                    viewGroup.removeAllViews();
                }
                moviesdetails_adview2.addView(admostview);
            }

            @Override
            public void onFail(int reason) {
                Log.i(TAG, "loadbanner2 fail : " + reason);

            }

            @Override
            public void onClick(String network) {
            }
        }, null);
        ad2.load();

    }




    /**
     * Returns true when PackageManager knows the package name; getPackageInfo throws
     * NameNotFoundException for an absent package, and that is mapped to false.
     */
    private boolean appInstalledOrNot(String appName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }catch (PackageManager.NameNotFoundException e){
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Each call to loadinterstitial replaces this, so showinterstitial works on the latest
     * instance.
     */
    AdMostInterstitial interstitial;

    /**
     * Builds a new interstitial and starts loading it; onDismiss calls this again so a fresh ad is
     * already loading for the next show.
     */
    private void loadinterstitial(){
        interstitial = new AdMostInterstitial(this, Global.MOVIEDETAILS_INTERSTITIAL, new AdMostAdListener() {
            @Override
            public void onReady(String s, int i) {
                Log.i(TAG, "AdMostInterstitial Ready");
            }

            @Override
            public void onFail(int i) {
                Log.i(TAG, "AdMostInterstitial fail " + i);
            }

            @Override
            public void onShown(String s) {
            }

            @Override
            public void onClicked(String s) {
            }

            @Override
            public void onDismiss(String s) {
                loadinterstitial();
            }

            @Override
            public void onStatusChanged(int i) {

            }

            @Override
            public void onComplete(String s) {

            }
        });
        // Starts the load; onReady only logs, and readiness is checked later through isLoaded().
        interstitial.refreshAd(false);
    }

    /**
     * Shows the ad only when it is loaded; otherwise, or if show() throws, a new interstitial is
     * built so that a later call can find one ready.
     */
    private void showinterstitial(){
        if (interstitial != null && interstitial.isLoaded()){
            try {
                interstitial.show();
            }catch (Exception io){
                loadinterstitial();
            }
        }else {
            loadinterstitial();
        }
    }



    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever screen started this one.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists' requests and the queue's threads end with the screen.
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
    }

     /************* cast crew ***********************/

    public void loadcastdata(){
        // Requests the credits for movieId and fills the cast list; each cast entry becomes a
        // DataModel with the character as title, the actor's name as original_title and a w300
        // profile image URL.
        try{
            final String url = "https://api.themoviedb.org/3/movie/"+movieId+"/credits?api_key=YOUR_TMDB_API_KEY";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONArray jsonArray = response.getJSONArray("cast");
                                // A fresh list, so the crew callback, which also reassigns this
                                // field, never changes the list the cast adapter holds.
                                arrayList = new ArrayList<>();

                                for(int i = 0; i < jsonArray.length(); i++){
                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel data = new DataModel();
                                    data.setId(jsonPart.getString("id"));
                                    data.setTitle(jsonPart.getString("character"));
                                    data.setOriginal_title(jsonPart.getString("name"));
                                    data.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("profile_path"));

                                    arrayList.add(data);
                                }
                                listCastAdapter = new ListCastAdapter(MovieDetailsActivity.this, arrayList);
                                recycler_cast.setAdapter(listCastAdapter);


                            } catch (JSONException e) {
                                // A missing key in any entry aborts the whole loop, so no adapter
                                // is set and the list stays empty.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors are only printed; the list stays without an adapter.
                    error.printStackTrace();
                }

            });

            // The request runs on Volley's threads, and its listener runs later on the main
            // thread, which is why it may touch recycler_cast directly.
            mRequestQueue.add(request);
        }catch (Exception e){

        }
    }

    /**
     * Fetches the same credits endpoint as loadcastdata a second time, but reads the crew array
     * and uses each member's job as the title.
     */
    public void loadcrewdata(){
        try{
            final String url = "https://api.themoviedb.org/3/movie/"+movieId+"/credits?api_key=YOUR_TMDB_API_KEY";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The crew key is read from this response alone, so the cast and
                                // crew lists fill independently and one can appear without the
                                // other.
                                JSONArray jsonArray = response.getJSONArray("crew");
                                arrayList = new ArrayList<>();

                                for(int i = 0; i < jsonArray.length(); i++){
                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel data = new DataModel();
                                    data.setId(jsonPart.getString("id"));
                                    data.setTitle(jsonPart.getString("job"));
                                    data.setOriginal_title(jsonPart.getString("name"));
                                    data.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("profile_path"));

                                    arrayList.add(data);
                                }
                                listCrewAdapter = new ListCrewAdapter(MovieDetailsActivity.this, arrayList);
                                recycler_crew.setAdapter(listCrewAdapter);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }

            });

            mRequestQueue.add(request);
        }catch (Exception e){

        }
    }

    /************* cast crew ***********************/


    /************************* recommondation ***********************/
    public void loadrecommondation(){
        // Reads the first page of recommendations only; each result keeps its id, title and poster
        // URL, and original_title is left unset.
        try{
            final String url = "https://api.themoviedb.org/3/movie/"+movieId+"/recommendations?api_key=YOUR_TMDB_API_KEY&language=en-US&page=1";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONArray jsonArray = response.getJSONArray("results");
                                arrayList = new ArrayList<>();

                                for(int i = 0; i < jsonArray.length(); i++){
                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel data = new DataModel();
                                    data.setId(jsonPart.getString("id"));
                                    data.setTitle(jsonPart.getString("title"));
                                    data.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));
                                    arrayList.add(data);
                                    // Logs each raw element as it is parsed.
                                    Log.i("----data-11-->", jsonPart.toString());

                                }
                                movieRecommondationAdapter = new MovieRecommondationAdapter(MovieDetailsActivity.this,arrayList);
                                recycler_recommondation.setAdapter(movieRecommondationAdapter);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }

            });

            mRequestQueue.add(request);
        }catch (Exception e){

        }
    }


    /************************** recommondation *********************/

    /************************* movie trailers ***********************/
    public void loadmovietrailers(){
        try{
            // Fetches the movie's videos; a failure here leaves only the trailer list empty.
            final String url = "https://api.themoviedb.org/3/movie/"+movieId+"/videos?api_key=YOUR_TMDB_API_KEY&language=en-US";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONArray jsonArray = response.getJSONArray("results");
                                arrayList = new ArrayList<>();

                                for(int i = 0; i < jsonArray.length(); i++){
                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel data = new DataModel();
                                    data.setId(jsonPart.getString("key"));
                                    data.setTitle(jsonPart.getString("name"));
                                    data.setPoster_path("https://img.youtube.com/vi/" + jsonPart.getString("key") + "/hqdefault.jpg");

                                    arrayList.add(data);
                                }
                                movieTrailerAdapter = new MovieTrailerAdapter(MovieDetailsActivity.this,arrayList);
                                recycler_trailer.setAdapter(movieTrailerAdapter);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }

            });

            mRequestQueue.add(request);
        }catch (Exception e){

        }
    }


    /************************** movie trailers*********************/

    public class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches urls[0] on a background thread and returns the whole body as text, or null on a
         * malformed URL or an I/O error so that onPostExecute skips parsing.
         */
        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            URL url;
            HttpURLConnection urlConnection = null;

            try {
                url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                // Reads one char at a time until read() returns -1 at end of stream, appending
                // each to result.
                int data = reader.read();

                while (data != -1) {
                    char current = (char) data;
                    result += current;
                    data = reader.read();
                }

                return result;

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Also closes the body's stream.
                if (urlConnection != null) urlConnection.disconnect();
            }
            // Reached only after an exception; the null tells onPostExecute to leave every view
            // untouched.
            return null;
        }

        /**
         * Runs on the main thread with the body; the first missing key throws JSONException and
         * stops filling at that point, leaving later views and the loader as they were.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);//Getting Complete JSONobject
                    Log.i("Website results Content", jsonObject.getString("original_language"));
                    //set image
                    ImageView img_backdrop = findViewById(R.id.image_movie_backdrop);
                    // The backdrop uses the w780 size and the poster below uses w300; ic_default
                    // shows until each image arrives.
                    Glide.with(getApplicationContext()).load("https://image.tmdb.org/t/p/w780"+ jsonObject.getString("backdrop_path")).fitCenter().placeholder(R.drawable.ic_default).into(img_backdrop);

                    ImageView img_poster = findViewById(R.id.image_poster);
                    Glide.with(getApplicationContext()).load("https://image.tmdb.org/t/p/w300"+ jsonObject.getString("poster_path")).fitCenter().placeholder(R.drawable.ic_default).into(img_poster);

                    // set text
                    TextView txt_title = findViewById(R.id.text_title);
                    // The title goes both to text_title, which the download button reads, and to
                    // the action bar, replacing the empty title set in onCreate.
                    txt_title.setText(jsonObject.getString("title"));
                    getSupportActionBar().setTitle(jsonObject.getString("title"));

                    TextView txt_vote = findViewById(R.id.text_vote);
                    txt_vote.setText(jsonObject.getString("vote_average"));

                    TextView label_vote = findViewById(R.id.label_vote);
                    label_vote.setText(jsonObject.getString("vote_count") + " votes");


                    TextView text_release_date = findViewById(R.id.text_release_date);
                    text_release_date.setText(jsonObject.getString("release_date"));

                    TextView text_language = findViewById(R.id.text_language);
                    text_language.setText(jsonObject.getString("original_language"));
                    Log.i("-->language text",text_language.getText().toString());
                    // The hindi checkbox row is revealed only when original_language is en; for
                    // any other language it keeps the visibility the layout gives it.
                    if(text_language.getText().toString().equals("en")){
                        LinearLayout linear_hindi = findViewById(R.id.linearlayoutcheckboxhindi);
                        linear_hindi.setVisibility(View.VISIBLE);
                    }


                    TextView txt_overview = findViewById(R.id.text_overview);
                    txt_overview.setText(jsonObject.getString("overview"));
                     // The loader hides only after every field above has been set.
                     pbar.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
