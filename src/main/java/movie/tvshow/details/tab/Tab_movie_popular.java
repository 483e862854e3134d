/*
 * Shows TMDB's popular movies as a scrolling list with one native ad row, and loads further pages
 * as the user reaches the end. onCreateView builds the list and a Volley queue, then loaddata()
 * fetches page 1, parses it into DataModel items and installs a new ListAdapter over that list.
 * The scroll listener then calls loaddata(int) for pages 2 to 6, one at a time while loading is
 * false, and each answer appends to the same list the adapter holds. The adapter turns position 5
 * into an ad row by inserting a blank item there, and tapping a movie opens its details and closes
 * the host activity.
 */
package movie.tvshow.details.tab;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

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

public class Tab_movie_popular extends Fragment {
    RecyclerView recyclerView;
    View v;

    JSONObject jsonPart;

    private RequestQueue mRequestQueue;

    /**
     * Shared with ListAdapter once page 1 arrives: loaddata() replaces it and hands the new list
     * to the adapter, so later pages and the ad placeholder all land in this one list.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();

    ListAdapter listAdapter;

    ProgressBar pbar;

    /**
     * Number of the last page asked for; page 1 is fetched outside the scroll path, so it starts
     * at 1.
     */
    int count=1;

    /**
     * How many ad placeholders have been put into the list; held at 0 or 1, so binding position 5
     * again never inserts a second one.
     */
    int countdata=0;
    /**
     * True from a further page's request until its answer, so no other page is asked for meanwhile.
     */
    boolean loading;

    private LinearLayout adViewL;

    String TAG = Tab_movie_popular.class.getSimpleName()+"-->";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout manager is set before loaddata() is called; the first request is only queued
        // here, and Volley delivers its answer later on the main thread.
        v = inflater.inflate(R.layout.tab_movie_popular, container, false);

        recyclerView = v.findViewById(R.id.recycleview_tab_movie_popular);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRequestQueue = Volley.newRequestQueue(getContext());

        pbar = v.findViewById(R.id.prograssbar_tab_movie_popular);

        loaddata();

        initScrollListener();
        return v;
    }



    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because onCreateView installs a LinearLayoutManager.
                LinearLayoutManager mlayoutmanager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Starting at 1 and raised before each request, count makes scrolling fetch pages
                // 2 to 6; once it reaches 6 no page is asked for again, and while loading is set
                // no second request starts.
                if (count <= 5 && !loading) {
                    // Fires when the last row is fully visible; e.g. with 21 rows (20 movies plus
                    // the ad placeholder) it fires once position 20 is completely shown.
                    if (mlayoutmanager != null && mlayoutmanager.findLastCompletelyVisibleItemPosition() == arrayList.size() - 1) {

                        // Set before the request goes out, because more scroll events arrive
                        // during the network call and would otherwise each start one.
                        loading = true;
                        ++count;

                        loaddata(count);
                    }

                }

            }
        });
    }

    /**
     * Binds the shared list to two row kinds, movie rows and the single ad row; because the ad
     * occupies a real slot in the list, adapter positions equal list indexes.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<DataModel> arrayList;



        public ListAdapter(Context context, ArrayList<DataModel> arrayList) {

            this.context = context;
            this.arrayList = arrayList;
        }

        // Position 5 is reserved for a native ad
        @Override
        public int getItemViewType(int position) {
            if(position==5) return 1;
            else return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewtype) {
            // Type 1 gets the native ad template; every other position gets a list_row.
            if (viewtype == 1) {

                View v = LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_template,parent,false);
                return new AdViewHolder(v);
            }
            else {

                View v = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
                return new MyViewHolder(v);
            }

        }



        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (getItemViewType(position)==0) {

                // Movie rows copy the model's text fields as they are, and Glide shows the
                // ic_default drawable until the poster arrives.
                DataModel dataModel = arrayList.get(position);

                MyViewHolder myViewHolder = (MyViewHolder) holder;

                myViewHolder.title.setText(dataModel.getTitle());
                myViewHolder.original_title.setText(dataModel.getOriginal_title());

                myViewHolder.vote_average.setText(dataModel.getVote_average());
                myViewHolder.vote_count.setText(dataModel.getVote_count());

                Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(myViewHolder.poster_path);

                // The context must be a MovieListActivity or the casts below throw
                // ClassCastException; the details screen gets the id as a string under "movie_id",
                // and the list activity is finished after its showinterstitial() call.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent(context, MovieDetailsActivity.class);
                        intent.putExtra("movie_id", String.valueOf(dataModel.id));
                        startActivity(intent);
                        ((MovieListActivity) context).showinterstitial();
                        ((MovieListActivity)context).finish();
                    }
                });


            }
            else {
                // The first bind of position 5 inserts a blank DataModel at index 5, pushing that
                // movie and all later ones down by one; e.g. after page 1's 20 movies the list
                // holds 21 items and the movie formerly at 5 shows at 6.
                if(countdata<1) {
                    DataModel dataModel = new DataModel();
                    arrayList.add(position, dataModel);
                    countdata++;
                    // The list grew while the rows were being laid out, so the adapter is told once
                    // that is done.
                    recyclerView.post(this::notifyDataSetChanged);
                }


                    // Every bind of the ad row starts a new AdMostView load for the zone in
                    // Global.MOVIELIST_POPULAR; the result comes back through the listener below.
                    final AdViewHolder adHolder = (AdViewHolder) holder;

                    new AdMostView((Activity)context,Global.MOVIELIST_POPULAR, new AdMostViewListener() {
                        @Override
                        public void onReady(String network, int ecpm, View view) {

                            Log.i(TAG, "onReady : " + network);
                            LinearLayout adcontainer = adHolder.facebook_native_ad;

                            // Clears whatever an earlier bind of this recycled holder put into the
                            // container.
                            adcontainer.removeAllViews();

                            // A View can have only one parent, so the ad view is first detached
                            // from any earlier one; addView would otherwise throw
                            // IllegalStateException.
                            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                                ViewGroup parent = (ViewGroup) view.getParent();
                                parent.removeAllViews();
                            }

                            adcontainer.addView(view);
                        }

                        @Override
                        public void onFail(int statusCode) {

                            // A failed ad load is only logged, and the container is left as it
                            // was.
                            Log.i(TAG, "loadbanner1 fail : " + statusCode);
                        }

                        @Override
                        public void onClick(String s) {

                        }
                    }, null).load();










            }


        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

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

        public class AdViewHolder extends RecyclerView.ViewHolder {

            LinearLayout facebook_native_ad;

            public AdViewHolder(View view) {
                super(view);
                facebook_native_ad = view.findViewById(R.id.facebook_native_ad);

            }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches page 1 and rebuilds both the list and the adapter from it, so the list starts over
     * from this page's items.
     */
    public void loaddata(){
        try {
            String url = "https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY&language=en-US&page=1";

            // Only the part before '?' is logged, so the query string stays out of the log.
            Log.i("url-->", url.substring(0, url.indexOf('?')));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // getJSONArray throws JSONException when "results" is missing,
                                // which lands in the catch below.
                                JSONArray jsonArray = response.getJSONArray("results");

                                arrayList=new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel dataModel = new DataModel();

                                    // e.g. "2019-07-24" splits into {"2019", "07", "24"}, so the
                                    // original title is shown as "Name (2019)".
                                    String[] releaseYear = jsonPart.getString("release_date").split("-");

                                    // getString returns numbers as their text, so the id and the
                                    // vote fields are stored as strings; e.g. a vote_average of
                                    // 7.5 becomes "7.5".
                                    dataModel.setId(jsonPart.getString("id"));

                                    dataModel.setOriginal_title(jsonPart.getString("original_title") + " (" + releaseYear[0] + ")");
                                    dataModel.setRelease_date(jsonPart.getString("release_date"));
                                    dataModel.setTitle(jsonPart.getString("title"));

                                    dataModel.setVote_average(jsonPart.getString("vote_average"));
                                    dataModel.setVote_count(jsonPart.getString("vote_count"));

                                    // poster_path is a relative path joined to the w300 image
                                    // base, so each row loads the poster at that size.
                                    String poster_path = "https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path");
                                    dataModel.setPoster_path(poster_path);

                                    arrayList.add(dataModel);
                                }

                                // A fresh adapter over the new list; loaddata(int) only notifies
                                // listAdapter, so it relies on the assignment made here.
                                listAdapter = new ListAdapter(getContext(),arrayList);
                                recyclerView.setAdapter(listAdapter);
                                // The progress bar is hidden once the page is shown, or below on
                                // a network or JSON error.
                                pbar.setVisibility(View.INVISIBLE);


                            } catch (JSONException e) {
                                // A parse failure ends the same way as a network failure: the
                                // spinner is hidden and a load_failed toast is shown.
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
            mRequestQueue.add(jsonObjectRequest);
        }catch (Exception e) {

        }
    }

    /**
     * Fetches page c and appends its movies to the end of the shared list, after the ad
     * placeholder if it is already in place; it parses exactly like loaddata() but keeps the
     * adapter and only notifies it.
     */
    public void loaddata(int c){
        try {
            String url = "https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY&language=en-US&page=" + c;

            Log.i("url-->", url.substring(0, url.indexOf('?')) + " page=" + c);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a page that fails to parse still lets the
                            // next scroll request another one.
                            loading = false;
                            try {

                                JSONArray jsonArray = response.getJSONArray("results");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel dataModel = new DataModel();

                                    String[] releaseYear = jsonPart.getString("release_date").split("-");

                                    dataModel.setId(jsonPart.getString("id"));

                                    dataModel.setOriginal_title(jsonPart.getString("original_title") + " (" + releaseYear[0] + ")");
                                    dataModel.setRelease_date(jsonPart.getString("release_date"));
                                    dataModel.setTitle(jsonPart.getString("title"));

                                    dataModel.setVote_average(jsonPart.getString("vote_average"));
                                    dataModel.setVote_count(jsonPart.getString("vote_count"));

                                    String poster_path = "https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path");
                                    dataModel.setPoster_path(poster_path);

                                    arrayList.add(dataModel);
                                }

                                // A full refresh; the new rows begin at the list's old size, e.g.
                                // index 21 after a page 1 of 20 movies plus the placeholder.
                                listAdapter.notifyDataSetChanged();

                                pbar.setVisibility(View.INVISIBLE);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Asked again on the next scroll to the end.
                    count--;
                    loading = false;
                    error.printStackTrace();
                }
            });
            mRequestQueue.add(jsonObjectRequest);
        }catch (Exception e) {

        }
    }


}
