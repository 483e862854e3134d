/*
 * Lists torrent results for a title. onCreate reads the "movie_name" extra and sets it as the
 * toolbar title. It then starts DownloadTask with the index's search address for that name.
 * DownloadTask fetches and parses the HTML page on a background thread. On the main thread it
 * either hands the rows to ResultsAdapter or shows the no-result text. The loader is hidden in
 * both cases.
 */
package movie.tvshow.details;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import movie.tvshow.details.adapters.ResultsAdapter;
import movie.tvshow.details.datamodel.ResultsDataModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Torrent results screen: searches the torrent index for the "movie_name" extra and lists the
 * results through ResultsAdapter, or says that there are none.
 */
public class ResultsActivity extends AppCompatActivity {
    RecyclerView recycler_results;
    ProgressBar pbar;
    TextView text_noresult;
    String TAG = ResultsActivity.class.getSimpleName() + "-->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // The extra also becomes the toolbar title.
        String movieName = getIntent().getStringExtra("movie_name");
        Log.i(TAG, "movie_name " + movieName);

        Toolbar tool = findViewById(R.id.toolbar);
        setSupportActionBar(tool);
        getSupportActionBar().setTitle(movieName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recycler_results = findViewById(R.id.recycler_results);
        recycler_results.setLayoutManager(new LinearLayoutManager(this));
        pbar = findViewById(R.id.loader);
        text_noresult = findViewById(R.id.text_noresult);

        // The name is URL-encoded, so "The Office" is appended as "The+Office".
        new DownloadTask().execute(Global.TORRENT_SEARCH_URL + URLEncoder.encode(movieName));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Reads the index's search page off the main thread: one ResultsDataModel per result row. A
     * failed read gives no rows.
     */
    public class DownloadTask extends AsyncTask<String, Void, ArrayList<ResultsDataModel>> {
        @Override
        protected ArrayList<ResultsDataModel> doInBackground(String... urls) {
            ArrayList<ResultsDataModel> arrayList = new ArrayList<>();
            try {
                // Jsoup downloads and parses the page in one call; any network or HTTP failure
                // arrives as IOException.
                Document document = Jsoup.connect(urls[0]).get();
                // Each table row with class "result" gives one model; a page without such rows
                // gives an empty list.
                for (Element row : document.select("tr.result")) {
                    ResultsDataModel model = new ResultsDataModel();
                    // text() joins the text of all matching cells, and gives "" when the row has
                    // no such cell.
                    model.setTitle(row.select("td.name").text());
                    model.setSeeds(row.select("td.seeds").text());
                    model.setSize(row.select("td.size").text());
                    model.setLeeches(row.select("td.leeches").text());
                    // "abs:href" resolves a relative link against the page address; it is "" when
                    // the link is missing.
                    model.url = row.select("td.name a").attr("abs:href");
                    arrayList.add(model);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an exception, the rows parsed so far are still returned.
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<ResultsDataModel> arrayList) {
            super.onPostExecute(arrayList);
            pbar.setVisibility(View.GONE);
            // An empty list, from a failed read or a page without rows, shows the no-result text
            // instead of an adapter.
            if (arrayList.isEmpty()) {
                text_noresult.setVisibility(View.VISIBLE);
            } else {
                recycler_results.setAdapter(new ResultsAdapter(ResultsActivity.this, arrayList));
            }
        }
    }
}
