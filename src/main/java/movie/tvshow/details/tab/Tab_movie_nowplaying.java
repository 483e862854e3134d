/*
 * Shows a paged list of movies now in cinemas from the TMDB API in a RecyclerView, with one ad
 * row. onCreateView queues a request for page 1, and its answer builds the list and the adapter.
 * Later pages are appended to that same list as the user scrolls to the end. The fragment and
 * ListAdapter share one ArrayList, so the ad placeholder the adapter inserts and the appended
 * pages are both seen by the scroll check. Paging relies on listAdapter, which exists only after
 * page 1 has loaded. Tapping a movie opens its details and closes the host activity.
 */
package movie.tvshow.details.tab;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import movie.tvshow.details.Global;
import movie.tvshow.details.MovieDetailsActivity;
import movie.tvshow.details.MovieListActivity;
import movie.tvshow.details.R;
import movie.tvshow.details.datamodel.DataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_movie_nowplaying extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    /**
     * Scratch holder for the result object being parsed; both loaders overwrite it on each loop
     * pass.
     */
    JSONObject jsonPart;
    /**
     * Page 1's answer replaces this with a new list that is also handed to the adapter, so later
     * appends and the adapter's placeholder insert all act on one object.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    /**
     * Built per view in onCreateView and stopped in onDestroyView; every request of this fragment
     * goes through it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Null until page 1 arrives; loaddata(int) calls notifyDataSetChanged on it.
     */
    ListAdapter listAdapter;
    ProgressBar pbar;
    private LinearLayout adViewL;
    /**
     * Number of the last page asked for; starts at 1 for the first load, rises before each further
     * request and falls back by one on a network error.
     */
    int count = 1;
    /**
     * How many ad placeholders the adapter has inserted; the adapter keeps it at most one.
     */
    int countdata = 0;
    /**
     * True from a further page's request until its answer, so no other page is asked for meanwhile.
     */
    boolean loading;

    String TAG = Tab_movie_nowplaying.class.getSimpleName() + "-->";


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_movie_nowplaying, container, false);

        recyclerView = rootView.findViewById(R.id.recycleview_tab_movie_nowplaying);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The queue must exist before loaddata() below adds its request to it.
        mRequestQueue = Volley.newRequestQueue(this.getContext());

        pbar = rootView.findViewById(R.id.prograssbar_tab_movie_nowplaying);

        loaddata();

        // The listener is attached right away, but rows appear only once page 1's answer sets the
        // adapter.
        initScrollListener();

        return rootView;
    }

    /**
     * Triggers paging from scroll events. Example: count is 1, the user reaches the last row,
     * count becomes 2 and page 2 is requested; this repeats until count reaches 6.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Load the next page once the last item is fully visible, up to page 6
                if (count <= 5 && !loading) {
                    // size() counts the ad placeholder too, because the adapter holds this same
                    // list, so size() - 1 is the adapter's last position.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == arrayList.size() - 1) {
                        // Set before the request goes out; both the success and the error handler
                        // of loaddata(int) clear it.
                        loading = true;
                        count++;
                        loaddata(count);
                    }
                }
            }
        });

    }


    /**
     * Has two row kinds: type 1, the ad slot, only at position 5, and type 0, a movie row,
     * everywhere else.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<DataModel> arrayList;
        Context context;

        public ListAdapter(Context context, ArrayList<DataModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemview;
            // viewType comes from getItemViewType, so only position 5 gets the ad layout.
            if (viewType == 1) {
                itemview = LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_template, parent, false);
                return new AdViewHolder(itemview);
            } else {
                itemview = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
                return new MyViewHolder(itemview);
            }
        }

        /**
         * Caches the text and image views of one movie row so binding does not search the layout
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView title, original_title, vote_average, vote_count;
            ImageView poster_path;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                original_title = itemView.findViewById(R.id.originalTitle);
                vote_average = itemView.findViewById(R.id.voteAverage);
                vote_count = itemView.findViewById(R.id.voteCount);
                poster_path = itemView.findViewById(R.id.list_image);
            }
        }

        /**
         * Keeps the container that the loaded ad view is placed into.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            LinearLayout facebook_native_ad;

            public AdViewHolder(@NonNull View itemView) {
                super(itemView);
                facebook_native_ad = itemView.findViewById(R.id.facebook_native_ad);
            }
        }


        /**
         * Movie rows get their texts, poster and click handler. The ad slot first inserts an empty
         * DataModel at its own position, so no movie is lost under it. Example: with 20 movies,
         * binding position 5 grows the list to 21, and the movie that was at index 5 moves to 6.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                final DataModel dataModel = arrayList.get(position);
                final MyViewHolder myViewHolder = (MyViewHolder) holder;

                myViewHolder.title.setText(dataModel.getTitle());
                myViewHolder.original_title.setText(dataModel.getOriginal_title());
                myViewHolder.vote_average.setText(dataModel.getVote_average());
                myViewHolder.vote_count.setText(dataModel.getVote_count());

                // The placeholder drawable shows until Glide has loaded the poster URL built in
                // the loaders.
                Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(myViewHolder.poster_path);

                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MovieDetailsActivity.class);
                        // The id is passed as text under "movie_id", the key the details screen
                        // reads it from.
                        intent.putExtra("movie_id", String.valueOf(dataModel.id));
                        // After the details screen starts, the interstitial is shown and the list
                        // activity finished; both casts throw ClassCastException if the host is
                        // not a MovieListActivity.
                        startActivity(intent);

                        ((MovieListActivity) context).showinterstitial();
                        ((MovieListActivity) context).finish();
                    }
                });
            } else {
                // Insert a placeholder item once so the ad slot does not hide a movie
                if (countdata < 1) {
                    DataModel dataModel = new DataModel();
                    arrayList.add(position, dataModel);
                    countdata++;
                    // The list grew while the rows were being laid out, so the adapter is told once
                    // that is done.
                    recyclerView.post(this::notifyDataSetChanged);
                }
                // A new AdMostView is created and loaded each time this slot is bound, so
                // rebinding the row asks for a fresh ad.
                AdViewHolder adHolder = (AdViewHolder) holder;

                // Admost ad

                new AdMostView((Activity) context, Global.MOVIELIST_NOWPLAYING, new AdMostViewListener() {
                    @Override
                    public void onClick(String s) {

                    }

                    // Runs when an ad is available; the container is emptied first so rebinding
                    // never stacks two ads in it.
                    @Override
                    public void onReady(String network, int ecpm, View view) {
                        Log.i(TAG, "onReady : " + network);
                        LinearLayout facebook_native_ad = adHolder.facebook_native_ad;
                        facebook_native_ad.removeAllViews();
                        // A View can have only one parent, and addView throws if it still has one,
                        // so the view is detached from any earlier container first.
                        if (view.getParent() != null && view.getParent() instanceof ViewGroup)
                            ((ViewGroup) view.getParent()).removeAllViews();
                        facebook_native_ad.addView(view);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // A failed ad is only logged; the slot stays an empty row.
                        Log.i(TAG, "loadbanner1 fail : " + errorCode);
                    }
                }, null).load();
            }

        }

        /**
         * The ad position is fixed, so a list with fewer than six items never shows the ad row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 5) {
                return 1;
            }
            return 0;
        }


        @Override
        public int getItemCount() {
            // Includes the ad placeholder once it has been inserted.
            return arrayList.size();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue was made with this view: its requests and threads end with it.
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches page 1, builds a fresh list, wraps it in a new adapter and sets that on the
     * RecyclerView. Network and JSON errors hide the spinner and show a toast. Exceptions thrown
     * while building or queueing the request are caught and ignored by the outer catch.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void loaddata() {
        try {
            String url = "https://api.themoviedb.org/3/movie/now_playing?api_key=YOUR_TMDB_API_KEY&language=en-US&page=1";
            Log.i("--> Now Playing url", url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("results");
                        // A new list replaces the field here, and the adapter below receives it,
                        // which ties the fragment and adapter to one list.
                        arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonPart = jsonArray.getJSONObject(i);

                            DataModel dataModel = new DataModel();
                            String date1 = jsonPart.getString("release_date");
                            // Only the part before the first hyphen, the year, is kept and
                            // appended to the original title in parentheses.
                            String[] strdate = date1.split("-");
                            String date = strdate[0];
                            // Android's org.json getString turns numeric values such as id,
                            // vote_average and vote_count into text.
                            dataModel.setId(jsonPart.getString("id"));
                            dataModel.setOriginal_title(jsonPart.getString("original_title") + " (" + date + ")");
                            dataModel.setRelease_date(jsonPart.getString("release_date"));
                            dataModel.setTitle(jsonPart.getString("title"));
                            dataModel.setVote_average(jsonPart.getString("vote_average"));
                            dataModel.setVote_count(jsonPart.getString("vote_count"));
                            // The poster value is a path, so the image base URL for a 300-pixel
                            // width is put in front of it.
                            dataModel.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));

                            arrayList.add(dataModel);
                        }
                        // The fragment's context becomes the adapter's context, which the adapter
                        // later casts to Activity and MovieListActivity.
                        listAdapter = new ListAdapter(getContext(), arrayList);
                        recyclerView.setAdapter(listAdapter);

                        // The spinner is hidden once the page is shown, or below on a network or JSON
                        // error.
                        pbar.setVisibility(View.INVISIBLE);

                    } catch (JSONException e) {
                        pbar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pbar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            });
            // Volley delivers both callbacks on the main thread, so they can touch views directly.
            mRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches one further page and appends its movies to the shared list. The parameter shadows
     * the field, which is why the error handler names the field through the outer instance. It
     * relies on listAdapter set by page 1's load.
     */
    public void loaddata(int count) {
        try {
            String url = "https://api.themoviedb.org/3/movie/now_playing?api_key=YOUR_TMDB_API_KEY&language=en-US&page=" + count;
            Log.i("--> url", url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(JSONObject response) {
// Cleared before parsing, so a JSON error still lets the next scroll ask for another page.
loading = false;

                    try {
                        JSONArray jsonArray = response.getJSONArray("results");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonPart = jsonArray.getJSONObject(i);

                            DataModel dataModel = new DataModel();
                            String date1 = jsonPart.getString("release_date");
                            String[] strdate = date1.split("-");
                            String date = strdate[0];
                            dataModel.setId(jsonPart.getString("id"));
                            dataModel.setOriginal_title(jsonPart.getString("original_title") + " (" + date + ")");
                            dataModel.setRelease_date(jsonPart.getString("release_date"));
                            dataModel.setTitle(jsonPart.getString("title"));
                            dataModel.setVote_average(jsonPart.getString("vote_average"));
                            dataModel.setVote_count(jsonPart.getString("vote_count"));
                            dataModel.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));

                            // Appended to the list the adapter already holds, after any
                            // placeholder, so existing positions keep their items.
                            arrayList.add(dataModel);
                        }
                        // Redraws the whole list, since the new rows were added at the end of the
                        // adapter's own list.
                        listAdapter.notifyDataSetChanged();
                        pbar.setVisibility(View.INVISIBLE);

                    } catch (JSONException e) {
                        // On a JSON error count stays raised, so this page is not asked for again;
                        // the next scroll moves on to the following page.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Asked again on the next scroll to the end.
                    Tab_movie_nowplaying.this.count--;
                    loading = false;
                    error.printStackTrace();
                }
            });
            mRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

}
