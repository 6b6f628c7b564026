/*
 * Holds one mode cell's image and routes its clicks back to the owning adapter.
 */
package app.devices.ui;

import app.ui.callbacks.ViewClickListener2;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ModeViewHolder extends RecyclerView.ViewHolder {
   public final ImageView image;
   public final EnabledModesAdapter adapter;

   public ModeViewHolder(View view, EnabledModesAdapter adapter) {
      super(view);
      // The listener is built from this holder, with code 5, before the image exists.
      ViewClickListener2 listener = new ViewClickListener2(5, this);
      this.image = (ImageView)view.findViewById(2131297145);
      this.adapter = adapter;
      this.image.setOnClickListener(listener);
   }
}
