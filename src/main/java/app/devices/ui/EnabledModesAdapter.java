/*
 * Shows the supported modes as a grid of icons inside a popup and sends the tapped mode to the
 * active device over USB or Bluetooth. The caller must set popupWindow, checkIcon, spanCount and
 * the modes list before binding or clicks, since each is read without any setup here. Binding
 * marks a cell selected only when hasSelection is set and its mode equals selectedMode; the first
 * cell's state also drives the shared checkIcon. Taps arrive from each ModeViewHolder's image
 * listener and call onItemClick, which updates selectedMode and rebinds every cell.
 */
package app.devices.ui;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import app.device.CtDeviceWrapper2;
import app.device.SxfiDevice;
import app.ble2.BluzDeviceBase;
import app.listeners.ItemTypeProvider;
import logging.Logger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;

import java.util.ArrayList;

public final class EnabledModesAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
   public final NowPlayingActivity activity;
   public final LayoutInflater inflater;
   public final ArrayList modes;
   public PopupWindow popupWindow;
   public ImageView checkIcon;
   public int spanCount;
   public String selectedMode;
   public boolean hasSelection;

   public EnabledModesAdapter(NowPlayingActivity activity) {
      this.activity = activity;
      this.inflater = LayoutInflater.from(activity);
      this.modes = new ArrayList();
   }

   /**
    * Maps a mode string to a drawable id in two steps, string to case index then index to
    * resource, so "MV  " and "SSPA" share one icon; unknown modes return -1.
    */
   public static int iconForMode(String mode) {
      byte result = -1;
      switch (mode) {
         case "SXFI_OFF":
            result = 0; break;
         case "MV  ":
            result = 1; break;
         case "PCG ":
            result = 2; break;
         case "SSPA":
            result = 3;
      }

      switch (result) {
         case 0:
            return 2131231028;
         case 1:
         case 3:
            return 2131231029;
         case 2:
            return 2131231027;
         default:
            return -1;
      }
   }

   @Override
   public final int getItemCount() {
      return this.modes.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ModeViewHolder h = (ModeViewHolder)holder;
      ArrayList modes = this.modes;
      String mode = (String)modes.get(position);
      View itemView = h.itemView;
      // Only the image reacts to taps, through the listener set in ModeViewHolder.
      itemView.setClickable(false);

      int modeRes;
      // A -1 result leaves whatever image the recycled view already had.
      if ((modeRes = iconForMode(mode)) > -1) {
         h.image.setImageResource(modeRes);
      }

      if (this.hasSelection) {
         String selectedMode = this.selectedMode;
         if (selectedMode != null && selectedMode.equals(modes.get(position))) {
            h.image.setSelected(true);
         } else {
            h.image.setSelected(false);
         }
      } else {
         h.image.setSelected(false);
      }

      // With no selection the last cell is drawn selected instead, as the fallback choice.
      if (position == 0) {
         if (h.image.isSelected()) {
            this.checkIcon.setImageResource(2131231414);
         } else {
            this.checkIcon.setImageResource(2131231413);
         }
      } else if (position == modes.size() - 1 && !this.hasSelection) {
         h.image.setSelected(true);
      }

      // the background depends on where the cell sits in the grid
      if (modes.size() <= this.spanCount) {
         // One row: only the first and last cells get end-cap backgrounds.
         if (position == 0) {
            h.image.setBackground(this.activity.getDrawable(2131231406));
         } else if (position == modes.size() - 1) {
            h.image.setBackground(this.activity.getDrawable(2131231407));
         }
      } else {
         // Example with spanCount 4 and 6 modes: the last row index is 5/4 = 1, so cell 4 is
         // bottom-left, cell 0 first, cell 3 top-right, and cell 5 matches no branch because 6 % 4
         // is not 0.
         boolean lastRow = position / this.spanCount == (modes.size() - 1) / this.spanCount;

         if (lastRow && position % this.spanCount == 0) {
            h.image.setBackground(this.activity.getDrawable(2131231408));
         } else if (position == 0) {
            h.image.setBackground(this.activity.getDrawable(2131231404));
         } else if (lastRow && position == modes.size() - 1 && (position + 1) % this.spanCount == 0) {
            h.image.setBackground(this.activity.getDrawable(2131231409));
         } else if (position == this.spanCount - 1) {
            h.image.setBackground(this.activity.getDrawable(2131231405));
         }
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(2131493009, parent, false);
      return new ModeViewHolder(view, this);
   }

   @Override
   public final void onItemClick(View view, int position) {
      // Taps are ignored unless the popup's content view is activated.
      if (this.popupWindow.getContentView().isActivated()) {
         // the last entry turns the button state off
         boolean disable = position == this.modes.size() - 1;

         String selectedMode = (String)this.modes.get(position);
         if (this.popupWindow != null) {
            SxfiDevice device = DeviceManager.getInstance().activeDevice;
            if (device != null) {
               // Choosing the last entry only turns the button state off and keeps the earlier
               // selectedMode; any other entry sends the mode before switching the button on.
               if (device.isUsb()) {
                  CtDeviceWrapper2 ctDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                  if (ctDevice != null) {
                     if (disable) {
                        ctDevice.sendSetButtonState(false);
                     } else {
                        ctDevice.sendSetActiveMultiMode(selectedMode);
                        ctDevice.sendSetButtonState(true);
                        this.selectedMode = selectedMode;
                        this.notifyDataSetChanged();
                     }

                     this.popupWindow.dismiss();
                     return;
                  }
               } else if (device.isBt()) {
                  // Bluetooth needs both the wrapper and a matching BLE device; the mode is stored
                  // on the wrapper and the activity button updated even when disabling.
                  CtDeviceWrapper2 ctDevice = SXFIDeviceManager.getInstance().bleCtDevice;
                  BluzDeviceBase btDevice = BleConnectionManager.getInstance().findMatchingDevice(device);
                  if (ctDevice != null && btDevice != null) {
                     ctDevice.selectedMode = selectedMode;
                     this.activity.updateSxfiButton(!disable);
                     if (disable) {
                        ctDevice.sendSetButtonState(false);
                     } else {
                        ctDevice.sendSetActiveMultiMode(selectedMode);
                        ctDevice.sendSetButtonState(true);
                        this.selectedMode = selectedMode;
                        this.notifyDataSetChanged();
                     }

                     // If no device object is found the popup stays open.
                     this.popupWindow.dismiss();
                     return;
                  }
               }
            } else {
               Logger.warn("SXFIDeviceEnabledModesAdapter", "SXFIDeviceEnabledModesAdapter.onItemClick> ABORT! active playback device is not SXFI device!");
            }
         }

      }
   }
}
