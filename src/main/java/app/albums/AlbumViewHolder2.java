package app.albums;

import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;

import y0.e0_2;

public final class AlbumViewHolder2 extends e0_2 implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public SquareImageView artwork;
    public AlbumAdapter2 adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, c());
    }

    public AlbumViewHolder2(View view) {
        super(view);
    }
}
