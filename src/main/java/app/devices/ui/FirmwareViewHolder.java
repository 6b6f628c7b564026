/*
 * Row holder for FirmwareAdapter; its view fields and adapter are filled in by onCreateViewHolder
 * after construction. A click forwards the adapter position to that adapter's onItemClick, which
 * needs adapter to be set first.
 */
package app.devices.ui;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


public final class FirmwareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View rootView;
    public RelativeLayout itemLayout;
    public TextView versionText;
    public TextView dateText;
    public ImageView badgeView;
    public FirmwareAdapter adapter;

    @Override
    public final void onClick(View view) {
        int position = getAdapterPosition();
        FirmwareAdapter firmwareAdapter = this.adapter;
        firmwareAdapter.onItemClick(view, position);
    }

    public FirmwareViewHolder(View view) {
        super(view);
    }
}
