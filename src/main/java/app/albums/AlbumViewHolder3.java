/*
 * Holds a row's title and artist views and passes each tap on the row to
 * MainListAdapter.onItemClick with the holder's position, so adapter must be set before any tap.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;


public final class AlbumViewHolder3 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleView, artistView;
    public MainListAdapter adapter;

    public AlbumViewHolder3(View view) {
        super(view);
    }
    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getPosition());
    }
}
