/*
 * Row holder for MusicListAdapter's all-songs mode, adding artist text and a cover image to the
 * playlist row's fields; songId records the bound track so binding can compare it with the current
 * track, and taps go to adapter.onItemClick with the holder's position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class SongViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    public long songId;
    public TextView titleView;
    public TextView artistView;
    public TextView durationView;
    public ImageView playingIndicator;
    public ImageView coverView;
    public MusicListAdapter adapter;

    public SongViewHolder2(View view) {
        super(view);
    }
    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getPosition());
    }
}
