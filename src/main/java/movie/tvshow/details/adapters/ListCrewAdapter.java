/*
 * Reuses the cast behaviour for crew rows, so a tap opens PersonDetailsActivity.
 */
package movie.tvshow.details.adapters;

import android.content.Context;

import java.util.ArrayList;

import movie.tvshow.details.datamodel.DataModel;

/**
 * The crew of a movie: job and name; a tap opens the person, as for the cast.
 */
public class ListCrewAdapter extends ListCastAdapter {
    public ListCrewAdapter(Context context, ArrayList<DataModel> arrayList) {
        super(context, arrayList);
    }
}
