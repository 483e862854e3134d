/*
 * Forms the base adapter for the horizontal rows on a details screen. It inflates details_row for
 * each item and binds a DataModel's title, original_title and poster_path. Each row's click calls
 * onRowClick with that model. Subclasses only decide where a tap leads.
 */
package movie.tvshow.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import movie.tvshow.details.R;
import movie.tvshow.details.datamodel.DataModel;

/**
 * A horizontal list of the details screen: each row shows its image (poster_path), its title and
 * its original_title, and a tap hands the row to onRowClick.
 */
public abstract class DetailsRowAdapter extends RecyclerView.Adapter<DetailsRowAdapter.RowHolder> {
    Context context;
    ArrayList<DataModel> arrayList;

    public DetailsRowAdapter(Context context, ArrayList<DataModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Called with the tapped row's model; subclasses open a person, a movie or a video.
     */
    abstract void onRowClick(DataModel dataModel);

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.details_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        DataModel dataModel = arrayList.get(position);
        holder.title.setText(dataModel.getTitle());
        holder.subtitle.setText(dataModel.getOriginal_title());
        // poster_path is loaded as given, with no image base added, so whoever fills the list must
        // store a complete image address.
        Glide.with(context).load(dataModel.getPoster_path()).placeholder(R.drawable.ic_default).into(holder.image);
        // The listener is reset on every bind because holders are reused for other positions.
        holder.itemView.setOnClickListener(v -> onRowClick(dataModel));
    }

    @Override
    public int getItemCount() {
        // The list is used as given; changes to it show only after the adapter is notified.
        return arrayList.size();
    }

    /**
     * Caches the row's three views so binding avoids repeated findViewById.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, subtitle;

        public RowHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.row_image);
            title = itemView.findViewById(R.id.row_title);
            subtitle = itemView.findViewById(R.id.row_subtitle);
        }
    }
}
