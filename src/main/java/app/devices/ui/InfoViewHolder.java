/*
 * Plain holder with four public view fields that stay null, because the constructor only passes
 * the row view to RecyclerView.ViewHolder.
 */
package app.devices.ui;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public final class InfoViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleText;
    public TextView versionText;
    public TextView dateText;

    public InfoViewHolder(View view) {
        super(view);
    }
}
