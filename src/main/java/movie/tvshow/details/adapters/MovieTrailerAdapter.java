/*
 * Fills trailer rows and opens the tapped trailer's video page.
 */
package movie.tvshow.details.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import movie.tvshow.details.datamodel.DataModel;

/**
 * The trailers of a movie, whose rows hold the video key as id; a tap opens the video.
 */
public class MovieTrailerAdapter extends DetailsRowAdapter {
    public MovieTrailerAdapter(Context context, ArrayList<DataModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    void onRowClick(DataModel dataModel) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + dataModel.id)));
    }
}
