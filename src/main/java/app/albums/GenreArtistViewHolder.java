/*
 * Holds the name, album-count, track-count and artwork views of one genre artist row and passes a
 * tap on the row to GenreArtistAdapter.onItemClick with the holder's current adapter position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class GenreArtistViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public TextView countText;
    public ImageView artwork;
    public GenreArtistAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getAdapterPosition());
    }

    public GenreArtistViewHolder(View view) {
        super(view);
    }
}
