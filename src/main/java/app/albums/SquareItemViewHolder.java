package app.albums;

import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;

import y0.e0_2;

public final class SquareItemViewHolder extends e0_2 implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public SquareImageView artwork;
    public GenreArtistAlbumAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, c());
    }

    public SquareItemViewHolder(View view) {
        super(view);
    }
}
