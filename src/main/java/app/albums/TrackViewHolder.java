package app.albums;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import y0.e0_2;

public final class TrackViewHolder extends e0_2 implements View.OnClickListener {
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
        listener.onItemClick(view, c());
    }
}
