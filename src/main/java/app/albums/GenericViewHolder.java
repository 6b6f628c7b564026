/*
 * Row holder for a SongListAdapter list with title, subtitle, extra and duration text plus a cover
 * image; taps go to adapter.onItemClick with getPosition(), so adapter must be assigned before the
 * row can be tapped.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public TextView subtitleView;
    public TextView extraView;
    public SongListAdapter adapter;
    public View rowView;
    public TextView durationView;
    public ImageView coverView;

    public GenericViewHolder(View itemView0) {
        super(itemView0);
    }

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, getPosition());
    }
}
