/*
 * Fills cast rows and opens PersonDetailsActivity for the tapped person.
 */
package movie.tvshow.details.adapters;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import movie.tvshow.details.PersonDetailsActivity;
import movie.tvshow.details.datamodel.DataModel;

/**
 * The cast of a movie: character and name; a tap opens the person.
 */
public class ListCastAdapter extends DetailsRowAdapter {
    public ListCastAdapter(Context context, ArrayList<DataModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    void onRowClick(DataModel dataModel) {
        // "person_id" equals PersonDetailsActivity.PERSON_ID, and the id goes in as a String,
        // which getStringExtra expects.
        context.startActivity(new Intent(context, PersonDetailsActivity.class).putExtra("person_id", dataModel.id));
    }
}
