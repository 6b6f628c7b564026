/*
 * Holds the views of one head profile row and routes its clicks. A plain tap on the row calls the
 * adapter's onItemClick with the holder's current adapter position. When a long-click owner is
 * given, the row also gets a long-click handler and the menu handler is stored. The selected icon
 * gets its click handler only in that case too. Without an owner, longClickListener and
 * menuListener stay null.
 */
package headprofile.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;


import app.ui.callbacks.SxfiLongClickListener;
import app.ui.callbacks.ViewClickListener2;

import app.device.model.TypedWrapper;

public final class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final HeadProfileAdapter listener;
    public HeadProfileAdapter longClickListener;

    public TypedWrapper menuListener;

    public final View itemView;
    public final RelativeLayout container;
    public final TextView dateText;
    public final TextView timeText;
    public final ImageView genIcon;
    public final ImageView selectedIcon;

    public ProfileViewHolder(View view, HeadProfileAdapter clickListener, HeadProfileAdapter longClickOwner, TypedWrapper menuHandler) {
        super(view);
        SxfiLongClickListener longClickHandler = new SxfiLongClickListener(1, this);
        ViewClickListener2 iconClickHandler = new ViewClickListener2(16, this);
        this.itemView = view;
        this.container = (RelativeLayout)this.itemView.findViewById(R.id.item_container);
        this.dateText = (TextView)this.itemView.findViewById(R.id.date_text);
        this.timeText = (TextView)this.itemView.findViewById(R.id.time_text);
        this.genIcon = (ImageView)this.itemView.findViewById(R.id.gen_icon);
        this.selectedIcon = (ImageView)this.itemView.findViewById(R.id.selected_icon);
        this.itemView.setOnClickListener(this);
        this.listener = clickListener;
        if (longClickOwner != null) {
            this.itemView.setOnLongClickListener(longClickHandler);
            this.longClickListener = longClickOwner;
            // The icon click handler and the menu handler are set only when the layout contains a
            // selected_icon view.
            if (this.selectedIcon != null) {
                this.selectedIcon.setOnClickListener(iconClickHandler);
                this.menuListener = menuHandler;
            }
        }

    }

    @Override
    public final void onClick(View view) {
        // The position is read at click time, not at bind time, so it reflects any moves of the
        // row since it was bound.
        this.listener.onItemClick(view, this.getAdapterPosition());
    }
}
