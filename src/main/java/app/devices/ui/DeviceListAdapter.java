/*
 * Drives a RecyclerView that shows a mixed list of HeaderItem, ProductConfig and BluzDeviceBase
 * entries, all held in items. Binding reads global state from the SXFIDeviceManager,
 * BleConnectionManager and DeviceManager singletons and uses it to choose each row's status text,
 * colours, icons, opacity and background. Row clicks come back through DeviceViewHolder into
 * onItemClick. Depending on the entry, onItemClick opens the system Bluetooth settings, asks
 * SXFIDeviceManager to start personalization, or shows progress on the clicked row and starts a
 * DeviceTaskRunnable on a new thread. The progress views and hideProgressTask are shared between
 * showProgress and onItemClick.
 */
package app.devices.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device.SxfiDevice;

import app.ble2.BluzDeviceBase;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeferredActionRunnable;
import app.device2.TaskDispatcher;
import app.util2.MiscUtils;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import androidx.core.content.ContextCompat;

import app.ble2.BleDevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import logging.Logger;

import app.listeners.ItemTypeProvider;


import java.util.ArrayList;
import java.util.Iterator;

public final class DeviceListAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * adapter. This class uses it only to drop pending posts of hideProgressTask.
     */
    public final Handler handler = new Handler();
    /**
     * onItemClick removes any pending post of this task from handler before it changes the
     * progress views.
     */
    public final DeferredActionRunnable hideProgressTask = new DeferredActionRunnable(4, this);
    /**
     * Passed to every non-header DeviceViewHolder; header holders receive null instead.
     */
    public final TaskDispatcher clickListener = new TaskDispatcher(3, this);
    public final FragmentActivity activity;
    /**
     * Untyped list whose positions are the adapter positions. Only HeaderItem, ProductConfig and
     * BluzDeviceBase entries are bound; a row of any other type is left as the recycled view was.
     */
    public final ArrayList items;
    public final LayoutInflater inflater;
    /**
     * Null until showProgress runs. After that, both progress fields point into the most recently
     * clicked BLE row, and onItemClick hides them before it starts a new action.
     */
    public RelativeLayout progressLayout;
    public ImageView progressIcon;
    /**
     * This class only reads selectedFirmware and updateInProgress. A ProductConfig row gets the
     * highlighted background only when both are set and the uniqueId matches.
     */
    public ProductConfig selectedFirmware;
    public boolean updateInProgress;
    /**
     * Holds the BLE row that onBindViewHolder last marked as activated.
     */
    public View activeView;

    public DeviceListAdapter(FragmentActivity activity) {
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
        // Headers return -1 and every other entry returns 0. onCreateViewHolder relies on -1 to
        // build a holder with no click dispatcher.
        return this.items.get(position) instanceof HeaderItem ? -1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds, because onCreateViewHolder only ever builds DeviceViewHolder.
        DeviceViewHolder h = (DeviceViewHolder) holder;
        Object obj = this.items.get(position);
        View view = h.itemView;
        Context activity = this.activity;
        if (obj instanceof HeaderItem) {
            HeaderItem item = (HeaderItem) obj;
            // A header whose text equals this formatted string resource gets its own colours and
            // is clickable. onItemClick compares against the same formatted string to open
            // Bluetooth settings.
            if (item.text.equals(activity.getString(2131886589, activity.getString(2131886159)))) {
                view.setBackgroundColor(activity.getColor(2131100373));
                h.statusText.setTextColor(activity.getColor(2131100375));
                view.setClickable(true);
            } else {
                view.setBackgroundColor(activity.getColor(2131100718));
                h.statusText.setTextColor(activity.getColor(2131100670));
                view.setClickable(false);
            }
            // The value 8 is View.GONE. Header rows show their text in statusText and hide
            // nameText.
            h.nameText.setVisibility(8);
            h.statusText.setText(item.text);
            return;
        }
        if (obj instanceof ProductConfig) {
            ProductConfig item = (ProductConfig) obj;
            SXFIProductTransport transport = item.transport;
            h.nameText.setText(item.getDisplayName());
            int color = activity.getColor(2131100670);
            String activeDeviceUniqueId = SXFIDeviceManager.getInstance().getActiveDeviceUniqueId();
            CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
            String str = item.uniqueId;
            // The status starts as null. If no branch below assigns it, statusText is hidden after
            // the checks.
            String string = null;
            // Only the row whose uniqueId equals the active device's id takes its status from the
            // active device's connectionState. Every other row falls through to the checks for its
            // transport.
            if (activeDevice != null && activeDeviceUniqueId != null && activeDeviceUniqueId.equals(str)) {
                // The cases are connectionState ordinals. Ordinal 0, or any ordinal above 8,
                // leaves the status null. Cases 1, 3 and 4 share one rule: a hidden item shows the
                // query-done string if queryDone is set, and otherwise shows another string in a
                // separate colour.
                switch (activeDevice.connectionState.ordinal()) {
                    case 1:
                        if (item.hidden) {
                            if (item.queryDone) {
                                string = activity.getString(2131886324);
                                break;
                            }
                            string = activity.getString(2131886320);
                            color = activity.getColor(2131100374);
                            break;
                        }
                        string = activity.getString(2131886274);
                        break;
                    case 2:
                        string = activity.getString(2131886273);
                        break;
                    case 3:
                        if (item.hidden) {
                            if (item.queryDone) {
                                string = activity.getString(2131886324);
                                break;
                            }
                            string = activity.getString(2131886320);
                            color = activity.getColor(2131100374);
                            break;
                        }
                        string = activity.getString(2131886325);
                        break;
                    case 4:
                        if (item.hidden) {
                            if (item.queryDone) {
                                string = activity.getString(2131886324);
                                break;
                            }
                            string = activity.getString(2131886320);
                            color = activity.getColor(2131100374);
                            break;
                        }
                        string = activity.getString(2131886272);
                        break;
                    case 5:
                        string = activity.getString(2131886322);
                        break;
                    case 6:
                        // Formats the active device's progressPercent into the template. For
                        // example, 42 is passed to the string as the integer 42.
                        string = activity.getString(2131886323, Integer.valueOf(activeDevice.progressPercent));
                        break;
                    case 7:
                        // Case 7 shows the query-done string when the device is an SxfiHwPlus
                        // device or its product mapping has class SXFI_HARDWARE. A null device
                        // gives a null mapping, so that case gets the other string.
                        if (!activeDevice.isSxfiHwPlusDevice()) {
                            SxfiDevice device = activeDevice.device;
                            SXFIProductMapping productMapping;
                            if (device != null) {
                                productMapping = device.getProductMapping();
                            } else {
                                productMapping = null;
                            }
                            if (productMapping == null || productMapping.getDeviceClass() != SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE) {
                                string = activity.getString(2131886321);
                                break;
                            }
                        }
                        string = activity.getString(2131886324);
                        break;
                    case 8:
                        string = activity.getString(2131886320);
                        color = activity.getColor(2131100374);
                        break;
                    default:
                        break;
                }
            } else if (transport == SXFIProductTransport.USB) {
                if (!item.hidden) {
                    string = activity.getString(2131886273);
                } else if (item.queryDone) {
                    string = activity.getString(2131886324);
                } else {
                    string = activity.getString(2131886320);
                    color = activity.getColor(2131100374);
                }
            } else if (transport == SXFIProductTransport.BLE) {
                // A BLE row that is not active gets a status only when BleConnectionManager knows
                // its address and the item is hidden. Otherwise the status stays hidden.
                if (BleConnectionManager.getInstance().containsDevice(str) && item.hidden) {
                    if (item.queryDone) {
                        string = activity.getString(2131886324);
                    } else {
                        string = activity.getString(2131886320);
                        color = activity.getColor(2131100374);
                    }
                }
            } else if (transport == SXFIProductTransport.BT) {
                // A connected BT row with a pending task shows the progress template at 100 for
                // ordinal 6, or a fixed string for ordinal 7. Other task ordinals show nothing.
                // With no task, a fixed string appears only when queryDone is set.
                if (DeviceManager.getInstance().isBtDeviceConnected(item)) {
                    if (item.pendingTask != null) {
                        int ordinal = item.pendingTask.ordinal();
                        if (ordinal == 6) {
                            string = activity.getString(2131886323, Integer.valueOf(100));
                        } else if (ordinal == 7) {
                            string = activity.getString(2131886321);
                        }
                    } else if (item.queryDone) {
                        string = activity.getString(2131886324);
                    }
                }
            }
            TextView textView = h.statusText;
            // The value 0 is View.VISIBLE and 8 is View.GONE.
            if (string != null) {
                textView.setText(string);
                textView.setVisibility(0);
            } else {
                textView.setVisibility(8);
            }
            ImageView iconView = h.iconView;
            // Only registered USB items, and registered BLE items known to BleConnectionManager,
            // get the first icon. BT items always get the second icon.
            if (item.registered && (transport == SXFIProductTransport.USB || (transport == SXFIProductTransport.BLE && BleConnectionManager.getInstance().containsDevice(str)))) {
                iconView.setImageResource(2131231148);
            } else {
                iconView.setImageResource(2131231182);
            }
            iconView.setVisibility(View.VISIBLE);
            // With a null transport the block is skipped. The row then keeps the enabled state,
            // opacity, text colour and action icon that the recycled view already had.
            if (transport != null) {
                View nameView = h.nameText;
                ImageView actionIcon = h.actionIcon;
                // Cases are SXFIProductTransport ordinals. BLE rows not currently known are
                // disabled and dimmed, with the name at 0.4 and the status and icon at 0.2.
                switch (transport.ordinal()) {
                    case 1:
                        actionIcon.setImageResource(2131231139);
                        actionIcon.setVisibility(View.VISIBLE);
                        view.setEnabled(true);
                        nameView.setAlpha(1.0f);
                        textView.setAlpha(1.0f);
                        textView.setTextColor(color);
                        iconView.setAlpha(1.0f);
                        break;
                    case 2: {
                        actionIcon.setVisibility(View.GONE);
                        boolean contained = BleConnectionManager.getInstance().containsDevice(str);
                        view.setEnabled(contained);
                        nameView.setAlpha(contained ? 1.0f : 0.4f);
                        textView.setAlpha(contained ? 1.0f : 0.2f);
                        textView.setTextColor(color);
                        iconView.setAlpha(contained ? 1.0f : 0.2f);
                        break;
                    }
                    case 3:
                        actionIcon.setVisibility(View.GONE);
                        view.setEnabled(true);
                        nameView.setAlpha(1.0f);
                        textView.setAlpha(1.0f);
                        textView.setTextColor(color);
                        iconView.setAlpha(1.0f);
                        break;
                    default:
                        break;
                }
            }
            // The rows are recycled, and BLE device rows may have activated the view or shown
            // detailText. Resetting both here keeps ProductConfig rows from inheriting that state.
            view.setActivated(false);
            h.detailText.setVisibility(View.INVISIBLE);
            // Both drawables are built on every bind, so the background colour is reapplied each
            // time.
            ColorDrawable defaultDrawable = new ColorDrawable(ContextCompat.getColor(activity, 2131099891));
            ColorDrawable activeDrawable = new ColorDrawable(ContextCompat.getColor(activity, 2131099893));
            ProductConfig selected = this.selectedFirmware;
            if (selected != null && this.updateInProgress && selected.uniqueId.equals(str)) {
                view.setBackground(activeDrawable);
                return;
            }
            view.setBackground(defaultDrawable);
            return;
        }
        if (obj instanceof BluzDeviceBase) {
            BluzDeviceBase item = (BluzDeviceBase) obj;
            String address = item.address;
            // For BLE device rows, the display name comes from MiscUtils and the raw address is
            // shown as the status.
            h.nameText.setText(MiscUtils.getProductRevisedName(item.name, address, SXFIProductTransport.BLE));
            h.statusText.setText(address);
            h.statusText.setVisibility(View.VISIBLE);
            // Restores full opacity and the enabled state, which a recycled, dimmed BLE
            // ProductConfig row may have changed.
            view.setEnabled(true);
            h.nameText.setAlpha(1.0f);
            h.statusText.setAlpha(1.0f);
            h.iconView.setAlpha(1.0f);
            SxfiDevice bleDevice1 = DeviceManager.getInstance().bleDevice;
            View view2 = h.detailText;
            // The row is marked active only when DeviceManager's BLE device has this address and
            // SXFIDeviceManager has an addition scheduled. That row also becomes activeView.
            if (bleDevice1 != null && bleDevice1.productInfo.getAddress().equals(address) && SXFIDeviceManager.getInstance().addDeviceScheduled) {
                view.setActivated(true);
                view2.setVisibility(View.VISIBLE);
                activeView = view;
                return;
            }
            view.setActivated(false);
            view2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both view types inflate the same layout. Header holders are given a null dispatcher.
        // Non-header rows are measured first; measure(0, 0) passes two UNSPECIFIED measure specs.
        View inflate = this.inflater.inflate(2131493003, viewGroup, false);
        if (i == -1) {
            return new DeviceViewHolder(inflate, this, null);
        }
        inflate.measure(0, 0);
        return new DeviceViewHolder(inflate, this, this.clickListener);
    }

    @Override
    public final void onItemClick(View view, int i) {
        ArrayList arrayList = this.items;
        // getAdapterPosition returns -1 for a holder that is no longer attached to a position.
        // This check drops such clicks, and any other out-of-range index.
        if (arrayList == null || arrayList.size() <= i || i < 0) {
            return;
        }
        Object obj = this.items.get(i);
        String activeDeviceUniqueId = SXFIDeviceManager.getInstance().getActiveDeviceUniqueId();
        boolean isActiveDeviceReady = SXFIDeviceManager.getInstance().isActiveDeviceReady(SXFIDeviceManager.getInstance().activeDevice);
        CtDeviceWrapper2 ctDevice = SXFIDeviceManager.getInstance().activeDevice;
        // Set to 1 when the account manager maps the active device's name, address and transport
        // to the SXFI_HARDWARE class. Only the ProductConfig branch reads it.
        int isSxfiHwPlus = 0;
        if (ctDevice != null) {
            String deviceName = ctDevice.deviceName;
            DeviceManager.getInstance();
            SXFIProductMapping sxfiMapping = SXFIAccountMgr.getInstance().getProductMapping(deviceName, ctDevice.address, ctDevice.transport);
            if (sxfiMapping != null && sxfiMapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE) {
                isSxfiHwPlus = 1;
            }
        }
        // Only the special header launches the system Bluetooth settings, using request code 0.
        // Clicks on any other header do nothing.
        if (obj instanceof HeaderItem) {
            String str2 = ((HeaderItem) obj).text;
            String extBle = this.activity.getString(2131886589, this.activity.getString(2131886159));
            if (str2.equals(extBle)) {
                Intent active = new Intent();
                active.setAction("android.settings.BLUETOOTH_SETTINGS");
                this.activity.startActivityForResult(active, 0);
                return;
            }
            return;
        }
        if (obj instanceof ProductConfig) {
            ProductConfig config = (ProductConfig) obj;
            String uniqueId = config.uniqueId;
            boolean shouldSkipProcessing = false;
            // The click is skipped only when this row is the active device, that device is not
            // ready, and it is not hardware class. For example, an active row that is not ready
            // and not hardware logs and returns, while an active row that is ready goes on.
            if (activeDeviceUniqueId != null && activeDeviceUniqueId.equals(uniqueId)) {
                boolean shouldActiveView = !isActiveDeviceReady;
                boolean isExceptional = isSxfiHwPlus == 0;
                shouldSkipProcessing = shouldActiveView && isExceptional;
            }
            if (shouldSkipProcessing) {
                Logger.log("WirelessDevicesAdapter", "selected device is already the active device");
                return;
            }
            BleConnectionManager bleMgr = BleConnectionManager.getInstance();
            BluzDeviceBase targetDevice = null;
            // Searches BLE discovery results for an address equal to this config's uniqueId. The
            // match is used only for the API-level check that follows.
            if (uniqueId != null) {
                Iterator iter = bleMgr.discoveredDevices.iterator();
                while (iter.hasNext()) {
                    BluzDeviceBase base = (BluzDeviceBase) iter.next();
                    if (uniqueId.equals(base.address)) {
                        targetDevice = base;
                        break;
                    }
                }
            }
            // On API 34 and above, a matching BleDevice stops the action and shows an error dialog
            // with the config's display name.
            if (Build.VERSION.SDK_INT >= 34 && (targetDevice instanceof BleDevice)) {
                Logger.log("WirelessDevicesAdapter", "ibluz not supported from android 14 and above due to ibluz lib compatibility issue");
                MiscUtils.showErrorDialog(activity, config.getDisplayName());
                return;
            }
            SXFIDeviceManager scheduler = SXFIDeviceManager.getInstance();
            // The list position is passed, not the config. Result 0 hides any progress and cancels
            // hideProgressTask. Result 1 shows a toast naming the device. Results 2 and 4 blink
            // the snackbar when the activity is a BaseActivity. Any other result does nothing.
            int result = scheduler.startSingleDevicePersonalization(i);
            if (result == 0) {
                if (progressLayout != null && progressIcon != null) {
                    progressLayout.setVisibility(View.GONE);
                    progressIcon.setVisibility(View.GONE);
                }
                handler.removeCallbacks(hideProgressTask);
            } else if (result == 1) {
                MiscUtils.showToast(activity, activity.getString(2131886289, config.getDisplayName()), false);
            } else if ((result == 2 || result == 4) && activity instanceof BaseActivity) {
                ((BaseActivity) activity).blinkSnackbar();
            }
            return;
        }
        if (obj instanceof BluzDeviceBase) {
            // A BLE device row is refused in three cases, checked in this order: it is already the
            // active device, any active device is ready, or it is a BleDevice on API 34 or above.
            if (activeDeviceUniqueId != null && activeDeviceUniqueId.equals(((BluzDeviceBase) obj).address)) {
                Logger.log("WirelessDevicesAdapter", "selected device is already the active device");
                return;
            }
            if (isActiveDeviceReady) {
                MiscUtils.showToast(this.activity, this.activity.getString(2131886603), false);
                return;
            }
            if (Build.VERSION.SDK_INT >= 34 && (obj instanceof BleDevice)) {
                Logger.log("WirelessDevicesAdapter", "ibluz not supported from android 14 and above due to ibluz lib compatibility issue");
                BluzDeviceBase device = (BluzDeviceBase) obj;
                MiscUtils.showErrorDialog(this.activity, MiscUtils.getProductRevisedName(device.name, device.address, SXFIProductTransport.BLE));
                return;
            }
            // Hides the progress views of the previously clicked row and cancels hideProgressTask
            // before it shows progress on this row.
            if (this.progressLayout != null && this.progressIcon != null) {
                this.progressLayout.setVisibility(8);
                this.progressIcon.setVisibility(8);
            }
            this.handler.removeCallbacks(this.hideProgressTask);
            // The view is the clicked row view. The device addition then runs as
            // DeviceTaskRunnable mode 0 on a new thread, not on the UI thread.
            showProgress(view);
            new Thread(new DeviceTaskRunnable((BluzDeviceBase) obj, 0)).start();
        }
    }

    /**
     * Replaces the whole list with a copy of arrayList. A null or empty argument leaves a single
     * HeaderItem holding message. notifyDataSetChanged then rebinds every row.
     */
    public final void updateItems(String message, ArrayList arrayList) {
        ArrayList arrayList2 = this.items;
        arrayList2.clear();
        if (arrayList != null) {
            arrayList2.addAll(arrayList);
        }
        if (arrayList2.isEmpty()) {
            arrayList2.add(new HeaderItem(message));
        }
        notifyDataSetChanged();
    }

    /**
     * Goes through the same steps as updateItems: clear, copy, add a single header if the list is
     * empty, then notify.
     */
    public final void replaceItems(String str, ArrayList arrayList) {
        ArrayList arrayList2 = this.items;
        arrayList2.clear();
        if (arrayList != null) {
            arrayList2.addAll(arrayList);
        }
        if (arrayList2.isEmpty()) {
            arrayList2.add(new HeaderItem(str));
        }
        notifyDataSetChanged();
    }

    /**
     * The given view must contain both ids. If either lookup returns null, the setVisibility call
     * below throws a NullPointerException.
     */
    public final void showProgress(View view) {
        this.progressLayout = (RelativeLayout) view.findViewById(2131296798);
        this.progressIcon = (ImageView) view.findViewById(2131296799);
        RelativeLayout progressLayout = this.progressLayout;
        progressLayout.setVisibility(View.VISIBLE);
        ImageView progressIcon = this.progressIcon;
        progressIcon.setVisibility(View.VISIBLE);
    }
}
