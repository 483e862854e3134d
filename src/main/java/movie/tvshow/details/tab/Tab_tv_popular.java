/*
 * Shows a scrolling list of TV shows read page by page from the remote API's popular list, with
 * one ad row among them. onCreateView creates the views and a request queue, then loaddata()
 * fetches page 1, fills a fresh list and gives that list to a new ListAdapter. A scroll listener
 * then calls loaddata(int) for pages 2 to 6, which append to that same list object and refresh the
 * adapter. The adapter binds show rows, makes position 5 an ad slot by inserting an empty model
 * once, and opens the details screen on a tap. Volley delivers answers on the main thread, so the
 * callbacks change views directly.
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
import movie.tvshow.details.R;
import movie.tvshow.details.TvshowDetailsActivity;
import movie.tvshow.details.TvshowListActivity;
import movie.tvshow.details.datamodel.DataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_tv_popular extends Fragment {
    /**
     * Put into every request URL as the api_key query value, and swapped for "***" wherever a URL
     * is logged.
     */
    private static final String API_KEY = "YOUR_TMDB_API_KEY";

    RecyclerView recyclerView;
    View v;
    /**
     * Backing list shared with the adapter: loaddata() swaps in a new list and passes that object
     * on, later pages append to it, so the adapter and the scroll check see one size.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    ProgressBar pbar;
    /**
     * Number of the last page requested; it starts at 1 for the first request and is raised before
     * each further one, which stops once it is above 5.
     */
    int count = 1;
    /**
     * Holds the result object being read; each loop pass overwrites it.
     */
    JSONObject jsonPart;
    ListAdapter listAdapter;
    private RequestQueue mRequestQueue;
    /**
     * Counts ad placeholders put into the list; binding checks it is below 1, so at most one empty
     * model is inserted per fragment instance.
     */
    int countdata = 0;
    /**
     * True from a further page's request until its answer, so no other page is asked for meanwhile.
     */
    boolean loading;
    private LinearLayout adViewL;
    String TAG = Tab_tv_popular.class.getSimpleName() + "-->";

    /**
     * Inflates the layout, sets a vertical LinearLayoutManager, creates the request queue before
     * any load is issued, attaches the scroll listener and asks for page 1; the progress bar stays
     * visible until the first answer or failure hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.tab_tv_popular, container, false);
        recyclerView = v.findViewById(R.id.recycleview_tab_tv_popular);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRequestQueue = Volley.newRequestQueue(getContext());
        pbar = v.findViewById(R.id.prograssbar_tab_tv_popular);
        initScrollListener();
        loaddata();


        return v;
    }

    //load more
    private void initScrollListener() {
        // Asks for the next page once the final entry is fully visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Runs on each scroll step, and also with dx and dy of 0 after a layout changes the
            // visible range, so the checks below are what hold back repeated requests.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Page cap and flag together: with count at 5 the check passes, count becomes 6
                // and page 6 is requested; after that no further page is asked for. loading stays
                // true until that page's answer or error clears it.
                if (count <= 5 && !loading) {
                    // Fires only when the last fully visible position equals the final index; e.g.
                    // with 21 entries, 20 shows plus the ad placeholder, it fires at position 20.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == arrayList.size() - 1) {
                        //bottom of list!
                        loading = true;
                        // Raised before the call so the requested page is the next one; the error
                        // listener lowers it again.
                        count++;
                        loaddata(count);
                    }
                }
            }
        });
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
     * Requests page 1 and, on success, builds a brand-new list and a new ListAdapter from it; a
     * failed request or a parse error hides the progress bar and shows the load_failed toast.
     * Later pages refresh the adapter created here.
     */
    public void loaddata() {
        try {
            String url = "https://api.themoviedb.org/3/tv/popular?api_key=" + API_KEY + "&language=en-US&page=" + 1;
            // The key is masked so the logged URL does not carry it.
            Log.i("url-->", url.replace(API_KEY, "***"));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("results");
                                // The field gets a new list, so earlier entries are dropped; the
                                // adapter created below receives this object.
                                arrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel dataModel = new DataModel();

                                    // Takes the part before the first '-' of first_air_date, so a
                                    // year-month-day value yields its year and the original name
                                    // shows as "original_name (year)".
                                    String firstAirYear = jsonPart.getString("first_air_date").split("-")[0];


                                    dataModel.setId(jsonPart.getString("id"));
                                    dataModel.setOriginal_title(jsonPart.getString("original_name") + " (" + firstAirYear + ")");
                                    dataModel.setRelease_date(jsonPart.getString("first_air_date"));
                                    dataModel.setTitle(jsonPart.getString("name"));
                                    // Android's org.json getString turns numeric fields such as
                                    // id, vote_average and vote_count into their string form,
                                    // which the model's setters expect.
                                    dataModel.setVote_average(jsonPart.getString("vote_average"));
                                    dataModel.setVote_count(jsonPart.getString("vote_count"));
                                    // The result's poster path is joined to a fixed image base URL
                                    // to form the address Glide loads.
                                    dataModel.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));

                                    arrayList.add(dataModel);


                                }
                                // The adapter gets this same list object, which is how later pages
                                // and the ad placeholder reach it.
                                listAdapter = new ListAdapter(getContext(), arrayList);
                                recyclerView.setAdapter(listAdapter);
                                // The bar is hidden once the page is shown, or below on a network
                                // error or a JSONException.
                                pbar.setVisibility(View.INVISIBLE);

                            } catch (JSONException e) {
                                // On a parse error no adapter is set, so rows read before the
                                // exception are not shown.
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
            }
            );
            // Queuing starts the request; the listeners above run later, on the main thread.
            mRequestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Fetches one further page, appends its shows to the list the first page created and refreshes
     * that list's adapter; titles here get a " (TV)" suffix, and failures show no toast.
     */
    public void loaddata(int page) {
        try {
            String url = "https://api.themoviedb.org/3/tv/popular?api_key=" + API_KEY + "&language=en-US&page=" + page;
            Log.i("url-->", url.replace(API_KEY, "***"));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a malformed answer still lets the next
                            // scroll to the end ask for a page.
                            loading = false;
                            try {
                                JSONArray jsonArray = response.getJSONArray("results");

                                // No new list here: each result goes after the existing entries,
                                // including any ad placeholder.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonPart = jsonArray.getJSONObject(i);

                                    DataModel dataModel = new DataModel();

                                    String firstAirYear = jsonPart.getString("first_air_date").split("-")[0];


                                    dataModel.setId(jsonPart.getString("id"));
                                    dataModel.setOriginal_title(jsonPart.getString("original_name") + " (" + firstAirYear + ")");
                                    dataModel.setRelease_date(jsonPart.getString("first_air_date"));
                                    dataModel.setTitle(jsonPart.getString("name") + " (TV)");
                                    dataModel.setVote_average(jsonPart.getString("vote_average"));
                                    dataModel.setVote_count(jsonPart.getString("vote_count"));
                                    dataModel.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));

                                    arrayList.add(dataModel);


                                }

                                // The adapter holds the same list, so a full refresh makes it show
                                // the appended rows.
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
            }
            );
            mRequestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
        }
    }

    //adapter class
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The fragment's arrayList object itself, so an insert made here is seen by the scroll
         * check too.
         */
        ArrayList<DataModel> arrayList;
        Context context;

        public ListAdapter(Context context, ArrayList<DataModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        /**
         * Holds the title, original title, vote and poster views of one list_row, looked up once
         * when the row is created.
         */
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

        public class AdViewHolder extends RecyclerView.ViewHolder {

            LinearLayout facebook_native_ad;

            public AdViewHolder(View view) {
                super(view);
                facebook_native_ad = view.findViewById(R.id.facebook_native_ad);

            }
        }

        /**
         * Picks the layout by the type from getItemViewType: 1 gives the ad template, any other
         * value a list_row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // If the view type is equal to 1, return a ad view holder.
            if (viewType == 1) {
                View adItemView = LayoutInflater.from(context)
                        .inflate(R.layout.facebook_native_ad_template, parent, false);
                return new AdViewHolder(adItemView);
            } else {
                // Generate normal Views.
                View view = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
                return new MyViewHolder(view);
            }
        }

        /**
         * Fills a show row from the model at the same index, or for the ad slot makes sure a
         * placeholder occupies that index and starts an ad load into the row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                // For show rows the list index equals the adapter position, because the ad slot at
                // position 5 is backed by the inserted placeholder rather than skipped.
                DataModel dataModel = arrayList.get(position);
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.title.setText(dataModel.getTitle());
                myViewHolder.original_title.setText(dataModel.getOriginal_title());
                myViewHolder.vote_average.setText(dataModel.getVote_average());
                myViewHolder.vote_count.setText(dataModel.getVote_count());

                Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(myViewHolder.poster_path);
                // A new listener is set at each bind, so a recycled row opens the show it was
                // bound to last.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent startDetailsActivity = new Intent(context, TvshowDetailsActivity.class);
                        startDetailsActivity.putExtra("tvshow_id", String.valueOf(dataModel.id));

                        // The details screen is started first; then the host, which the casts
                        // require to be a TvshowListActivity, is asked to show an interstitial and
                        // is finished.
                        startActivity(startDetailsActivity);
                        ((TvshowListActivity) context).showinterstitial();
                        ((TvshowListActivity) context).finish();

                    }
                });
            } else { // Native Ad template

                // The first bind of position 5 inserts an empty DataModel there, moving the show
                // that was at 5 and each later one down by one; with 20 shows the list becomes 21
                // entries and the former sixth show sits at index 6.
                if (countdata < 1) {
                    DataModel dataModel1 = new DataModel();
                    arrayList.add(position, dataModel1);
                    countdata++;
                    // The list grew while the rows were being laid out, so the adapter is told once
                    // that is done.
                    recyclerView.post(this::notifyDataSetChanged);
                }

                AdViewHolder adHolder = (AdViewHolder) holder;

                // A fresh ad view is built and loaded on each bind of this slot, with this tab's
                // ad zone from Global; the context is cast to Activity for it.
                AdMostView adMostView = new AdMostView((Activity) context, Global.TVLIST_POPULAR,
                        new AdMostViewListener() {
                            @Override
                            public void onReady(String network, int ecpm, View view) {
                                //ad view is ready and can directly add a view group to the ad view container
                                Log.i(TAG, "onReady : " + network);

                                LinearLayout adcontainer = adHolder.facebook_native_ad;
                                adcontainer.removeAllViews();

                                // A view can have only one parent and addView throws if it already
                                // has one, so the ad view is detached from any previous container
                                // first.
                                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                                    ViewGroup parent = (ViewGroup) view.getParent();
                                    parent.removeAllViews();
                                }
                                adcontainer.addView(view);

                            }

                            // On no fill the container keeps what it had, empty or an earlier ad.
                            @Override
                            public void onFail(int errorCode) {
                                //if ad does not fill
                                Log.i(TAG, "loadbanner1 fail : " + errorCode);
                            }

                            @Override
                            public void onClick(String network) {
                            }
                        }, null);
                adMostView.load();


            }
        }

        /**
         * Includes the ad placeholder once inserted, so the ad row takes a slot of its own.
         */
        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 5 is an ad; every other position is a show row.
            if (position == 5) {
                return 1;
            }
            return 0;
        }
    }
}
