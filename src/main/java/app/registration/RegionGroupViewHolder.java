/*
 * Header row of one region group: its arrow icon points up while the group is expanded and down
 * while it is collapsed. RegionListAdapter fills the title and arrow fields right after
 * construction.
 */
package app.registration;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.R;

import expandableholder.ExpandableGroupViewHolder;

public final class RegionGroupViewHolder extends ExpandableGroupViewHolder {
    public TextView titleView;
    public ImageButton arrowButton;

    @Override
    public final void expand() {
        this.arrowButton.setImageResource(R.drawable.xfi_ic_arrow_up_black);
    }

    @Override
    public final void collapse() {
        this.arrowButton.setImageResource(R.drawable.xfi_ic_arrow_down_black);
    }

    public RegionGroupViewHolder(View view) {
        super(view);
    }
}
