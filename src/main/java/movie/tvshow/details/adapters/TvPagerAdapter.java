/*
 * Supplies the TV list pages. It reuses PagerAdapter's count and resume behaviour and only changes
 * which fragment each position gets.
 */
package movie.tvshow.details.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import movie.tvshow.details.tab.Tab_tv_airingtoday;
import movie.tvshow.details.tab.Tab_tv_ontv;
import movie.tvshow.details.tab.Tab_tv_popular;
import movie.tvshow.details.tab.Tab_tv_toprated;

/**
 * The pages of TvshowListActivity, in its tab order: Popular, Top Rated, On TV, Airing Today.
 */
public class TvPagerAdapter extends PagerAdapter {
    /**
     * The count is stored by PagerAdapter, so it should equal the number of tabs.
     */
    public TvPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm, NumOfTabs);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // As in PagerAdapter, default catches position 3 and anything beyond it.
        switch (position) {
            case 0: return new Tab_tv_popular();
            case 1: return new Tab_tv_toprated();
            case 2: return new Tab_tv_ontv();
            default: return new Tab_tv_airingtoday();
        }
    }
}
