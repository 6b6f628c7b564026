package app.albums;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import y0.e0_2;

/**
 * Row holder that forwards clicks to owner. owner starts null and must be set before any click.
 */
public final class SongViewHolder extends e0_2
    implements android.view.View.OnClickListener
{

    public ImageView imageIcon;
    public TextView textDetail;
    public TextView textSubtitle;
    public TextView textTitle;
    public MainListAdapter owner;

    @Override
    public final void onClick(View view)
    {
        owner.onItemClick(view, c());
    }

    public SongViewHolder(View view)
    {
        super(view);
    }
}
