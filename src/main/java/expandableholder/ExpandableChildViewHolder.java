package expandableholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A child row of a group in an expandable list. */
public abstract class ExpandableChildViewHolder extends RecyclerView.ViewHolder {
    public ExpandableChildViewHolder(View itemView) {
        super(itemView);
    }
}
