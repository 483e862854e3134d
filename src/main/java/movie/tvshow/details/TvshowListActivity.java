/*
 * Shows TV lists in four tabs. onCreate reuses the movie list layout and builds the tabs. It binds
 * them to a ViewPager whose TvPagerAdapter gets the same page count, and links both so each
 * follows the other. An interstitial ad starts loading at creation. It is rebuilt after every
 * dismissal, and showinterstitial either shows a loaded ad or starts a new load. The options menu
 * offers search.
 */
package movie.tvshow.details;

import admost.sdk.AdMostInterstitial;
import admost.sdk.listener.AdMostAdListener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import movie.tvshow.details.adapters.TvPagerAdapter;

/**
 * TV show list screen, the counterpart of MovieListActivity: four tabs whose pages come from
 * TvPagerAdapter, over the same layout and menu.
 */
public class TvshowListActivity extends AppCompatActivity {
    /**
     * The tab order set in onCreate must match the positions in TvPagerAdapter.getItem.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Log tag for the ad callbacks.
     */
    String TAG = TvshowListActivity.class.getSimpleName() + "-->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The movie list layout supplies the toolbar, tabLayout and pager ids used below.
        setContentView(R.layout.activity_movie_list);
        // Loading starts at once so an ad can be ready when showinterstitial is called.
        loadinterstitial();

        Toolbar tool = findViewById(R.id.toolbar);
        setSupportActionBar(tool);
        getSupportActionBar().setTitle("TV Shows List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        // Same order as the pages in TvPagerAdapter.
        tabLayout.addTab(tabLayout.newTab().setText("Popular"));
        tabLayout.addTab(tabLayout.newTab().setText("Top Rated"));
        tabLayout.addTab(tabLayout.newTab().setText("On TV"));
        tabLayout.addTab(tabLayout.newTab().setText("Airing Today"));

        // The tabs stretch to fill the bar when they fit; MODE_SCROLLABLE lets them scroll when
        // they do not.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = findViewById(R.id.pager);
        // The page count comes from the tabs, so four tabs give pages 0 to 3.
        viewPager.setAdapter(new TvPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount()));
        // Pages move the tabs and tabs move the pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Replaced by each loadinterstitial call; only the newest instance is shown.
     */
    AdMostInterstitial interstitial;
    /**
     * Creates a fresh interstitial and starts loading it, again after every dismissal.
     */
    private void loadinterstitial(){
        // The listener only logs readiness and failures; its dismissal callback is what keeps an
        // ad loading.
        interstitial = new AdMostInterstitial(this, Global.TVLIST_INTERSTITIAL, new AdMostAdListener() {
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
                // Reloading after each dismissal readies the next ad for the following
                // showinterstitial.
                loadinterstitial();
            }

            @Override
            public void onStatusChanged(int i) {
            }

            @Override
            public void onComplete(String s) {
            }
        });
        // Starts the load; onReady or onFail reports the outcome.
        interstitial.refreshAd(false);
    }

    /**
     * Shows the ad only once it has loaded. Otherwise, or if show() throws, it just starts a new
     * load.
     */
    public void showinterstitial(){
        // isLoaded guards against showing an ad that has not arrived yet.
        if (interstitial != null && interstitial.isLoaded()){
            try {
                interstitial.show();
            }catch (Exception io){
                // A failed show is replaced by a fresh load instead of being retried.
                loadinterstitial();
            }
        }else {
            loadinterstitial();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shares the movie list menu, which holds the search item.
        getMenuInflater().inflate(R.menu.movielist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens SearchActivity; every item still reaches the superclass.
        if(item.getItemId() == R.id.movielistmenu_search){
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply closes this screen.
        finish();
        return true;
    }
}
