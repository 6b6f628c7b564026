/*
 * Shows the firmware entries of the USB device held by SXFIDeviceManager in a RecyclerView, with
 * an empty view until entries arrive. onCreateView builds the list, and onActivityCreated attaches
 * the adapter and starts in the empty state. onResume registers the two listeners and fills the
 * list; onPause unregisters them. The adapter must exist before onResume fills it, which the
 * fragment lifecycle order provides. If no device is connected on resume, the hosting activity is
 * closed.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.devices.ui.FirmwareAdapter;
import app.device.CtDeviceWrapper2;
import app.ui.ItemDecorator;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.SxfiEventDispatcher;
import app.util2.MiscUtils;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import logging.Logger;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import java.util.Collection;
import java.util.List;

public class FirmwareVersionListFragment extends Fragment {
    public String deviceType;
    public CtDeviceWrapper2 firmwareViewModel;
    public RecyclerView firmwareList;
    public FirmwareAdapter firmwareAdapter;
    public View emptyView;

    /**
     * Both listeners are built with this fragment and a numeric tag. They are registered in
     * onResume and removed in onPause, so the two sides must stay in step.
     */
    public final DeviceStateListener connectionListener = new DeviceStateListener(8, this);
    public final SxfiEventDispatcher firmwareListener = new SxfiEventDispatcher(8, this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to the USB type. With no arguments at all, deviceType stays
            // null, yet onResume and onPause both call equals on it, so this fragment expects to
            // be created with arguments.
            this.deviceType = bundle.getString("DeviceSettingsFragment_DeviceType", "DeviceSettingsFragment_USB");
        }
        View view = inflater.inflate(2131492943, container, false);
        this.firmwareList = view.findViewById(2131296502);
        this.firmwareList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        ItemDecorator decoration = new ItemDecorator(this.getActivity(), 2131231416);
        this.firmwareList.addItemDecoration(decoration);
        this.emptyView = view.findViewById(2131296653);

        return view;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // The device is read again on every resume rather than cached from creation, and onPause
        // unregisters from this same reference.
        this.firmwareViewModel = SXFIDeviceManager.getInstance().usbCtDevice;
        if (this.firmwareViewModel != null) {
            this.firmwareViewModel.registerCtDeviceInfoListener(firmwareListener);
        }
        // The connection listener is registered only for the USB device type, and onPause checks
        // the same condition.
        if (this.deviceType.equals("DeviceSettingsFragment_USB")) {
            DeviceManager.getInstance().registerDeviceInfoListener(connectionListener);
        }
        populateAdapter2();
        // The list is filled first. If DeviceManager then reports no connected device, the hosting
        // activity is finished; a detached fragment has no activity and skips the finish.
        if (!DeviceManager.getInstance().hasConnectedDevice()) {
            Logger.warn("FirmwareVersionListFragment", "onResume> ");
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public final void onPause() {
        if (this.firmwareViewModel != null) {
            this.firmwareViewModel.unregisterCtDeviceInfoListener(firmwareListener);
        }
        if (this.deviceType.equals("DeviceSettingsFragment_USB")) {
            DeviceManager.getInstance().unregisterDeviceConnectionCallback(connectionListener);
        }
        super.onPause();
    }

    /**
     * Does nothing when there is no USB device or when its list is null or empty, which leaves the
     * adapter's previous rows in place.
     */
    public final void populateAdapter2() {
        CtDeviceWrapper2 deviceModel = SXFIDeviceManager.getInstance().usbCtDevice;
        if (deviceModel != null) {
            List<SXFIFirmwareInfo> firmwareList = deviceModel.firmwareInfoList;
            if (firmwareList != null && !firmwareList.isEmpty()) {
                Logger.getInstance().info("populateAdapter() > handleFirmwareList");
                List<SXFIFirmwareInfo> firmwareList2 = deviceModel.firmwareInfoList;
                Logger.getInstance().info("handleFirmwareList() > firmwareList: " + firmwareList2);
                // firmwareCollection is the same list object as deviceModel.firmwareInfoList, so
                // the removal below edits the device's own list rather than a copy.
                Collection<SXFIFirmwareInfo> firmwareCollection = firmwareList2;
                // drop entries without a readable version
                firmwareCollection.removeIf(new FirmwareFilter(0));
                FirmwareAdapter adapter = this.firmwareAdapter;
                // The adapter contents are replaced wholesale and every row is redrawn. For
                // example, three entries where one lacks a version leave two rows.
                adapter.items.clear();
                adapter.items.addAll(firmwareCollection);
                adapter.notifyDataSetChanged();
                RecyclerView listView = this.firmwareList;
                // Called with true only once entries exist; onActivityCreated calls it with false
                // before any data arrives.
                MiscUtils.showOrHideWithFade(true, listView, this.emptyView);
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.firmwareAdapter = new FirmwareAdapter(this.getActivity());
        this.firmwareList.setAdapter(this.firmwareAdapter);
        MiscUtils.showOrHideWithFade(false, this.firmwareList, this.emptyView);
        setHasOptionsMenu(true);
    }
}
