/*
 * Shows torrent search results in a RecyclerView, with a native ad row at position 3 and plain
 * result rows everywhere else. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Tapping a result starts DownloadTask, which
 * fetches the result's page with Jsoup, takes the first link inside the download div and opens
 * MainActivity with it. The first bind of the ad row inserts an empty model into the shared list,
 * so later results sit one index further on.
 */
package movie.tvshow.details.adapters;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;

import movie.tvshow.details.Global;
import movie.tvshow.details.MainActivity;
import movie.tvshow.details.R;
import movie.tvshow.details.datamodel.ResultsDataModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The constructor keeps the caller's list reference, so the ad placeholder is inserted into
     * the caller's list as well.
     */
    ArrayList<ResultsDataModel> arrayList;
    /**
     * Counts placeholder inserts; the check in onBindViewHolder keeps it at 0 or 1.
     */
    int countdata=0;
    /**
     * Written by DownloadTask on its background thread.
     */
    String magnetlink;
    String TAG=ResultsAdapter.class.getSimpleName()+"-->";
    public ResultsAdapter(Context context, ArrayList<ResultsDataModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 comes from getItemViewType only for position 3.
        if (viewType== 1) {
            Log.i(TAG,"view 1");
            View adLayoutView = LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_template,
                    parent, false);
            return new AdViewHolder(adLayoutView);
        }else
        {
            Log.i(TAG,"view 0");
            View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.results_torrent_list, parent, false);
            return new MyViewHolder(itemLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            // After the placeholder is inserted at position 3, a result at index 5 shows as the
            // sixth row.
            ResultsDataModel resultsDataModel=arrayList.get(position);
            Log.i(TAG, "----data--222->" + resultsDataModel.getTitle());
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.title.setText(resultsDataModel.getTitle());
            myViewHolder.seeds.setText(resultsDataModel.getSeeds());
            myViewHolder.size.setText(resultsDataModel.getSize());
            myViewHolder.leeches.setText(resultsDataModel.getLeeches());
            Glide.with(context).load(R.drawable.magnet).into(myViewHolder.magnetImage);

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("document -url--->",resultsDataModel.url);
                    // DownloadTask reads the magnet link from this page and opens MainActivity with it.
                    new DownloadTask().execute(resultsDataModel.url);
                }
            });
        }else {//Native Ad
            // The ad occupies a list position, so a placeholder item is inserted once
            if (countdata<1){
                ResultsDataModel resultsDataModel = new ResultsDataModel();
                arrayList.add(position,resultsDataModel);
                countdata++;
                // The list grew while the rows were being laid out, so the adapter is told once
                // that is done.
                new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
            }
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            // The cast needs the adapter's context to be an Activity, or it throws
            // ClassCastException.
            AdMostView adMostView = new AdMostView((Activity) context, Global.RESULT_NATIVE, new AdMostViewListener() {
                @Override
                public void onReady(String network, int ecpm, View view) {
                    Log.i(TAG, "onReady : " + network);
                    LinearLayout adContainer = adViewHolder.facebook_native_ad;
                    adContainer.removeAllViews();
                    // Android rejects adding a view that still has a parent, so the ad view is
                    // detached from any previous container first.
                    if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeAllViews();
                    }
                    adContainer.addView(view);
                }

                @Override
                public void onFail(int errorCode) {
                    Log.i(TAG, "loadbanner1 fail : " + errorCode);
                }

                @Override
                public void onClick(String network) {

                }
            }, null);
            // Each bind of the ad row builds and loads a new ad view.
            adMostView.load();



        }
    }

    @Override
    public int getItemCount() {
        // After the first ad bind this includes the placeholder, so it is one more than the number
        // of results.
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView magnetImage;
        TextView title,seeds,leeches,size;
        public MyViewHolder(View itemView) {
            super(itemView);
            magnetImage=itemView.findViewById(R.id.imageView);
            title=itemView.findViewById(R.id.search_title);
            seeds=itemView.findViewById(R.id.text_seeds);
            size=itemView.findViewById(R.id.text_size);
            leeches=itemView.findViewById(R.id.text_leeches);
        }
    }
    public class AdViewHolder extends RecyclerView.ViewHolder{
        LinearLayout facebook_native_ad;
        public AdViewHolder(View itemView) {
            super(itemView);
            facebook_native_ad=itemView.findViewById(R.id.facebook_native_ad);
        }
    }

    /**
     * Runs the page fetch off the main thread, because Android does not allow network calls on it.
     */
    public class DownloadTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {
            Log.i("url ---22->",strings[0]);
            Document document;
            try {
                document = Jsoup.connect(strings[0]).get();
                // The [class=download] selector matches only an attribute that equals "download"
                // exactly. If the div or its anchor is missing, get(0) throws
                // IndexOutOfBoundsException, which the IOException catch does not handle.
                Element link = document.select("div[class=download]").get(0).select("a").get(0);

                magnetlink=link.attr("href");
                Log.i("magnetUrl ---22->",magnetlink);
                Intent i = new Intent(context, MainActivity.class);
                // The extra key is spelled "mangnetlink", so a receiver has to use this exact
                // string.
                i.putExtra("mangnetlink",magnetlink);
                context.startActivity(i);

            } catch (IOException e) {
                // On a network or parse IOException, no activity is started and nothing is shown
                // to the user.
                e.printStackTrace();
            }
            // The result is always null, so onPostExecute gets null and does nothing but call its
            // super.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Index 3 is the fourth row, so three results come before the ad.
        if (position == 3) {
            return 1;
        }else
            return 0;
    }
}
