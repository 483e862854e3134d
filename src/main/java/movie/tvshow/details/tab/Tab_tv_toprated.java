/*
 * Shows a paged list of top-rated TV shows fetched as JSON with Volley, with one native ad row at
 * list index 5. onCreateView builds the list and the fragment's own request queue, then loaddata()
 * asks for page 1 and, on success, replaces arrayList and attaches a new ListAdapter over that
 * same list object. Scrolling until the last row is fully visible calls loaddata(page) for the
 * next page, which appends to the shared list and refreshes the adapter, while the loading flag
 * and count keep these further-page requests one at a time. Tapping a show opens its details
 * screen and then closes the host activity.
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
import movie.tvshow.details.R;
import movie.tvshow.details.TvshowDetailsActivity;
import movie.tvshow.details.TvshowListActivity;
import movie.tvshow.details.datamodel.DataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by TvshowListActivity, because row clicks cast the adapter's context to it and
 * the ad row casts it to Activity.
 */
public class Tab_tv_toprated extends Fragment {
    View v;
    RecyclerView recyclerView;
    /**
     * After the first page this is the very list ListAdapter holds, so pages appended here appear
     * after notifyDataSetChanged, and the scroll check's size includes the empty ad placeholder.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    ListAdapter listAdapter;
    private RequestQueue mRequestQueue;
    JSONObject jsonPart;
    ProgressBar pbar;
    /**
     * Number of the last page asked for; it starts at 1, the page loaddata() fetches.
     */
    int count = 1;
    /**
     * Counts ad placeholders inserted into the list; it is never reset, so at most one is added
     * for the fragment's life.
     */
    int countdata = 0;
    /**
     * True from a further page's request until its answer, so no other page is asked for meanwhile.
     */
    boolean loading;
    String TAG = Tab_tv_toprated.class.getSimpleName() + "-->";
    private LinearLayout adViewL;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.tab_tv_toprated, container, false);
        recyclerView = v.findViewById(R.id.recycleview_tab_tv_toprated);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Made per view, matching its teardown in onDestroyView, so each new view gets a fresh
        // queue.
        mRequestQueue = Volley.newRequestQueue(getContext());
        pbar = v.findViewById(R.id.prograssbar_tab_tv_toprated);
        initScrollListener();
        loaddata();
        return v;
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // count <= 5 caps paging: count goes 2, 3 and on up to 6, so pages 2 to 6 are
                // requested and after that scrolling loads nothing more.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load the next page once the last item is fully visible
                if (count <= 5 && !loading) {
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == arrayList.size() - 1) {
                        // Set before the request is queued so scroll events fired while it is
                        // pending do not ask for the next page again.
                        loading = true;
                        count += 1;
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

    public void loaddata() {
        try {
            // Always asks for page 1, matching count's start value.
            String url = "https://api.themoviedb.org/3/tv/top_rated?api_key=YOUR_TMDB_API_KEY&language=en-US&page="+1;
            Log.i("url-->",url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("results");
                        // A new list replaces any earlier one and the adapter below is built over
                        // it, so the scroll listener and loaddata(page) then work on the adapter's
                        // own list.
                        arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonPart = jsonArray.getJSONObject(i);
                            DataModel dataModel = new DataModel();
                            // Splitting on "-" leaves the year first, so "2008-01-20" gives "2008"
                            // and the original title is shown as "Name (2008)".
                            String[] date = jsonPart.getString("first_air_date").split("-");
                            dataModel.setId(jsonPart.getString("id"));
                            dataModel.setOriginal_title(jsonPart.getString("original_name") + " (" + date[0] + ")");
                            dataModel.setRelease_date(jsonPart.getString("first_air_date"));
                            dataModel.setTitle(jsonPart.getString("name"));
                            dataModel.setVote_average(jsonPart.getString("vote_average"));
                            dataModel.setVote_count(jsonPart.getString("vote_count"));
                            dataModel.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));
                            arrayList.add(dataModel);
                        }
                        // getContext() is the host activity, which the adapter later casts for the
                        // ad view and row clicks.
                        listAdapter = new ListAdapter(getContext(), arrayList);
                        recyclerView.setAdapter(listAdapter);
                        pbar.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        // The progress bar is hidden on every outcome, success or failure, so it
                        // never stays spinning.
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
        } catch (Exception e) {
        }
    }

    public void loaddata(int page) {
        try {
            String url = "https://api.themoviedb.org/3/tv/top_rated?api_key=YOUR_TMDB_API_KEY&language=en-US&page="+page;
            Log.i("url-->",url);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so even a JSON failure lets the next scroll to the
                    // end request another page.
                    loading = false;
                    try {
                        JSONArray jsonArray = response.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonPart = jsonArray.getJSONObject(i);
                            DataModel dataModel = new DataModel();
                            String[] date = jsonPart.getString("first_air_date").split("-");
                            dataModel.setId(jsonPart.getString("id"));
                            dataModel.setOriginal_title(jsonPart.getString("original_name") + " (" + date[0] + ")");
                            dataModel.setRelease_date(jsonPart.getString("first_air_date"));
                            // Rows from further pages carry a " (TV)" suffix on the title; page 1
                            // rows do not.
                            dataModel.setTitle(jsonPart.getString("name") + " (TV)");
                            dataModel.setVote_average(jsonPart.getString("vote_average"));
                            dataModel.setVote_count(jsonPart.getString("vote_count"));
                            dataModel.setPoster_path("https://image.tmdb.org/t/p/w300" + jsonPart.getString("poster_path"));
                            arrayList.add(dataModel);
                        }
                        // The appended rows went into the list the adapter already holds, so a
                        // full refresh is enough and no new adapter is made.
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
                    // For example, a failed page 3 sets count back to 2, and with loading cleared
                    // the next scroll raises it to 3 and asks for page 3 again.
                    loading = false;
                    error.printStackTrace();
                }
            });
            mRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Draws position 5 as an ad row (view type 1) and every other position as a show row (type 0).
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list object the fragment appends to; the item count is its size, so the ad
         * placeholder at index 5 counts as a row.
         */
        ArrayList<DataModel> arrayList;
        Context context;

        public ListAdapter(Context context, ArrayList<DataModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 1 is the ad type returned by getItemViewType.
            if (viewType == 1) {
                View v = LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_template, parent, false);
                return new AdViewHolder(v);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
                return new MyViewHolder(v);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (getItemViewType(position) == 0) {
                DataModel dataModel = arrayList.get(position);
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.title.setText(dataModel.getTitle());
                myViewHolder.original_title.setText(dataModel.getOriginal_title());
                myViewHolder.vote_average.setText(dataModel.getVote_average());
                myViewHolder.vote_count.setText(dataModel.getVote_count());
                // Glide loads the poster URL built in loaddata, showing ic_default until the image
                // arrives.
                Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(myViewHolder.poster_path);
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TvshowDetailsActivity.class);
                        // The id is passed as a string under "tvshow_id".
                        intent.putExtra("tvshow_id", String.valueOf(dataModel.id));
                        // The host is then cast to TvshowListActivity, so any other host throws
                        // ClassCastException, and finishing it means going back from the details
                        // screen does not return to this list.
                        startActivity(intent);
                        ((TvshowListActivity) context).showinterstitial();
                        ((TvshowListActivity) context).finish();
                    }
                });
            } else {
                // Insert an empty item once so the ad slot does not hide a list entry
                if (countdata < 1) {
                    // With 20 shows, for example, the show at index 5 moves to 6 and the size
                    // becomes 21, so the last show is still reached at position 20.
                    DataModel dataModel = new DataModel();
                    arrayList.add(position, dataModel);
                    countdata += 1;
                    // The list grew while the rows were being laid out, so the adapter is told once
                    // that is done.
                    recyclerView.post(this::notifyDataSetChanged);
                }
                // onCreateViewHolder made this holder for type 1, so the cast holds.
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // A new ad view is created and loaded each time this row is bound, such as when it
                // scrolls back into view.
                new AdMostView((Activity) context, Global.TVLIST_TOPRATED, new AdMostViewListener() {
                    @Override
                    public void onReady(String network, int ecpm, View view) {
                        Log.i(TAG,"onReady : " + network);
                        LinearLayout linearLayout = adViewHolder.facebook_native_ad;
                        // Emptying the slot first keeps a rebind from stacking a second ad beside
                        // the first.
                        linearLayout.removeAllViews();
                        // A View can have only one parent and addView throws if it already has
                        // one, so the ad view is detached from any earlier container first.
                        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeAllViews();
                        }
                        linearLayout.addView(view);
                    }

                    @Override
                    public void onClick(String s) {

                    }

                    @Override
                    public void onFail(int errorCode) {
                        Log.i(TAG,"loadbanner1 fail : " + errorCode);
                    }
                }, null).load();

            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        // Position 5 holds the native ad
        @Override
        public int getItemViewType(int position) {
            // The ad slot is chosen by position alone, so a list of 5 rows or fewer has no ad row.
            if (position == 5) {
                return 1;
            } else {
                return 0;
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            /**
             * Container that onReady fills with the loaded ad view.
             */
            LinearLayout facebook_native_ad;

            public AdViewHolder(@NonNull View itemView) {
                super(itemView);
                facebook_native_ad = itemView.findViewById(R.id.facebook_native_ad);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView original_title;
            TextView vote_average;
            TextView vote_count;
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
    }

}
