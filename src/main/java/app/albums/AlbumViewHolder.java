/*
 * Holds one album row's cover, title and artist views and passes each tap to its AlbumAdapter,
 * along with the row's current adapter position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;


public final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public SquareImageView coverView;
    public TextView titleView;
    public TextView artistView;
    public AlbumAdapter adapter;

    public AlbumViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View v) {
        adapter.onItemClick(v, getAdapterPosition());
    }
}
