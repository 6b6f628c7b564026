/*
 * Drives a RecyclerView of SXFIFirmwareInfo entries for the device that SXFIDeviceManager holds as
 * pendingDevice. Binding shows each version and date. It activates the row whose version code
 * equals the pending device's revisedName and controls a badge on row 0. Clicking a different
 * version stores that info on the USB device wrapper and opens a dialog through the shared
 * FwUpdateDialogHelper instance. The click also marks the matching DeviceEntry as notified and
 * loads the release note as HTML into a WebView.
 */
package app.devices.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;

import sxfi.device.SXFIDeviceManager;

import android.app.Dialog;
import android.content.res.Resources;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import logging.Logger;

import app.util2.MiscUtils;

import firmware.DeviceEntry;
import firmware.FwUpdateDialogHelper;


import app.listeners.ItemTypeProvider;


import java.util.ArrayList;

public final class FirmwareAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    /**
     * It is final and assigned true only in the constructor, so every bound row is enabled.
     */
    public final boolean enabled;
    public final FragmentActivity activity;
    public final ArrayList items;
    public final LayoutInflater inflater;
    /**
     * Holds the row view from the most recent onCreateViewHolder call.
     */
    public View inflatedView;
    /**
     * The value -1 means no row is selected. onItemClick resets it to -1 and refreshes the row it
     * held before.
     */
    public int selectedPosition;

    public FirmwareAdapter(FragmentActivity activity) {
        this.enabled = true;
        this.selectedPosition = -1;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // All rows share view type 0. The get call still throws for an index outside the list.
        this.items.get(position);
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FirmwareViewHolder h = (FirmwareViewHolder) holder;
        Object obj = this.items.get(position);
        // Entries that are not SXFIFirmwareInfo are left unbound.
        if (obj instanceof SXFIFirmwareInfo) {
            View view = h.rootView;
            view.setEnabled(this.enabled);
            SXFIFirmwareInfo info = (SXFIFirmwareInfo) obj;
            String readableVerCode = info.getReadableVerCode();
            String updatedDate = info.getUpdatedDate();
            TextView textView = h.versionText;
            textView.setText(readableVerCode);
            TextView textView2 = h.dateText;
            textView2.setText(updatedDate);
            ProductConfig productConfig = SXFIDeviceManager.getInstance().pendingDevice;
            // With no pending device, the activation state and the badge are not touched, so a
            // recycled row keeps whatever they were.
            if (productConfig != null) {
                // A row is activated when the pending device's revisedName equals this row's
                // version code.
                boolean contains = productConfig.revisedName.equals(info.getReadableVerCode());
                RelativeLayout relativeLayout = h.itemLayout;
                relativeLayout.setActivated(contains);
                textView.setActivated(contains);
                textView2.setActivated(contains);
                // The badge is hidden when the pending device already has the latest firmware, and
                // shown only on row 0 otherwise. Other rows always hide it.
                // firmwareInfo must be non-null here.
                boolean contains2 = productConfig.revisedName.equals(SXFIDeviceManager.getInstance().firmwareInfo.getReadableVerCode());
                ImageView imageView = h.badgeView;
                if (contains2 || position != 0) {
                    imageView.setVisibility(8);
                } else {
                    imageView.setVisibility(0);
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The holder's view fields are assigned here, after construction, and the holder is set as
        // the row's click listener.
        this.inflatedView = this.inflater.inflate(2131492999, viewGroup, false);
        View view = this.inflatedView;
        FirmwareViewHolder h = new FirmwareViewHolder(view);
        h.rootView = view;
        h.itemLayout = (RelativeLayout) view.findViewById(2131296651);
        h.versionText = (TextView) view.findViewById(2131296654);
        h.dateText = (TextView) view.findViewById(2131296650);
        h.badgeView = (ImageView) view.findViewById(2131296652);
        view.setOnClickListener(h);
        h.adapter = this;
        return h;
    }

    @Override
    public final void onItemClick(View view, int i) {
        int i2 = this.selectedPosition;
        this.selectedPosition = -1;
        notifyItemChanged(i2);
        // When the clicked version differs from the pending device's version, this wrapper must be
        // non-null, because firmwareInfo is written to it.
        CtDeviceWrapper2 ctDeviceWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
        Object obj = this.items.get(i);
        if (obj instanceof SXFIFirmwareInfo) {
            SXFIFirmwareInfo info = (SXFIFirmwareInfo) obj;
            ProductConfig productConfig = SXFIDeviceManager.getInstance().pendingDevice;
            // Clicking the version that equals the pending device's revisedName changes nothing
            // more.
            if (productConfig != null && !productConfig.revisedName.equals(info.getReadableVerCode())) {
                ctDeviceWrapper.firmwareInfo = info;
                // Creates the shared helper with mode 0 the first time it is needed. Later clicks
                // reuse the same instance.
                if (FwUpdateDialogHelper.instance == null) {
                    Logger.log("FWUpdateDialogHelper", "getInstance> create new instance.");
                    FwUpdateDialogHelper.instance = new FwUpdateDialogHelper(0);
                }
                FwUpdateDialogHelper firmwareUpdateDialogHelper = FwUpdateDialogHelper.instance;
                ProductConfig productConfig2 = firmwareUpdateDialogHelper.device;
                Dialog dialog = firmwareUpdateDialogHelper.dialog;
                // Stops if a dialog is already showing or the helper has no device. By this point
                // the info has already been stored on the USB wrapper.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                if (productConfig2 == null) {
                    return;
                }
                FragmentActivity activity = this.activity;
                firmwareUpdateDialogHelper.activity = activity;
                firmwareUpdateDialogHelper.info = info;
                // Builds the dialog body from the helper's device display name and the chosen
                // version code. Both button labels depend on isFWAvailable, and both buttons use
                // the helper's click listeners.
                View inflate = activity.getLayoutInflater().inflate(2131492985, null);
                ((TextView) inflate.findViewById(2131296646)).setText(productConfig2.getDisplayName());
                ((TextView) inflate.findViewById(2131296647)).setText(activity.getString(2131886296, info.getReadableVerCode(), productConfig2.getDisplayName()));
                Button button = (Button) inflate.findViewById(2131296649);
                button.setText(info.isFWAvailable() ? 2131886299 : 2131886300);
                button.setOnClickListener(firmwareUpdateDialogHelper.positiveClick);
                Button button2 = (Button) inflate.findViewById(2131296648);
                button2.setText(info.isFWAvailable() ? 2131886297 : 2131886301);
                button2.setOnClickListener(firmwareUpdateDialogHelper.negativeClick);
                firmwareUpdateDialogHelper.dialog = MiscUtils.showDialogWithView(activity, inflate);
                SXFIDeviceManager instance = SXFIDeviceManager.getInstance();
                String revisedName = info.getReadableVerCode();
                String str = productConfig2.uniqueId;
                SXFIProductTransport transport = productConfig2.transport;
                // The DeviceEntry is looked up by version code, uniqueId and transport. A match is
                // marked as notified.
                DeviceEntry findDeviceInfo = instance.findDeviceInfo(revisedName, str, transport);
                if (findDeviceInfo != null) {
                    findDeviceInfo.notified = true;
                }
                // The release note is requested in the system locale's language. getBytes uses the
                // platform default charset, and flag 1 is Base64.NO_PADDING, which matches the
                // base64 encoding given to loadData.
                String releaseNote = info.getReleaseNote(activity, Resources.getSystem().getConfiguration().locale.getLanguage());
                if (releaseNote != null) {
                    String encodeToString = Base64.encodeToString(releaseNote.getBytes(), 1);
                    WebView webView = (WebView) firmwareUpdateDialogHelper.dialog.findViewById(2131297034);
                    if (webView != null) {
                        if (encodeToString != null && !encodeToString.isEmpty()) {
                            webView.setVisibility(0);
                            webView.loadData(encodeToString, "text/html", "base64");
                            // The WebView height comes from the encoded string. The colour 0 gives
                            // a transparent background, and layer type 1 is
                            // View.LAYER_TYPE_SOFTWARE.
                            webView.getLayoutParams().height = MiscUtils.calculateListHeight(encodeToString);
                            webView.setBackgroundColor(0);
                            webView.setLayerType(1, null);
                            return;
                        }
                        // An empty encoding hides the WebView. A null release note leaves the
                        // WebView in whatever state the layout gives it.
                        webView.setVisibility(8);
                    }
                }
            }
        }
    }
}
