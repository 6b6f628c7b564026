/*
 * Holds the child views of one device row, looked up once when the holder is built. A click on the
 * row sends the adapter position to DeviceListAdapter.onItemClick, and the icon gets its own
 * ViewClickListener2, built with mode 4. The click dispatcher passed in is stored in callback.
 */
package app.devices.ui;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.callbacks.ViewClickListener2;

import app.device2.TaskDispatcher;


public final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView actionIcon;
    public final DeviceListAdapter adapter;
    public final TaskDispatcher callback;
    public final TextView detailText;
    public final ImageView iconView;
    public final TextView nameText;
    public final TextView statusText;

    public DeviceViewHolder(View view, DeviceListAdapter adapter, TaskDispatcher callback) {
        super(view);
        ViewClickListener2 actionClickListener = new ViewClickListener2(4, this);
        this.nameText = (TextView) view.findViewById(2131296508);
        this.statusText = (TextView) view.findViewById(2131296522);
        this.iconView = (ImageView) view.findViewById(2131296516);
        this.actionIcon = (ImageView) view.findViewById(2131296523);
        this.detailText = (TextView) view.findViewById(2131296507);
        // Header holders register this listener too. That is how a click on the special header
        // reaches onItemClick and opens the Bluetooth settings.
        view.setOnClickListener(this);
        this.adapter = adapter;
        this.iconView.setOnClickListener(actionClickListener);
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The position is -1 when the holder is detached. onItemClick's bounds check then ignores
        // the click.
        int position = getAdapterPosition();
        DeviceListAdapter deviceListAdapter = this.adapter;
        deviceListAdapter.onItemClick(view, position);
    }
}
