/*
 * Runs one of the fragment's posted steps, chosen by the case id given at construction: 0 closes
 * the connect dialog, 1 and 2 redraw the my-devices or available-devices list, 3 saves the active
 * device to My Devices and may start personalization and the setup prompt, and any other id
 * registers the active device with DalleVoManager. The fragment's dismissDialog and
 * updateFocusOnAvailableDevices post ids 0 and 2 on its Handler. Cases 3 and 4 read and change
 * shared singleton state in SXFIDeviceManager and DalleVoManager, so the result depends on which
 * device is active when the step runs.
 */
package app.devicesettings;

import androidx.recyclerview.widget.RecyclerView;

import sxfi.device.SXFIDeviceManager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dallevo.DalleVoManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.util2.MiscUtils;
import sxfi.device.DeviceManager;
import logging.Logger;

// Runs one of the fragment's deferred actions, selected by case id.
public final class ManageDevicesRunnable implements Runnable
{
    public final int caseId;
    public final ManageMyDevicesFragment fragment;

    public ManageDevicesRunnable(ManageMyDevicesFragment fragment, int caseId)
    {
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        ManageMyDevicesFragment fragment = this.fragment;
        switch (caseId)
        {
            case 0:
                // Dismiss the connect dialog if it is showing
                if ((fragment.connectDialog != null) && (fragment.connectDialog.isShowing()))
                {
                    fragment.connectDialog.dismiss();
                }
                break;

            case 1:
                // No null check here, so this id must only run after onActivityCreated has built
                // deviceAdapter.
                fragment.deviceAdapter.notifyDataSetChanged();
                break;

            case 2:
                // availableAdapter is only created in onActivityCreated, so it can still be null
                // when this runs.
                RecyclerView.Adapter availAdapter = fragment.availableAdapter;
                if (availAdapter != null)
                {
                    availAdapter.notifyDataSetChanged();
                }
                break;

            case 3:
            {
                // Discovered-device addition stops before the active device is read, on every path
                // through this case.
                SXFIDeviceManager.getInstance().stopDiscoveredDeviceAddition();
                CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
                if (activeDevice != null)
                {
                    DalleVoManager holder = DalleVoManager.getInstance();
                    // The device leaves connection mode with isPersonalizing cleared only when
                    // DalleVoManager is not enabled; the default case does the same but sets the
                    // flag true.
                    if (!holder.enabled)
                    {
                        activeDevice.isPersonalizing = false;
                        activeDevice.sendExitConnectionMode();
                    }
                    String ctDeviceName = activeDevice.deviceName;
                    String ctAddress = activeDevice.address;
                    ProductConfig myDevice = SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(ctAddress);
                    SXFIProductTransport ctTransport = activeDevice.transport;
                    // The add runs when no saved entry matches the address, or when the saved one
                    // has another transport; if a saved entry matches in both address and
                    // transport, nothing else in this case runs, not even dismissDialog.
                    if ((myDevice == null) || (myDevice.transport != ctTransport))
                    {
                        SXFIDeviceManager.getInstance().addSxfiDeviceToMyDeviceList(ctTransport, ctDeviceName, ctAddress, null);
                        fragment.dismissDialog();
                        // activeDevice is read again from the manager rather than reusing the
                        // local copy, so personalization starts on whichever device is active
                        // after the add.
                        SXFIDeviceManager mgr = SXFIDeviceManager.getInstance();
                        if (mgr.activeDevice != null)
                        {
                            mgr.activeDevice.registerCtDeviceInfoListener(mgr.personalizationCallback);
                            // The value returned by starting the setup event is stored in the
                            // manager's personalizing field.
                            mgr.personalizing = mgr.activeDevice.startInitPersonalizationSetupEvent("proceedInitialPersonalizationBLE");
                        }
                        // The interrupt-free sound prompt needs all of these: no wrapper device
                        // connected, the fragment resumed, and a product mapping that is a classic
                        // Bluetooth playback device.
                        if (!DeviceManager.getInstance().isWrapperDeviceConnected())
                        {
                            // This call creates the singleton when none exists; its return value
                            // is not used.
                            ManageMyDevicesFragment.getInstance();
                            // isResumed is checked on the singleton, which is not necessarily the
                            // fragment this runnable was built with.
                            if (ManageMyDevicesFragment.getInstance().isResumed())
                            {
                                SXFIProductMapping mapping = null;
                                if (activeDevice.device != null)
                                {
                                    mapping = activeDevice.device.getProductMapping();
                                }
                                if ((mapping != null) && (mapping.isClassicBTAndPlaybackDevice()))
                                {
                                    // A second case-0 step is posted; that step checks isShowing,
                                    // so closing an already closed dialog does nothing.
                                    fragment.dismissDialog();
                                    ManageMyDevicesFragment it = ManageMyDevicesFragment.getInstance();
                                    FragmentActivity act = it.getActivity();
                                    // Without an attached activity the prompt is skipped and
                                    // focusDialog keeps its old value.
                                    if (act != null)
                                    {
                                        LayoutInflater inflater = it.getLayoutInflater();
                                        View view = inflater.inflate(R.layout.dialog_layout, null);
                                        TextView mTitle = view.findViewById(R.id.title);
                                        mTitle.setText(R.string.msg_interrupt_free_sound_title);
                                        TextView mMessage = view.findViewById(R.id.message);
                                        mMessage.setText(R.string.msg_interrupt_free_sound_message);
                                        Button primary = view.findViewById(R.id.primary);
                                        primary.setText(R.string.set_up);
                                        // The buttons use the singleton's listeners, not those of
                                        // this.fragment.
                                        primary.setOnClickListener(it.setupClickListener);
                                        Button secondary = view.findViewById(R.id.secondary);
                                        secondary.setText(R.string.msg_disconnect);
                                        secondary.setOnClickListener(it.dismissListener);
                                        it.focusDialog = MiscUtils.showDialogWithView(act, view);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // With no active device this case only logs and posts the dialog close.
                    Logger.info("ManageMyDevicesFragment", "active ct device is null");
                    fragment.dismissDialog();
                }
                break;
            }

            // Every id other than 0 to 3 lands here, not only 4.
            default: // case 4
            {
                CtDeviceWrapper2 activeDevice4 = SXFIDeviceManager.getInstance().activeDevice;
                if (activeDevice4 != null)
                {
                    DalleVoManager holder = DalleVoManager.getInstance();
                    // deviceName must be non-null here; the upper-cased name and the address are
                    // what DalleVoManager receives.
                    String activeCtDeviceName = activeDevice4.deviceName.toUpperCase();
                    holder.registerDevice(activeCtDeviceName, activeDevice4.address);
                    // Unlike case 3, isPersonalizing is set true before the device leaves
                    // connection mode.
                    if (!holder.enabled)
                    {
                        activeDevice4.isPersonalizing = true;
                        activeDevice4.sendExitConnectionMode();
                    }
                }
                // The connect dialog close is posted whether or not a device is active.
                fragment.dismissDialog();
                break;
            }
        }
    }
}
