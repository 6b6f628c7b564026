/*
 * Holds a square-artwork row's title, subtitle and image views and passes a tap on the row to the
 * adapter field's onItemClick, using the holder's current adapter position; that field must be set
 * before the first tap.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;


public final class SquareItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public SquareImageView artwork;
    public GenreArtistAlbumAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getAdapterPosition());
    }

    public SquareItemViewHolder(View view) {
        super(view);
    }
}
