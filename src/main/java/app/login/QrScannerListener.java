/*
 * Receives QR scanner callbacks for one of two fragments, chosen by mode. Mode 0 means the stored
 * fragment is a ScanQRCodeFragment, and any other value means a ScanQRLoginAcknowledgmentFragment.
 * onComplete logs the status and the time since the fragment's recorded start. It then maps the
 * status code to navigation, a dialog, a local broadcast or an error message.
 * onRequestQRTokenComplete is handled only in mode 0: a successful token either opens the login
 * screen in a new activity or posts a task to the fragment's main handler. Other modes fall back
 * to the base class for that callback.
 */
package app.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.image.MessageFormatter;
import logging.Logger;
import app.sdk.StringUtils;
import app.ui.callbacks.DeferredActionRunnable;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeScannerListener;

public final class QrScannerListener extends OnQRCodeScannerListener {
    /**
     * Mode selects the branch in every callback and the type the fragment is cast to, so a
     * fragment of the other type would fail the cast.
     */
    public final int mode;
    public final androidx.fragment.app.Fragment fragment;

    public QrScannerListener(int mode, androidx.fragment.app.Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onComplete(String tokenBundle, int errorCode, SXFIServerErrorInfo sxfiServerErrorInfo) {
        switch (mode) {
            case 0: {
                String errorMessage;
                Intent intent;
                ScanQRCodeFragment scanQRCodeFragment;
                // The elapsed time is measured against lastScanTime, so the logged duration is
                // meaningful only if that value was also taken from elapsedRealtime.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                scanQRCodeFragment = (ScanQRCodeFragment) fragment;
                long elapsed = elapsedRealtime - scanQRCodeFragment.lastScanTime;
                String text = MessageFormatter.concat(errorCode, "OnQRCodeScannerListenerImpl.onComplete> statusCode: ");
                boolean[] flags = new boolean[0];
                StringBuilder message = StringUtils.buildMessage("ScanQRCodeFragment", text, flags,
                        "OnQRCodeScannerListenerImpl.onComplete> Time taken for QR code process (ms): ");
                message.append(elapsed);
                Logger.info("ScanQRCodeFragment", message.toString());
                FragmentActivity activity = scanQRCodeFragment.getActivity();
                // A detached fragment cannot show dialogs or start activities, so without an
                // activity the result is only logged.
                if (activity != null) {
                    // Status 100 opens the account management screen. Status 102 shows a blocking
                    // dialog, 111 an info dialog, and 112 sends a local broadcast. Status 305 and
                    // every unknown code produce an error message, and unknown codes are also
                    // logged as warnings. Only a non-null message leads to the reset below.
                    switch (errorCode) {
                        case 100:
                            intent = new Intent(scanQRCodeFragment.getActivity(), NoDetailViewActivity.class);
                            intent.addFlags(67108864);
                            intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
                            scanQRCodeFragment.startActivity(intent);
                            errorMessage = null;
                            break;
                        case 102:
                            MiscUtils.showBlockingDialog(activity, scanQRCodeFragment.getString(2131886203), scanQRCodeFragment.getString(2131886202), true);
                            errorMessage = null;
                            break;
                        case 111:
                            MiscUtils.showInfoDialog(activity);
                            errorMessage = null;
                            break;
                        case 112:
                            intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                            LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
                            errorMessage = null;
                            break;
                        case 305:
                            errorMessage = activity.getString(2131886145);
                            break;
                        default:
                            Logger.warn("ScanQRCodeFragment", "onQRCodeScannerLoginListener.onComplete> Failed! statusCode: " + errorCode);
                            errorMessage = activity.getString(2131886204);
                            break;
                    }
                    // On the error path the toast is shown, the placeholder is hidden and the
                    // scanner view is shown again. scanActive and lastScanResult are then cleared,
                    // so nothing left from this scan carries over.
                    if (errorMessage != null) {
                        scanQRCodeFragment.showToast(errorMessage);
                        scanQRCodeFragment.placeholderImage.setVisibility(8);
                        scanQRCodeFragment.barcodeScanner.setVisibility(0);
                        scanQRCodeFragment.scanActive = false;
                        scanQRCodeFragment.lastScanResult = null;
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                String errorMessage;
                Intent intent;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                ScanQRLoginAcknowledgmentFragment scanQRLoginAcknowledgmentFragment = (ScanQRLoginAcknowledgmentFragment) fragment;
                // Same timing log as in mode 0, but measured from this fragment's startTime and
                // written under its own tag.
                long elapsed = elapsedRealtime - scanQRLoginAcknowledgmentFragment.startTime;
                StringBuilder message = StringUtils.buildMessage("ScanQRCodeLoginFragment",
                        MessageFormatter.concat(errorCode, "OnQRCodeScannerListener.onComplete> statusCode: "), new boolean[0],
                        "OnQRCodeScannerListener.onComplete> Time taken for QR code process (ms): ");
                message.append(elapsed);
                Logger.info("ScanQRCodeLoginFragment", message.toString());
                FragmentActivity activity = scanQRLoginAcknowledgmentFragment.getActivity();
                if (activity != null) {
                    // Same status mapping as in mode 0; only the handling of an error message
                    // differs.
                    switch (errorCode) {
                        case 100:
                            intent = new Intent(scanQRLoginAcknowledgmentFragment.getActivity(), NoDetailViewActivity.class);
                            intent.addFlags(67108864);
                            intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
                            scanQRLoginAcknowledgmentFragment.startActivity(intent);
                            errorMessage = null;
                            break;
                        case 102:
                            MiscUtils.showBlockingDialog(activity, scanQRLoginAcknowledgmentFragment.getString(2131886203), scanQRLoginAcknowledgmentFragment.getString(2131886202), true);
                            errorMessage = null;
                            break;
                        case 111:
                            MiscUtils.showInfoDialog(activity);
                            errorMessage = null;
                            break;
                        case 112:
                            intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                            LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
                            errorMessage = null;
                            break;
                        case 305:
                            errorMessage = activity.getString(2131886145);
                            break;
                        default:
                            Logger.warn("ScanQRCodeLoginFragment", "onQRCodeScannerLoginListener.onComplete> Failed! statusCode: " + errorCode);
                            errorMessage = activity.getString(2131886204);
                            break;
                    }
                    if (errorMessage != null) {
                        // A single Toast per fragment is reused. The first error creates it, and
                        // later errors change its text and show it again.
                        Toast toast = scanQRLoginAcknowledgmentFragment.toast;
                        if (toast == null) {
                            scanQRLoginAcknowledgmentFragment.toast = Toast.makeText(scanQRLoginAcknowledgmentFragment.getContext(), errorMessage, 0);
                            scanQRLoginAcknowledgmentFragment.toast.show();
                        } else {
                            toast.setText(errorMessage);
                            scanQRLoginAcknowledgmentFragment.toast.show();
                        }
                        // After 2000 ms, a DeferredActionRunnable in mode 22 runs on the main
                        // thread for this fragment, posted through a new Handler on the main
                        // looper.
                        int delayMs = 2000;
                        new Handler(Looper.getMainLooper()).postDelayed(new DeferredActionRunnable(22, scanQRLoginAcknowledgmentFragment), (long) delayMs);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onRequestQRTokenComplete(SXFIQRCodeOperation sxfiqrCodeOperation, int errorcode, SXFIServerErrorInfo sxfiServerErrorInfo) {
        Intent intent;
        switch (mode) {
            case 0: {
                ScanQRCodeFragment scanQRCodeFragment = (ScanQRCodeFragment) fragment;
                boolean z = false;
                Logger.info("ScanQRCodeFragment", "onRequestQRTokenComplete sxfiqrCodeOperation> " + sxfiqrCodeOperation.getQrCodeRequesterID());
                Logger.info("ScanQRCodeFragment", "onRequestQRTokenComplete> " + errorcode);
                // Any dialog held in permissionLauncher is closed and released first, whatever the
                // result and even when no scan is active any longer.
                Dialog dialog = scanQRCodeFragment.permissionLauncher;
                if (dialog != null && dialog.isShowing()) {
                    scanQRCodeFragment.permissionLauncher.dismiss();
                    scanQRCodeFragment.permissionLauncher = null;
                }
                FragmentActivity activity = scanQRCodeFragment.getActivity();
                // Results are acted on only while a scan is active and the fragment is attached.
                // Otherwise the callback ends after the dialog cleanup.
                if (scanQRCodeFragment.scanActive && activity != null) {
                    if (errorcode == 100) {
                        // z is true only when the requester ID is non-null and non-empty and the
                        // requester is not a Mac or PC. For example, an empty ID or a Mac
                        // requester leaves z false and takes the TaskRunner path.
                        if (!(sxfiqrCodeOperation.getQrCodeRequesterID() == null) && !sxfiqrCodeOperation.getQrCodeRequesterID().isEmpty() && !sxfiqrCodeOperation.isRequesterMacOrPC(activity)) {
                            z = true;
                        }
                        if (!z) {
                            // Posting to mainHandler runs TaskRunner mode 0 with this operation
                            // later on the handler's thread, not inside this callback.
                            scanQRCodeFragment.mainHandler.post(new TaskRunner(scanQRCodeFragment, 0, sxfiqrCodeOperation));
                        } else {
                            Intent intent2 = new Intent(scanQRCodeFragment.getActivity(), FullScreenActivity.class);
                            intent2.putExtra("FullScreenActivity.FRAGMENT_TYPE", "ScanQRCodeLoginFragment");
                            // The operation reaches the new activity as JSON from the
                            // application's Gson instance, so its fields must be serializable by
                            // Gson.
                            intent2.putExtra("SCANNED_QR_OPERATION", ((Common) Common.appContext).gson.toJson(sxfiqrCodeOperation));
                            scanQRCodeFragment.startActivity(intent2);
                        }
                    } else {
                        String errorMessage = null;
                        // Mirrors onComplete's mapping, except that 100 is handled above and only
                        // 305 and unknown codes produce a toast.
                        switch (errorcode) {
                            case 305:
                                errorMessage = activity.getString(2131886145);
                                break;
                            case 111:
                                MiscUtils.showInfoDialog(activity);
                                break;
                            case 112:
                                intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                                LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
                                break;
                            case 102:
                                MiscUtils.showBlockingDialog(activity, scanQRCodeFragment.getString(2131886203), scanQRCodeFragment.getString(2131886202), true);
                                break;
                            default:
                                Logger.warn("ScanQRCodeFragment", "onQRCodeScannerLoginListener.onComplete> Failed! statusCode: " + errorcode);
                                errorMessage = activity.getString(2131886204);
                                break;
                        }
                        if (errorMessage != null) {
                            scanQRCodeFragment.showToast(errorMessage);
                        }
                        // Every error clears scanActive here, but unlike onComplete's error path
                        // it leaves lastScanResult and the scanner views unchanged.
                        scanQRCodeFragment.scanActive = false;
                    }
                }
                break;
            }
            default: {
                // In any mode other than 0, the base listener's behaviour handles token requests.
                super.onRequestQRTokenComplete(sxfiqrCodeOperation, errorcode, sxfiServerErrorInfo);
                break;
            }
        }
    }
}
