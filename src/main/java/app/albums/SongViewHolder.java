/*
 * Holds the views of one row and forwards each tap to its owner adapter's onItemClick, together
 * with the row's current adapter position.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class SongViewHolder extends RecyclerView.ViewHolder
    implements android.view.View.OnClickListener
{

    public ImageView imageIcon;
    public TextView textDetail;
    public TextView textSubtitle;
    public TextView textTitle;
    /**
     * Must be set before the first tap, because onClick calls through it.
     */
    public MainListAdapter owner;

    @Override
    public final void onClick(View view)
    {
        owner.onItemClick(view, getAdapterPosition());
    }

    public SongViewHolder(View view)
    {
        super(view);
    }
}
