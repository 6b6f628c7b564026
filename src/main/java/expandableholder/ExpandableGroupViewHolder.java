package expandableholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The header row of a group in an expandable list. A click on it expands or collapses the group
 * through the adapter; expand and collapse let the row follow the state.
 */
public abstract class ExpandableGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /** Set by the adapter: toggles the group at a list position. */
    public GroupClickListener clickListener;

    public interface GroupClickListener {
        void onGroupClick(int position);
    }

    public ExpandableGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onGroupClick(getAdapterPosition());
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
