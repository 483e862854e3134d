/*
 * Lets the user type a title and lists matching TV shows, movies and people from the TMDB
 * multi-search, where tapping a row opens its detail screen. Each text change goes through
 * dataJSON, which waits on mHandler for a one-second pause. It then clears the list, cancels
 * requests tagged with TAG and, for three or more characters, sends one Volley GET. The JSON reply
 * is turned into DataModel rows that a fresh ListAdapter shows. Separately, a floating button
 * toggles a small menu, tracked by flag, whose search button hands over to CustomSearchActivity.
 */
package movie.tvshow.details;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import movie.tvshow.details.datamodel.DataModel;
import movie.tvshow.details.myview.CustomSearchActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    RecyclerView recycler_items;
    ProgressBar pbar;
    private RequestQueue mRequestQueue;
    /**
     * Rows of the latest search; the response handler swaps in a new list and gives it to a new
     * adapter, while the debounce clears this one first.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    /**
     * Holds the result object currently being parsed; it is only read inside the parsing loop.
     */
    JSONObject jsonPart;
    ListAdapter listAdapter;
    /**
     * Copy of the query taken when the debounce fires, then replaced by its URL-encoded form for
     * the request URL.
     */
    String textData;
    /**
     * Latest text from the search box; the delayed runnable reads it when it runs, so it always
     * searches the newest text rather than the text that scheduled it.
     */
    String mQueryString;
    FloatingActionButton fab_add, fab_search;
    TextView tv_customsearch;
    /**
     * True while the floating menu is closed: a tap on fab_add opens it and sets false, the next
     * tap closes it and sets true.
     */
    Boolean flag = true;
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.CustumTheme);

        setContentView(R.layout.activity_search);
        // Ad loading starts before the other views are looked up; its callback finds the container
        // by id itself.
        loadad();
        findViewById();
        // findViewById() must run first, because the listeners are attached to the buttons it
        // stores.
        setOnClickListener();
        getSupportActionBar().setTitle("Search");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recycler_items = findViewById(R.id.recycler_items);
        recycler_items.setLayoutManager(new LinearLayoutManager(this));
        pbar = findViewById(R.id.loader);
        pbar.setVisibility(View.GONE);
        final SearchView searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("Search your favourite show...");
        // Expanding the view shows the text field at once, and clearing focus keeps it from
        // grabbing input on start.
        searchView.setIconified(false);
        searchView.clearFocus();
        mRequestQueue = Volley.newRequestQueue(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box leaves the screen; returning false keeps SearchView's own
                // close handling as well.
                finish();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submit is left to the default handling; searching is driven only by text
                // changes, each of which restarts the debounce.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mQueryString = newText;
                try {
                    // Any exception from scheduling is swallowed, so typing never fails visibly.
                    dataJSON(mQueryString);
                } catch (Exception e) {
                }
                return true;
            }
        });

    }

    private void loadad() {
        // The ad callbacks run after this method returns; only onReady changes the layout.
        AdMostView mostView = new AdMostView(this, Global.SEARCH_NATIVE, new AdMostViewListener() {
            @Override
            public void onReady(String network, int ecpm, View adView) {
                Log.i(TAG, "onReady : " + network);
                LinearLayout layout = findViewById(R.id.search_native);
                // The container is emptied first, so a second ready ad replaces the first rather
                // than stacking under it.
                layout.removeAllViews();
                // A view can belong to only one parent, so it is detached from any earlier
                // container before being added here.
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                layout.addView(adView);
            }

            @Override
            public void onFail(int errorCode) {
                Log.i(TAG, "loadad fail : " + errorCode);
            }

            @Override
            public void onClick(String network) {

            }
        }, null);
        mostView.load();
    }

    private void findViewById() {

        fab_add = findViewById(R.id.fab_add);
        fab_search = findViewById(R.id.fab_search);
        tv_customsearch = findViewById(R.id.tv_customsearch);
        // The two menu items start hidden, see-through and shifted down, so the first showIn can
        // slide them up into place.
        init(fab_search);
        init(tv_customsearch);


    }

    private void setOnClickListener() {
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    // Opening slides both menu items in and turns the plus button by 135 degrees;
                    // closing reverses all three.
                    showIn(fab_search);
                    showIn(tv_customsearch);
                    rotateFab(fab_add, true);
                    flag = false;
                } else {

                    showOut(fab_search);
                    showOut(tv_customsearch);
                    rotateFab(fab_add, false);

                    flag = true;
                }
            }
        });
        fab_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom search replaces this screen instead of stacking on it, since this
                // activity finishes right after.
                startActivity(new Intent(SearchActivity.this, CustomSearchActivity.class));
                finish();
            }
        });
    }

    /**
     * Animates the view's rotation over 200 ms to 135 degrees when rotate is true, or back to 0,
     * and returns rotate unchanged.
     */
    public static boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(rotate ? 135f : 0f);
        return rotate;
    }

    /**
     * Puts the view in the start state that showIn animates from: gone, transparent and moved down
     * by its own height.
     */
    public static void init(final View view) {
        view.setVisibility(View.GONE);
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }

    /**
     * A ViewPropertyAnimator keeps its listener between animations, so setting this empty one
     * replaces the GONE-setting listener left by showOut, which would otherwise hide the view
     * again at the end of this fade-in.
     */
    public static void showIn(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate()
                .setDuration(200)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(1f)
                .start();
    }

    /**
     * Fades the view out while sliding it down by its height over 200 ms, and only when that ends
     * sets it GONE so it stops taking touches.
     */
    public static void showOut(final View v) {
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate()
                .setDuration(200)
                .translationY(v.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                }).alpha(0f)
                .start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still waiting out its pause, or on its way, ends with the screen.
        mHandler.removeCallbacksAndMessages(null);
        // Requests carry TAG, so this cancels every search still in flight before the queue's
        // dispatchers stop.
        mRequestQueue.cancelAll(TAG);
        mRequestQueue.stop();
    }


    private void dataJSON(String newText) {
        mQueryString = newText;
        // Each call drops the runnable from the previous keystroke, so only the last text within a
        // one-second gap reaches the network.
        mHandler.removeCallbacksAndMessages(null);
        // debounce: search only after typing pauses for a second
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textData = mQueryString;
                arrayList.clear();
                // The rows go with the list, and an earlier search still on its way is dropped.
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                mRequestQueue.cancelAll(TAG);
                // Shorter text, such as "ab", still clears the list and cancels older requests but
                // sends nothing; "abc" is the first length that searches.
                if (textData.length() >= 3) {
                    // The request below is sent whatever this returns; the call only decides
                    // whether to show the offline dialog.
                    checkInternetConnection(mQueryString);
                    pbar.setVisibility(View.VISIBLE);
                    try {
                        // Encoding makes the query safe inside the URL, for example "star wars"
                        // becomes "star+wars"; the fallback only swaps spaces for plus signs.
                        textData = URLEncoder.encode(textData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        textData = textData.replace(" ", "+");
                    }
                    String urlAll = "https://api.themoviedb.org/3/search/multi?api_key=YOUR_TMDB_API_KEY&language=en-US&query=" + textData + "&page=1&include_adult=false";

                    JsonObjectRequest makeRequest = new JsonObjectRequest(Request.Method.GET, urlAll, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = response.getJSONArray("results");
                                // A new list is built here, so the adapter created below does not
                                // share rows with the list the next debounce clears.
                                arrayList = new ArrayList<>();
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                        // A missing date reads as empty. getString throws on any
                                        // other missing key; the catch below then drops the whole
                                        // response and no adapter is set.
                                        jsonPart = jsonArray.getJSONObject(i);
                                        String mediatype = jsonPart.getString("media_type");
                                        DataModel model = new DataModel();
                                        if (mediatype.equals("tv")) {
                                            String reldate = jsonPart.optString("first_air_date");
                                            // The year is the part before the first dash, for
                                            // example "2008-01-20" gives "2008"; an empty date
                                            // gives an empty year and a title like "Name ()".
                                            String[] separated = reldate.split("-");
                                            String dateYear = separated[0];
                                            model.setId(jsonPart.getString("id"));
                                            model.setMedia_type(jsonPart.getString("media_type"));
                                            model.setOriginal_title(jsonPart.getString("original_name") + " (" + dateYear + ")");
                                            model.setRelease_date(jsonPart.optString("first_air_date"));
                                            model.setTitle(jsonPart.getString("name") + " (TV)");
                                            model.setVote_average(jsonPart.getString("vote_average"));
                                            model.setVote_count(jsonPart.getString("vote_count"));
                                            model.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));
                                        } else if (mediatype.equals("movie")) {
                                            String reldate = jsonPart.optString("release_date");
                                            String[] separated = reldate.split("-");
                                            String dateYear = separated[0];
                                            model.setId(jsonPart.getString("id"));
                                            model.setMedia_type(jsonPart.getString("media_type"));
                                            model.setOriginal_title(jsonPart.getString("original_title") + " (" + dateYear + ")");
                                            model.setRelease_date(jsonPart.optString("release_date"));
                                            model.setTitle(jsonPart.getString("title") + " (Movie)");
                                            model.setVote_average(jsonPart.getString("vote_average"));
                                            model.setVote_count(jsonPart.getString("vote_count"));
                                            model.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));
                                        } else if (mediatype.equals("person")) {
                                            // People have only poster, title, type and id set;
                                            // their other row fields stay as DataModel leaves
                                            // them.
                                            model.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("profile_path"));
                                            model.setTitle(jsonPart.getString("name") + " (person)");
                                            model.setMedia_type(jsonPart.getString("media_type"));
                                            model.setId(jsonPart.getString("id"));
                                        }

                                        // A result whose media_type matches none of the three
                                        // cases is still added, as a model with no fields set.
                                        arrayList.add(model);
                                    }
                                } else {
                                    // An empty result shows a blocking dialog; the code below
                                    // still installs an adapter with the empty list, so old rows
                                    // disappear.
                                    try {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchActivity.this);

                                        // set title
                                        alertDialogBuilder.setTitle("Oops!");

                                        // set dialog message
                                        alertDialogBuilder
                                                .setMessage("No Data Found")
                                                .setCancelable(false)
                                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();

                                    } catch (Exception ex) {
                                    }
                                }
                                // Old recycled rows are discarded before the new adapter is
                                // attached, so each search binds freshly inflated rows.
                                recycler_items.getRecycledViewPool().clear();
                                listAdapter = new ListAdapter(SearchActivity.this, arrayList);
                                recycler_items.setAdapter(listAdapter);
                                pbar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                pbar.setVisibility(View.INVISIBLE);
                                Toast.makeText(SearchActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        }


                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures only hide the loader and show a toast; the
                            // list keeps whatever the debounce left, which is empty.
                            pbar.setVisibility(View.INVISIBLE);
                            Toast.makeText(SearchActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    });
                    // send the request
                    makeRequest.setTag(TAG);
                    mRequestQueue.add(makeRequest);
                }
            }

        }, 1000);
    }

    /**
     * Shows a list of DataModel rows; it keeps its own reference to the list it was given, so each
     * search needs a new adapter.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {
        Context context;
        ArrayList<DataModel> arrayList;

        public ListAdapter(Context context, ArrayList<DataModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.list_row, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final DataModel dataModel = arrayList.get(position);
            holder.title.setText(dataModel.getTitle());
            holder.original_title.setText(dataModel.getOriginal_title());
            holder.vote_average.setText(dataModel.getVote_average());
            holder.vote_count.setText(dataModel.getVote_count());

            // Glide shows the default drawable until the poster loads; person rows use their
            // profile image through the same field.
            Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(holder.poster_path);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's media_type picks the detail screen and the extra key; a type other
                    // than the three listed does nothing on tap.
                    if (dataModel.media_type.equals("tv")) {
                        Intent intent = new Intent(context, TvshowDetailsActivity.class);
                        intent.putExtra("tvshow_id", String.valueOf(dataModel.id));
                        // The start comes from the adapter's context, and this flag also allows
                        // that context not to be an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (dataModel.media_type.equals("movie")) {
                        Intent intent = new Intent(context, MovieDetailsActivity.class);
                        intent.putExtra("movie_id", String.valueOf(dataModel.id));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (dataModel.media_type.equals("person")) {
                        Intent intent = new Intent(context, PersonDetailsActivity.class);
                        intent.putExtra("person_id", dataModel.id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title, original_title, vote_average, vote_count;
            ImageView poster_path;

            public MyViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                original_title = itemView.findViewById(R.id.originalTitle);
                vote_average = itemView.findViewById(R.id.voteAverage);
                vote_count = itemView.findViewById(R.id.voteCount);
                poster_path = itemView.findViewById(R.id.list_image);

            }

        }
    }

    /**
     * Tag shared by log lines and by Volley requests, so cancelAll can target this screen's
     * searches.
     */
    String TAG = SearchActivity.class.getSimpleName() + "-->";
    /**
     * Created while the activity is being built on the main thread, so the delayed search runs on
     * that thread and can touch views directly.
     */
    Handler mHandler = new Handler();

    private boolean checkInternetConnection(final String mQuerySearch) {
        try {
            // get Connectivity Manager object to check connection
            ConnectivityManager connection = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any mobile or Wi-Fi network that is connected or connecting counts as online and
            // returns true.
            if (connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING || connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING || connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;

            } else if (connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED || connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

                // Offline, this blocking dialog appears; pressing OK runs the check again, which
                // shows the dialog anew while still offline.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("Error");

                // set dialog message
                alertDialogBuilder
                        .setMessage("No Network Connection")
                        .setCancelable(false)
                        .setIcon(R.drawable.wifi)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // check the connection again
                                checkInternetConnection(mQuerySearch);
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
        } catch (Exception e) {
            // Any exception during the check counts as offline but shows no dialog.
            return false;
        }

        return false;
    }
}
