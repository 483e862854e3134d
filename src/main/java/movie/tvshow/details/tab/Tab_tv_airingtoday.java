/*
 * Shows TV shows airing today from the TMDB airing_today endpoint as a scrolling list with one ad
 * row. It fetches page 1 when the view is made and up to five more pages as the user reaches the
 * end. onCreateView prepares the RecyclerView, a Volley queue and the scroll listener before
 * calling loaddata(), whose answer creates the list and the ListAdapter. loaddata(int) then
 * appends later pages to that same list, shared by fragment and adapter, and refreshes it. The
 * fields count and loading, changed only by the scroll listener and the main-thread Volley
 * callbacks, keep at most one further page in flight.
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

public class Tab_tv_airingtoday extends Fragment {


    /**
     * The same object the adapter reads: loaddata() swaps in a new list and gives it to the
     * ListAdapter, while loaddata(int) and the ad placeholder add to it, so its size also drives
     * the scroll check.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    /**
     * The item currently being parsed; reassigned on each loop pass and used only within it.
     */
    JSONObject jsonPart;
    ListAdapter listAdapter;
    /**
     * Page number last requested: 1 for loaddata(), raised before each further request and lowered
     * again if that request fails.
     */
    int count = 1;
    /**
     * Lives from onCreateView to onDestroyView, matching this fragment's view.
     */
    private RequestQueue mRequestQueue;
    View rootView;
    RecyclerView recyclerView;
    ProgressBar pbar;
    private LinearLayout adViewL;
    /**
     * Tag for the adapter's ad log lines.
     */
    String TAG = Tab_tv_airingtoday.class.getSimpleName()+"-->";

    /**
     * Counts placeholder items inserted for the ad row; held at 0 or 1 so the insert happens once
     * per fragment, however often the ad row is rebound.
     */
    int countdata = 0;
    /**
     * True from a further page's request until its answer, so no other page is asked for meanwhile.
     */
    boolean loading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab_tv_airingtoday, container, false);
        recyclerView = rootView.findViewById(R.id.recycleview_tab_tv_airingtoday);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mRequestQueue = Volley.newRequestQueue(getContext());
        pbar = rootView.findViewById(R.id.prograssbar_tab_tv_airingtoday);

        initScrollListener();
        // loaddata() fetches page 1 and creates the adapter that later pages rely on.
        loaddata();

        return rootView;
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
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // count goes from 1 up to 6 at most: it is checked at 5 or below and then raised,
                // so pages 2 to 6 can follow. Without !loading, each onScrolled call of one scroll
                // could request the same page again.
                if (count <= 5 && !loading) {
                    // Loading starts only when the list's final entry is fully visible; that list
                    // includes the ad placeholder, so with 20 results plus the placeholder the
                    // final index is 20.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == arrayList.size() - 1) {
                        loading = true;
                        count++;
                        // The new count is the page number put in the URL; loading stays true
                        // until this request answers or fails.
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
     * Fetches page 1, builds a fresh list from it and a new ListAdapter over that list;
     * loaddata(int) only notifies this adapter, so it must be set before a further page answers.
     */
    public void loaddata() {
        try {
            // The logged URL omits the api_key query parameter sent with the real request.
            Log.i("url-->", "https://api.themoviedb.org/3/tv/airing_today?language=en-US&page=1");

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.themoviedb.org/3/tv/airing_today?api_key=YOUR_TMDB_API_KEY&language=en-US&page=1", null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing "results" array throws JSONException, handled below
                                // with a toast and no adapter set.
                                JSONArray jsonArray = response.getJSONArray("results");
                                // A new list instead of clearing the old one, so the field and the
                                // adapter built below point to the same object.
                                arrayList = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonPart = jsonArray.getJSONObject(i);
                                    DataModel datamodel = new DataModel();

                                    String[] arrayString = jsonPart.getString("first_air_date").split("-");
                                    // The year is the text before the first hyphen: a yyyy-mm-dd
                                    // first_air_date gives its four-digit year, and an empty one
                                    // splits to a single empty string, shown as "Name ()".
                                    String year = arrayString[0];

                                    datamodel.setId(jsonPart.getString("id"));
                                    // TV items fill the same DataModel fields as movies:
                                    // original_name with the year goes in the second text line,
                                    // name in the first.
                                    datamodel.setOriginal_title(jsonPart.getString("original_name")+" ("+year+")");
                                    datamodel.setRelease_date(jsonPart.getString("first_air_date"));
                                    datamodel.setTitle(jsonPart.getString("name"));
                                    datamodel.setVote_average(jsonPart.getString("vote_average"));
                                    datamodel.setVote_count(jsonPart.getString("vote_count"));
                                    // poster_path is only a path, joined here to the w300 image
                                    // base URL for Glide.
                                    datamodel.setPoster_path("https://image.tmdb.org/t/p/w300"+jsonPart.getString("poster_path"));
                                    arrayList.add(datamodel);


                                }

                                // getContext() is the host activity; the adapter casts it to
                                // Activity and to TvshowListActivity.
                                listAdapter = new ListAdapter(getContext(), arrayList);
                                recyclerView.setAdapter(listAdapter);
                                // The progress bar is hidden once the page is shown, or below on a
                                // JSON or network error.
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

            mRequestQueue.add(request);
        } catch (Exception e){
        }
    }

    /**
     * Fetches page count and appends its items to the adapter's list. The parameter hides the
     * field count, so the error handler updates the field through Tab_tv_airingtoday.this.
     */
    public void loaddata(int count) {
        try {
            Log.i("url-->", "https://api.themoviedb.org/3/tv/airing_today?language=en-US&page="+count);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.themoviedb.org/3/tv/airing_today?api_key=YOUR_TMDB_API_KEY&language=en-US&page="+count, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a JSONException below still lets the next
                            // scroll to the end request the following page.
                            loading = false;
                            try {
                                JSONArray jsonArray = response.getJSONArray("results");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonPart = jsonArray.getJSONObject(i);
                                    DataModel datamodel = new DataModel();


                                    String[] arrayString = jsonPart.getString("first_air_date").split("-");
                                    String year = arrayString[0];


                                    datamodel.setId(jsonPart.getString("id"));
                                    datamodel.setOriginal_title(jsonPart.getString("original_name")+" ("+year+")");
                                    datamodel.setRelease_date(jsonPart.getString("first_air_date"));
                                    // Titles from further pages get " (TV)" appended; titles from
                                    // page 1 do not.
                                    datamodel.setTitle(jsonPart.getString("name") + " (TV)");
                                    datamodel.setVote_average(jsonPart.getString("vote_average"));
                                    datamodel.setVote_count(jsonPart.getString("vote_count"));
                                    datamodel.setPoster_path("https://image.tmdb.org/t/p/w300"+jsonPart.getString("poster_path"));
                                    // New entries go after the ad placeholder, so the ad stays at
                                    // position 5.
                                    arrayList.add(datamodel);


                                }

                                // The adapter already holds this list object, so notifying it is
                                // enough.
                                listAdapter.notifyDataSetChanged();
                                pbar.setVisibility(View.INVISIBLE);

                            } catch (JSONException e) {
                                // A JSONException stops the loop: earlier items of this page stay
                                // in the list without a notify here, and count stays raised, so
                                // this page is not requested again.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Asked again on the next scroll to the end.
                    Tab_tv_airingtoday.this.count--;
                    loading = false;
                    error.printStackTrace();
                }
            });

            mRequestQueue.add(request);
        } catch (Exception e){
        }
    }


    /**
     * Turns the shared list into rows, with position 5 an ad row and every other position a show
     * row. Its arrayList field is the fragment's list object, so pages appended by loaddata(int)
     * show up here.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<DataModel> arrayList;

        public ListAdapter(Context context, ArrayList<DataModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns 1 only for position 5.
            if (viewType == 1) {
                View v = LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_template, parent, false);
                return new AdViewHolder(v);
            }
            View v = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
            return new MyViewHolder(v);



        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Position 5 never binds as a show, so its empty placeholder is never read.
            if (getItemViewType(position) == 0) {
            final DataModel datamodel = arrayList.get(position);
                MyViewHolder myViewHolder = (MyViewHolder) holder;

            myViewHolder.title.setText(datamodel.getTitle());
            myViewHolder.original_title.setText(datamodel.getOriginal_title());
            myViewHolder.vote_average.setText(datamodel.getVote_average());
            myViewHolder.vote_count.setText(datamodel.getVote_count());
                Glide.with(context).load(datamodel.getPoster_path()).placeholder(R.drawable.ic_default).into(myViewHolder.poster_path);

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the details screen, shows the host's interstitial and closes the
                    // host; context must be a TvshowListActivity or the casts throw
                    // ClassCastException.
                    Intent intent = new Intent(context, TvshowDetailsActivity.class);
                    // The id is sent as a string under "tvshow_id" for TvshowDetailsActivity.
                    intent.putExtra("tvshow_id",String.valueOf(datamodel.id));
                    startActivity(intent);
                    ((TvshowListActivity) context).showinterstitial();
                    ((TvshowListActivity) context).finish();
                }
            });

                }

            else {


                // The first bind of the ad row inserts an empty DataModel at position 5, so the
                // show that was there moves to 6 rather than being hidden; 20 results become 21
                // entries.
                if (countdata < 1) {
                    DataModel datamodel = new DataModel();
                    arrayList.add(position, datamodel);
                    countdata++;
                    // The list grew while the rows were being laid out, so the adapter is told once
                    // that is done.
                    recyclerView.post(this::notifyDataSetChanged);
                }

                final AdViewHolder adHolder = (AdViewHolder) holder;
                // Each bind of the ad row makes and loads a new AdMostView, with the host as
                // Activity and the Global.TVLIST_AIRINGTODAY zone.
                AdMostView adMostView = new AdMostView((Activity) context, Global.TVLIST_AIRINGTODAY,
                        new AdMostViewListener() {
                            @Override
                            public void onReady(String network, int ecpm, View view) {
                                Log.i(TAG, "onReady : " + network);

                                LinearLayout facb_native_new = adHolder.facebook_native_ad;
                                // Earlier binds may have left an ad in the container, so it is
                                // emptied first.
                                facb_native_new.removeAllViews();

                                // addView throws IllegalStateException for a view that already has
                                // a parent, so the ad view is first detached from any parent.
                                if (view.getParent() != null) {
                                    if (view.getParent() instanceof ViewGroup) {
                                        ViewGroup parent = (ViewGroup) view.getParent();
                                        parent.removeAllViews();
                                    }
                                }
                                facb_native_new.addView(view);
                            }

                            @Override
                            public void onFail(int reason) {
                                // On failure only a log line is written; the row keeps what its
                                // container holds.
                                Log.i(TAG, "loadbanner1 fail : " + reason);
                            }

                            @Override
                            public void onClick(String s) {
                            }

                        },
                        null);
                adMostView.load();
            }

        }



        @Override
        public int getItemCount() {
            // Includes the placeholder, so the ad row is counted.
            return arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Index 5 is the sixth row counting from 0; it is always the ad type, whatever entry
            // sits there.
            if (position == 5) { // position of the ad slot
                return 1;
            }
            return 0;
        }

        /**
         * Keeps one list_row's views so binding can fill them without searching the layout again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder  {
            TextView title,original_title,vote_average,vote_count;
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

        /**
         * Keeps the container into which a loaded ad view is placed.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            LinearLayout facebook_native_ad;

            public AdViewHolder(View view) {
                super(view);
                facebook_native_ad = view.findViewById(R.id.facebook_native_ad);
            }
        }


    }
    }
