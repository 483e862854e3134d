/*
 * Fills recommendation rows and opens MovieDetailsActivity for the tapped movie.
 */
package movie.tvshow.details.adapters;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import movie.tvshow.details.MovieDetailsActivity;
import movie.tvshow.details.datamodel.DataModel;

/**
 * Movies recommended beside a movie; a tap opens that movie.
 */
public class MovieRecommondationAdapter extends DetailsRowAdapter {
    public MovieRecommondationAdapter(Context context, ArrayList<DataModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    void onRowClick(DataModel dataModel) {
        // The id goes in as a String under "movie_id".
        context.startActivity(new Intent(context, MovieDetailsActivity.class).putExtra("movie_id", dataModel.id));
    }
}
