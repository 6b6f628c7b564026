/*
 * Row holder for MusicListAdapter's playlist mode: keeps the bound track id, used to spot the
 * current song, plus title, duration and playing-indicator views, and forwards taps with the
 * holder's position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class PlaylistSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public long songId;
    public TextView titleView;
    public TextView durationView;
    public ImageView playingIndicator;
    public MusicListAdapter adapter;

    public PlaylistSongViewHolder(View view) {
        super(view);
    }
    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getPosition());
    }
}
