/*
 * Holds the title, subtitle and square artwork views of one album row and forwards a tap on the
 * row to AlbumAdapter2.onItemClick with the holder's current adapter position; adapter must be set
 * before the first tap.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;


public final class AlbumViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public SquareImageView artwork;
    public AlbumAdapter2 adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getAdapterPosition());
    }

    public AlbumViewHolder2(View view) {
        super(view);
    }
}
