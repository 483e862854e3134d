/*
 * Shows TMDB's top-rated movies as a scrolling list with one native ad row, and pulls in more
 * pages as the user scrolls to the end. onCreateView sets up the list, the scroll listener and a
 * Volley queue, then loaddata() parses page 1 into DataModel items and gives them to a new
 * ListAdapter. Later scrolls call loaddata(int) for pages 2 to 6, one request at a time, each
 * appending to the list the adapter already holds. The adapter claims position 5 for an ad by
 * inserting an empty item there, and a tap on a movie opens its details and finishes the host
 * activity.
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

public class Tab_movie_toprated extends Fragment {
    RecyclerView recyclerView;
    View v;

    JSONObject jsonPart;

    private RequestQueue mRequestQueue;

    /**
     * The same object as the adapter's list once loaddata() has run; it is swapped for a new list
     * there, and pages 2 and up plus the ad placeholder are added to it.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();

    ListAdapter listAdapter;

    ProgressBar pbar;

    /**
     * The page number most recently requested; page 1 comes from loaddata(), so this starts at 1.
     */
    int count=1;

    /**
     * Counts the ad placeholders added to the list; it never exceeds 1, which keeps repeated binds
     * of position 5 from adding more.
     */
    int countdata=0;
    /**
     * True from a further page's request until its answer, so no other page is asked for meanwhile.
     */
    boolean loading;

    private LinearLayout adViewL;

    String TAG = Tab_movie_toprated.class.getSimpleName()+"-->";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Volley answers on the main thread after this method returns, so the list is empty until
        // page 1 has been parsed.
        v = inflater.inflate(R.layout.tab_movie_toprated, container, false);

        recyclerView = v.findViewById(R.id.recycleview_tab_movie_toprated);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRequestQueue = Volley.newRequestQueue(getContext());

        pbar = v.findViewById(R.id.prograssbar_tab_movie_toprated);

        // The listener only acts on scroll events, so adding it before the first request makes no
        // difference; it needs the adapter from page 1 before rows can be seen.
        initScrollListener();

        loaddata();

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

                // Safe to cast because onCreateView sets a LinearLayoutManager.
                LinearLayoutManager mlayoutmanager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // With count starting at 1 and incremented before each request, pages 2
                // through 6 are fetched in turn (a failed one again on the next scroll). After
                // page 6, the condition fails for good.
                if (count <= 5 && !loading) {
                    // The next page is asked for only when the last list item is fully on screen;
                    // e.g. 21 items (20 movies and the ad placeholder) need position 20 completely
                    // visible.
                    if (mlayoutmanager != null && mlayoutmanager.findLastCompletelyVisibleItemPosition() == arrayList.size() - 1) {

                        // Raised before the network call so the stream of scroll events during it
                        // cannot start duplicate requests.
                        loading = true;
                        ++count;

                        loaddata(count);
                    }

                }

            }
        });
    }

    /**
     * Renders movie rows and the one ad row from the list it shares with the fragment; since the
     * ad takes an actual list slot, each position is also its list index.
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
            // View type 1 uses the native ad template; all other positions use list_row.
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

                // A movie row shows the model's strings unchanged, with ic_default in the image
                // until Glide loads the poster.
                DataModel dataModel = arrayList.get(position);

                MyViewHolder myViewHolder = (MyViewHolder) holder;

                myViewHolder.title.setText(dataModel.getTitle());
                myViewHolder.original_title.setText(dataModel.getOriginal_title());

                myViewHolder.vote_average.setText(dataModel.getVote_average());
                myViewHolder.vote_count.setText(dataModel.getVote_count());

                Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(myViewHolder.poster_path);

                // The casts require the context to be a MovieListActivity, otherwise
                // ClassCastException; the movie's id is passed as a string extra named "movie_id",
                // then showinterstitial() is called and the list activity finished.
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
                // Only on the first bind of position 5 is an empty DataModel put at index 5, which
                // moves that movie and the rest one step down; e.g. 20 movies become 21 items, and
                // the sixth movie now sits at position 6.
                if(countdata<1) {
                    DataModel dataModel = new DataModel();
                    arrayList.add(position, dataModel);
                    countdata++;
                    // The list grew while the rows were being laid out, so the adapter is told once
                    // that is done.
                    recyclerView.post(this::notifyDataSetChanged);
                }


                // Each time the ad row is bound a new AdMostView is loaded for the
                // Global.MOVIELIST_TOPRATED zone, with its result delivered to the listener.
                final AdViewHolder adHolder = (AdViewHolder) holder;

                new AdMostView((Activity)context,Global.MOVIELIST_TOPRATED, new AdMostViewListener() {
                    @Override
                    public void onReady(String network, int ecpm, View view) {

                        Log.i(TAG, "onReady : " + network);
                        LinearLayout adcontainer = adHolder.facebook_native_ad;

                        // Empties the container of any ad left from a previous bind of this
                        // recycled holder.
                        adcontainer.removeAllViews();

                        // Because a View may have just one parent, the ad view is removed from its
                        // old one first; adding it otherwise throws IllegalStateException.
                        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup) view.getParent();
                            parent.removeAllViews();
                        }

                        adcontainer.addView(view);
                    }

                    @Override
                    public void onFail(int statusCode) {

                        // On failure the status is logged and nothing else changes in the row.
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
     * Requests page 1 and, from its answer, builds a new list and a new adapter, so the list
     * restarts from that page.
     */
    public void loaddata(){
        try {
            String url = "https://api.themoviedb.org/3/movie/top_rated?api_key=YOUR_TMDB_API_KEY&language=en-US&page=1";

            // The logged text stops at '?', keeping the query string out of the log.
            Log.i("url-->", url.substring(0, url.indexOf('?')));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // A missing "results" key throws JSONException and goes to the
                                // catch below.
                                JSONArray jsonArray = response.getJSONArray("results");

                                arrayList=new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel dataModel = new DataModel();

                                    // The date's first part is the year; e.g. "1994-09-23" gives
                                    // "1994", so the original title reads "Name (1994)".
                                    String[] releaseYear = jsonPart.getString("release_date").split("-");

                                    // getString gives numeric values back as text, so id and both
                                    // vote fields are kept as strings; e.g. a vote_count of 1200
                                    // is stored as "1200".
                                    dataModel.setId(jsonPart.getString("id"));

                                    dataModel.setOriginal_title(jsonPart.getString("original_title") + " (" + releaseYear[0] + ")");
                                    dataModel.setRelease_date(jsonPart.getString("release_date"));
                                    dataModel.setTitle(jsonPart.getString("title"));

                                    dataModel.setVote_average(jsonPart.getString("vote_average"));
                                    dataModel.setVote_count(jsonPart.getString("vote_count"));

                                    // The relative poster_path is joined to the w300 image base,
                                    // so each poster is loaded at that size.
                                    String poster_path = "https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path");
                                    dataModel.setPoster_path(poster_path);

                                    arrayList.add(dataModel);
                                }

                                // The progress bar goes away once the page parses, or below on an error.
                                listAdapter = new ListAdapter(getContext(),arrayList);
                                recyclerView.setAdapter(listAdapter);
                                pbar.setVisibility(View.INVISIBLE);


                            } catch (JSONException e) {
                                // Bad JSON is treated like a network error: the spinner is hidden
                                // and the load_failed toast appears.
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
     * Requests page c and adds its movies to the end of the shared list, after the ad placeholder
     * if present; parsing matches loaddata(), but the existing adapter is kept and only notified.
     */
    public void loaddata(int c){
        try {
            String url = "https://api.themoviedb.org/3/movie/top_rated?api_key=YOUR_TMDB_API_KEY&language=en-US&page=" + c;

            Log.i("url-->", url.substring(0, url.indexOf('?')) + " page=" + c);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Reset before parsing, so a page that can't be parsed doesn't stop
                            // the next scroll from asking for another.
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
                                // Redraws every row; the appended items start at the previous
                                // size, e.g. index 21 when the list held 20 movies and the
                                // placeholder.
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
