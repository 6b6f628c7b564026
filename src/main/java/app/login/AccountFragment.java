/*
 * Shows the signed-in account's user id, activation status and trial expiry, and offers four
 * buttons wired to AccountClickListener modes 0 to 3. The view is built from the cached user when
 * one exists, and otherwise from an AccountCallback that fills it in later. The static
 * clearSessionState resets app-wide state held by several singletons and the persisted device
 * cache. showProgressDialog lazily creates one non-cancelable progress dialog and reuses the same
 * field on later calls.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.equalizer.EQUtils;
import app.equalizer.EqEffectManager;
import app.mapping.LibStatusState;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class AccountFragment extends Fragment {

    public View rootView;
    public TextView userIdText;
    public ProgressBar loadingBar;
    public TextView activationStatusText;
    public TextView trialExpiryText;
    public TextView prefillButton;
    public TextView addAccountButton;
    public TextView activateButton;
    public TextView logoutButton;
    public AlertDialog progressDialog;

    /**
     * Mode numbers tie each button to its branch in AccountClickListener: 0 is prefill, 1 is add
     * account, 2 is activate and 3 is logout.
     */
    public final AccountClickListener prefillClickListener = new AccountClickListener(this, 0);
    public final AccountClickListener addAccountClickListener = new AccountClickListener(this, 1);
    public final AccountClickListener activateClickListener = new AccountClickListener(this, 2);
    public final AccountClickListener logoutClickListener = new AccountClickListener(this, 3);

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_cloud_activation, viewGroup, false);
        userIdText = rootView.findViewById(R.id.tv_user_id);
        loadingBar = rootView.findViewById(R.id.load_user_info);
        activationStatusText = rootView.findViewById(R.id.tv_activation_status);
        trialExpiryText = rootView.findViewById(R.id.tv_trial_expiry);
        prefillButton = rootView.findViewById(R.id.tv_prefill);
        addAccountButton = rootView.findViewById(R.id.tv_add_account);
        activateButton = rootView.findViewById(R.id.tv_activate);
        logoutButton = rootView.findViewById(R.id.tv_logout);
        // A null callback reads a user that may already be held. A null result falls through to
        // the asynchronous request, which is given this fragment so the view can be filled once
        // the user arrives.
        SXFIUserInfo sxfiUserInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);
        if (sxfiUserInfo != null) {
            showUserInfo(sxfiUserInfo);
        } else {
            // Not cached yet: fetch asynchronously
            SXFIAccountMgr.getInstance().getSXFIUser(new AccountCallback(this, 0));
        }
        // Listeners are attached after the user info step, so a click can arrive before an
        // asynchronous fetch completes.
        prefillButton.setOnClickListener(prefillClickListener);
        addAccountButton.setOnClickListener(addAccountClickListener);
        activateButton.setOnClickListener(activateClickListener);
        logoutButton.setOnClickListener(logoutClickListener);
        return rootView;
    }
    @Override
    public final void onResume() {
        super.onResume();
        AppUtils.logScreenView(getActivity(), "AccountView");
    }

    // Resets cached account, device and playback state.
    public static void clearSessionState() {
        LibStatusState.getInstance().reset();
        Common local = (Common) Common.appContext;
        if (local != null) {
            local.clearPreferences();
            EQUtils.setLastUsedEffect(local, null);
            EQUtils.setCustomEffect(local, -1, null);
            local.setDebugLogMode(false);
            local.setFwDebugMode(false);
            local.setFwDebugVersion(null);
        }
        // These lines empty the registered product and device-info lists, mark EQ app data as
        // unavailable, stop playback together with its service, and switch the SXFI effect off.
        DeviceManager.getInstance().registeredProducts.clear();
        EqEffectManager.getInstance().appDataAvailable = false;
        SXFIDeviceManager.getInstance().deviceInfoList.clear();
        PlaybackManager.getInstance().stopPlaybackAndService(true);
        PlaybackManager.getInstance().setSXFIEffect(false, false, true);
        SXFIDeviceManager.getInstance().myDevicesPersonalizationAttempted = false;
        // The in-memory device list and the persisted cache are both reset. After the next load,
        // the ready, active, registration and personalization flags start false.
        if (SXFIDeviceManager.getInstance().myDevices != null) {
            Iterator<ProductConfig> it = SXFIDeviceManager.getInstance().myDevices.iterator();
            while (it.hasNext()) {
                ProductConfig next = it.next();
                if (next != null) {
                    next.ready = false;
                    next.active = false;
                    next.registered = false;
                    next.personalized = false;
                }
            }
        }
        // Every non-null cached device is rewritten through updateCachedDevice with its four flags
        // cleared, so the persisted copy matches the in-memory reset. A null list skips this step.
        ArrayList<ProductConfig> arrayList = ((Common) Common.appContext).loadCachedDevices();
        if (arrayList != null) {
            Iterator<ProductConfig> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                ProductConfig next2 = it2.next();
                if (next2 != null) {
                    next2.ready = false;
                    next2.active = false;
                    next2.registered = false;
                    next2.personalized = false;
                    ((Common) Common.appContext).updateCachedDevice(next2);
                }
            }
        }
        SXFIDeviceManager.getInstance().appDataFeatureReceived = false;
        // Only the transport decides the action. A BLE device is disconnected through
        // DeviceManager, a USB device only has its pending flag cleared, and any other transport
        // is left as it is.
        CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
        if (activeDevice != null) {
            if (activeDevice.transport == SXFIProductTransport.BLE) {
                DeviceManager.getInstance().disconnectBLEDevice();
            } else if (activeDevice.transport == SXFIProductTransport.USB) {
                activeDevice.usbPending = false;
            }
        }
    }

    /**
     * Returns at once if a dialog was already created, so repeated calls show at most one dialog.
     * Nothing is built while the fragment is detached from an activity.
     */
    public final void showProgressDialog() {
        if (progressDialog != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setView(R.layout.progress_dialog);
            progressDialog = builder.create();
            // Both calls keep the dialog up until code dismisses it: back presses and taps outside
            // are ignored.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawableResource(2131100718);
            }
            progressDialog.show();
        }
    }

    /**
     * A null user leaves the view unchanged, including the loading bar.
     */
    public final void showUserInfo(SXFIUserInfo userInfo) {
        if (userInfo != null) {
            loadingBar.setVisibility(View.GONE);
            userIdText.setVisibility(View.VISIBLE);
            userIdText.setText(userInfo.getUserID());
            // Prefill is enabled only when a cached prefill user id is stored in preferences.
            if (((Common) Common.appContext).preferences.getString("PenguinPreference_CachedPrefillUserId", null) == null) {
                prefillButton.setEnabled(false);
            } else {
                prefillButton.setEnabled(true);
            }
            try {
                String userActivationStatus = userInfo.getUserActivationStatus();
                int status = -1;
                // This is a string switch done by hash and then by equals. "yes" gives 0 and
                // "trial" gives 1. Any other value, including one whose hash matches but whose
                // text differs, stays -1 and shows activation_no. A null status throws on
                // hashCode, is caught below, and the status text is left as it was.
                switch (userActivationStatus.hashCode()) {
                    case 119527:
                        if (userActivationStatus.equals("yes")) {
                            status = 0;
                            break;
                        }
                        break;
                    case 110628630:
                        if (userActivationStatus.equals("trial")) {
                            status = 1;
                            break;
                        }
                }
                String string;
                switch (status) {
                    case 0:
                        string = getString(R.string.activation_yes);
                        break;
                    case 1:
                        string = getString(R.string.activation_trial);
                        try {
                            long userTrialExpiryTime = userInfo.getUserTrialExpiryTime();
                            // An expiry of 0 hides the text with INVISIBLE, so it keeps its layout
                            // space.
                            if (userTrialExpiryTime == 0) {
                                trialExpiryText.setVisibility(View.INVISIBLE);
                            } else {
                                // The value is passed as a Long, which DateFormat.format treats as
                                // epoch milliseconds. It is formatted day/month/year in the
                                // device's default locale.
                                String format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(userTrialExpiryTime);
                                trialExpiryText.setText(getString(R.string.trial_expiry, format));
                                trialExpiryText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        string = getString(R.string.activation_no);
                        break;
                }
                activationStatusText.setText(string);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
