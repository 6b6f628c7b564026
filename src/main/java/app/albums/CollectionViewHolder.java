package app.albums;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ItemTouchViewHolder;
import app.recycler.BaseViewHolder;

/**
 * Row that DragTouchListener can drag. A click passes the holder's position to SongListAdapter,
 * which must be assigned first.
 */
public final class CollectionViewHolder extends BaseViewHolder implements ItemTouchViewHolder, View.OnClickListener {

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
