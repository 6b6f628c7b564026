/*
 * Row holder for a SongListAdapter list: keeps an album id, three text views and three icons, and
 * turns a click on any view it listens to into adapter.onItemClick with the holder's current
 * position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ItemTouchViewHolder;

public final class CollectionViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener {

    public long albumId;
    public TextView titleView, subtitleView, trackCountView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView actionIcon;
    public SongListAdapter adapter;

    public CollectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getPosition());
    }
}
