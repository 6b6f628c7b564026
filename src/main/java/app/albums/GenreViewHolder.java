/*
 * Holds a genre row's name and track-count views and hands a tap to MainListAdapter.onItemClick at
 * the holder's current adapter position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;


public final class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public MainListAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getAdapterPosition());
    }

    public GenreViewHolder(View view) {
        super(view);
    }
}
