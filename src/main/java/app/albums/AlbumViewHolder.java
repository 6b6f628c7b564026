package app.albums;

import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;

import y0.e0_2;

public final class AlbumViewHolder extends e0_2 implements View.OnClickListener {
    public SquareImageView coverView;
    public TextView titleView;
    public TextView artistView;
    public AlbumAdapter adapter;

    public AlbumViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * adapter must be assigned before any click. AlbumAdapter assigns it when it creates the
     * holder.
     */
    @Override
    public final void onClick(View v) {
        adapter.onItemClick(v, c());
    }
}
