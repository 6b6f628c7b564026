/*
 * Holds one track row's title, artist and cover views plus an item id, and passes each tap to its
 * SongListAdapter with the row's current adapter position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleView;
    public TextView artistView;
    public ImageView coverView;
    public long itemId;
    public SongListAdapter listener;

    public TrackViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(final View view) {
        listener.onItemClick(view, getAdapterPosition());
    }
}
