/*
 * Builds a fresh fragment for each movie list tab position. The count comes from the caller.
 * TvPagerAdapter inherits the count and behaviour and changes only getItem.
 */
package movie.tvshow.details.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import movie.tvshow.details.tab.Tab_movie_nowplaying;
import movie.tvshow.details.tab.Tab_movie_popular;
import movie.tvshow.details.tab.Tab_movie_toprated;
import movie.tvshow.details.tab.Tab_movie_upcoming;

/**
 * The pages of MovieListActivity, in its tab order: Popular, Top Rated, Upcoming, Now Playing.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Taken from the tab count so the pages and tabs stay equal in number.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        // With this behaviour only the visible page is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Every position of 3 or more falls to default, so with four tabs position 3 is Now
        // Playing.
        switch (position) {
            case 0: return new Tab_movie_popular();
            case 1: return new Tab_movie_toprated();
            case 2: return new Tab_movie_upcoming();
            default: return new Tab_movie_nowplaying();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
