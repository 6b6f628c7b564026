package app.albums;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import y0.e0_2;

public final class GenreArtistViewHolder extends e0_2
    implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public TextView countText;
    public ImageView artwork;
    public GenreArtistAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, c());
    }

    public GenreArtistViewHolder(View view) {
        super(view);
    }
}
