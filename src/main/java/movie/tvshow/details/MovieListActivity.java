/*
 * Hosts four movie-list tabs over a ViewPager and keeps tab and page in step in both directions: a
 * swipe updates the tab through TabLayoutOnPageChangeListener, and a tap on a tab moves the pager
 * through tabListener. PagerAdapter receives the tab count, so adding a tab here also changes the
 * number of pages. An interstitial loads at start and reloads after each dismissal, and the
 * toolbar menu opens SearchActivity.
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

import movie.tvshow.details.adapters.PagerAdapter;

public class MovieListActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String TAG = MovieListActivity.class.getSimpleName() + "-->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list);
        loadad();

        Log.i("on","Movielist");

        Toolbar tool = findViewById(R.id.toolbar);
        setSupportActionBar(tool);
        getSupportActionBar().setTitle("Movies List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Popular"));
        tabLayout.addTab(tabLayout.newTab().setText("Top Rated"));
        tabLayout.addTab(tabLayout.newTab().setText("Upcoming"));
        tabLayout.addTab(tabLayout.newTab().setText("Now Playing"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Scrollable mode lets all four labels stay readable on narrow screens instead of being
        // squeezed to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = findViewById(R.id.pager);
        // The tab count is read after the four addTab calls, so the adapter is told 4.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(tabListener);

    }

    private void loadad(){
        loadinterstitial();
    }

    AdMostInterstitial interstitial;
    /**
     * Same cycle as on the details screen: each call replaces the instance, and onDismiss builds
     * the next one.
     */
    private void loadinterstitial(){
        interstitial = new AdMostInterstitial(this, Global.MOVIELIST_INTERSTITIAL, new AdMostAdListener() {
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
                loadinterstitial();
            }

            @Override
            public void onStatusChanged(int i) {

            }

            @Override
            public void onComplete(String s) {

            }
        });
        interstitial.refreshAd(false);
    }

    /**
     * Shows the ad only when it is loaded; otherwise, or if show() throws, a new interstitial is
     * built for a later call.
     */
    public void showinterstitial(){
        if (interstitial != null && interstitial.isLoaded()){
            try {
                interstitial.show();
            }catch (Exception io){
                loadinterstitial();
            }
        }else {
            loadinterstitial();
        }
    }

    /**
     * Only selection moves the pager; unselect and reselect do nothing.
     */
    TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movielist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; every item still reaches super, whose result is
        // returned.
        if(item.getItemId() == R.id.movielistmenu_search){
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
