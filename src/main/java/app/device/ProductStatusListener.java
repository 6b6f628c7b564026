/*
 * One OnCompleteListener class serves several server-call sites. The integer type chosen at
 * construction selects how onComplete treats the status code, and target is cast to whatever that
 * type expects: a CtDeviceWrapper2, a fragment, an HpeqEffectManager or MainActivity. Type 0
 * retries product registration, and type 1 posts a DelayedRunnable carrying this listener to the
 * main handler. Types 2, 3, 5 and 6 turn statuses into dialogs, toasts or screen changes for
 * sign-in and phone verification fragments. Type 4 completes an active-product change and notifies
 * the waiting callbacks.
 */
package app.device;

import androidx.appcompat.app.AlertDialog;
import app.equalizer.SetAppDataListener;
import app.hpeq.HpeqEffectManager;
import app.hpeq.SearchResultsHost;
import app.image.MessageFormatter;
import app.login.CredentialsFragment;
import app.login.FinishOnDismissListener;
import app.login.PrivacyFragment;
import app.registration.OtpFragment;
import app.registration.PhoneNumberFragment;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;

import tasks.DelayedRunnable;

import headprofile.callback.ResultListener;

import diagnostics.DiagnosticManager;

import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;
import sxfi.device.SettingsDialogListener;



import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import logging.Logger;

/**
 * These implementations are a group of OnCompleteListener
 */
public final class ProductStatusListener implements OnCompleteListener
{
    /**
     * Selects the branch in onComplete: 0 to 6 have their own handling, and any other value treats
     * target as MainActivity.
     */
    public final int callbackType;
    /**
     * Its required class depends on callbackType, and the handlers cast it without checking first.
     */
    public final Object target;

    public ProductStatusListener(final int type, final Object impl)
    {
        this.callbackType = type;
        this.target = impl;
    }

    @Override
    public void onComplete(final int status, final SXFIServerErrorInfo errorInfo)
    {
        switch (callbackType)
        {
            case 0:
                handleUserStatusListener(status, errorInfo);
                break;
            case 1:
                // The status is not handled here: a DelayedRunnable holding this listener, the
                // status and 1 is posted, so the work runs later on the main handler's thread, and
                // errorInfo is not passed on.
                DiagnosticManager.mainHandler.post(new DelayedRunnable(this, status, 1));
                break;
            case 2:
                handleCallbackType2(status, errorInfo);
                break;
            case 3:
                handleCallbackType3(status, errorInfo);
                break;
            case 4:
                handleCallbackType4(status, errorInfo);
                break;
            case 5:
                handleCallbackType5(status, errorInfo);
                break;
            case 6:
                handleCallbackType6(status, errorInfo);
                break;
            default:
            {
                // Any unlisted type casts target to MainActivity; statuses other than 104, 111 and
                // 125 do nothing.
                final BaseActivity activity = (MainActivity) target;
                if (status == 104 || status == 111)
                    MiscUtils.showInfoDialog(activity);
                else if (status == 125)
                    activity.checkAppStoreVersion();
                break;
            }
        }
    }

    /**
     * Handles the result of registering a product for the user, with a CtDeviceWrapper2 as target.
     * Status 100 records the cache key as registered. A listed set of statuses resets the retry
     * count without retrying. Any other status re-issues registration with this same listener
     * until retryCount reaches 3.
     */
    private void handleUserStatusListener(final int status, final SXFIServerErrorInfo errorInfo)
    {
        final Logger logger = Logger.getInstance();
        final StringBuilder statusBuilder = MessageFormatter.format("mUserStatusListener> onAddProductToUser: statusCode: ", status, " retry counter: ");
        // The log shows retryCounter, a separate field from the retryCount that limits retries
        // below.
        statusBuilder.append(((CtDeviceWrapper2) target).retryCounter);
        logger.log(statusBuilder.toString());

        switch (status)
        {
            case 100:
            {
                final DeviceManager instance = DeviceManager.getInstance();
                final String cacheKey = ((CtDeviceWrapper2) target).cacheKey;
                // Records the product as registered in DeviceManager's shared map under the
                // wrapper's cache key.
                instance.registeredProducts.put(cacheKey, Boolean.TRUE);
                break;
            }
            case 107:
            case 109:
            case 112:
            case 118:
            case 102:
            case 104:
                ((CtDeviceWrapper2) target).retryCount = 0;
                break;

            default:
                // Worked trace: from 0, three failing responses each re-register and raise the
                // count to 1, 2 and 3. The fourth failure finds 3, resets it to 0 and stops, so
                // there are at most three retries after the first call.
                if (((CtDeviceWrapper2) target).retryCount < 3)
                {
                    // With no ctDevice the count still rises, so retries are used up without any
                    // new request.
                    if (((CtDeviceWrapper2) target).ctDevice != null)
                    {
                        // The product id becomes uppercase hex, e.g. 794 gives "31A", and is sent
                        // as the third argument of registerSXFIProduct.
                        final String uniqueId = Integer.toHexString(((CtDeviceWrapper2) target).productId).toUpperCase();
                        final SXFIAccountMgr instance = SXFIAccountMgr.getInstance();
                        final String deviceUniqueId = ((CtDeviceWrapper2) target).device.getDisplayName();
                        final String cacheKey = ((CtDeviceWrapper2) target).cacheKey;
                        final String channelType = ((CtDeviceWrapper2) target).registerMode;
                        // Passing this listener routes the next response back into this method,
                        // which is what forms the retry loop.
                        instance.registerSXFIProduct(deviceUniqueId, cacheKey, uniqueId, this);
                    }
                    ((CtDeviceWrapper2) target).retryCount += 1;
                    break;
                }
                ((CtDeviceWrapper2) target).retryCount = 0;
                break;
        }
    }

    /**
     * Target is a ViewClickListener2 whose own target is the CredentialsFragment. Any open popup
     * is closed first, then the status selects a dialog, toast, version check or the default
     * toast.
     */
    private void handleCallbackType2(final int status, final SXFIServerErrorInfo errorInfo)
    {
        final CredentialsFragment fragment = ((CredentialsFragment) ((ViewClickListener2) target).target);

        final Dialog dialog = fragment.popupHelper;
        if (dialog != null && dialog.isShowing())
        {
            fragment.popupHelper.dismiss();
            // Nulling the field after dismissal makes the check above skip it on later responses.
            fragment.popupHelper = null;
        }

        switch (status)
        {
            case 100:
            {
                final FragmentActivity activity = fragment.getActivity();

                // The fragment may be detached by the time the response arrives; then no dialog is
                // shown.
                if (activity != null)
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    final String title = fragment.getString(2131886518);
                    builder.setTitle(title);
                    builder.setMessage((fragment.getString(2131886516)));
                    builder.setCancelable(true);
                    final String positiveButton = fragment.getString(2131886517);
                    // The positive button handler and the dismiss handler are both built around
                    // the host activity captured above.
                    builder.setPositiveButton(positiveButton, new SettingsDialogListener(activity, 1));
                    builder.setOnDismissListener(new FinishOnDismissListener(activity));
                    builder.show();
                }
                break;
            }
            // Both statuses show the same info dialog that onComplete's default branch uses.
            case 104:
            case 111:
                MiscUtils.showInfoDialog(fragment.getActivity());
                break;
            case 108:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886522), false);
                break;
            case 109:
            {
                final FragmentActivity activity = fragment.getActivity();
                // The toast text is derived from errorInfo rather than from a fixed string.
                final String errorMessage = MiscUtils.getRateLimiterErrorMessage(errorInfo);
                MiscUtils.showToast(activity, errorMessage, false);
                break;
            }
            case 125:
            {
                final FragmentActivity activity = fragment.getActivity();
                // The version check needs a host that implements BaseActivity; any other host gets
                // nothing for 125.
                if (activity instanceof BaseActivity)
                    ((BaseActivity) activity).checkAppStoreVersion();
                break;
            }
            case 102:
            {
                final FragmentActivity activity = fragment.getActivity();
                final String title = fragment.getString(2131886203);
                final String message = fragment.getString(2131886202);
                // Status 102 gets the same blocking dialog with the same two strings in handlers
                // 2, 3, 5 and 6.
                MiscUtils.showBlockingDialog(activity, title, message, true);
                break;
            }

            default:
                // Any unlisted status, including an unknown code, falls back to one generic toast.
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886204), false);
                break;
        }
    }

    /**
     * Target is a PrivacyFragment, and its progress dialog is dismissed before any status is
     * handled.
     */
    private void handleCallbackType3(final int status, final SXFIServerErrorInfo errorInfo)
    {

        final PrivacyFragment fragment = (PrivacyFragment) target;

        fragment.dismissProgressDialog();
        final Activity activity = fragment.getActivity();
        switch (status)
        {
            case 100:
                // A code was sent: the resend countdown starts before the OTP screen opens with
                // request code 7.
                fragment.accountSession.restartCountdown();
                final Intent intent = new Intent(fragment.getActivity(), FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "MobileVerifyOTPFragment");
                fragment.startActivityForResult(intent, 7);
                break;

            case 119:
            case 120:
            case 121:
            {
                // 119 keeps the initial message, while 120 and 121 replace it. The message is not
                // shown here but returned through the activity result.
                String errorMessage = fragment.getString(2131886536);
                if (status == 120)
                    errorMessage = fragment.getString(2131886538);
                else if (status == 121)
                    errorMessage = fragment.getString(2131886537);

                final Intent errorIntent = new Intent();
                errorIntent.putExtra("PrivacyPolicyFragment$OTPRequestErrMsg", errorMessage);
                if (activity != null)
                {
                    // Result code -98 with the message extra goes back to the activity that
                    // started this one for a result, and this activity then closes; a detached
                    // fragment skips both.
                    activity.setResult(-98, errorIntent);
                    activity.finish();
                }
                break;
            }
            case 125:
                if (activity instanceof BaseActivity)
                    ((BaseActivity) activity).checkAppStoreVersion();
                break;

            case 109:
                MiscUtils.showToast(fragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(errorInfo), false);
                break;

            case 102:
                MiscUtils.showBlockingDialog(fragment.getActivity(), fragment.getString(2131886203), fragment.getString(2131886202), true);
                break;

            default:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886204), false);
                break;
        }
    }

    /**
     * Handles the response to changing the active headphone product, with an HpeqEffectManager as
     * target. Statuses 104 and 111 leave hcpDeviceName as it is. Any other failure restores the
     * saved selection and re-sends it. Status 100 may start a headphone data send. Every path ends
     * by calling and then clearing the waiting callbacks.
     */
    private void handleCallbackType4(final int status, final SXFIServerErrorInfo errorInfo)
    {
        Logger.getInstance().log("mSetActiveProductCompleteListener> status: " + status);

        if (status != 100)
        {
            if (status == 104 || status == 111)
            {
                final SearchResultsHost listener = ((HpeqEffectManager) target).deviceChangeListener;
                if (listener != null)
                    listener.onHeadphoneSelectionChanged();

                final HpeqEffectManager hpeqState = ((HpeqEffectManager) target);
                final String deviceName = hpeqState.hcpDeviceName;
                final SXFIProductInfo productInfo = hpeqState.getProductInfoByName(deviceName);
                if (productInfo != null)
                {
                    // Only products that are neither SXFI hardware nor SXFI-ready have their name
                    // saved in the app context.
                    if (!productInfo.isSXFIHW() && !productInfo.isSXFIReady())
                        ((Common) Common.appContext).setHpeqDeviceName(((HpeqEffectManager) target).hcpDeviceName);
                }

                // Each callback registered so far receives this status once under the list's lock
                // and is then removed, so a later request starts with an empty list.
                synchronized (((HpeqEffectManager) target).callbacks)
                {
                    for (final ResultListener callback : ((HpeqEffectManager) target).callbacks)
                    {
                        callback.onResult(status, errorInfo);
                    }

                    ((HpeqEffectManager) target).callbacks.clear();
                }

                return;
            }
            
            final Common context = (Common) Common.appContext;
            final HpeqEffectManager hpeqState = (HpeqEffectManager) target;
            // Other failures roll hcpDeviceName back to the name stored in preferences, which is
            // null if none was saved.
            hpeqState.hcpDeviceName = context.preferences.getString(
                    "PenguinPreference_HPEQ_SelectedDeviceName",
                    null
            );

            if (((HpeqEffectManager) target).deviceChangeListener != null)
                ((HpeqEffectManager) target).deviceChangeListener.onHeadphoneSelectionChanged();

            final String deviceName = ((HpeqEffectManager) target).hcpDeviceName;
            final SXFIProductInfo productInfo = ((HpeqEffectManager) target).getProductInfoByName(deviceName);
            // With no product known by that name, the manager is asked to set a null active
            // device. Otherwise the stored product is sent again with a SetAppDataListener of type
            // 1.
            if (productInfo == null)
            {
                ((HpeqEffectManager) target).setActiveDeviceWithCallback(null, false, null);
            }
            else
            {
                if (!productInfo.isSXFIHW() && !productInfo.isSXFIReady())
                    context.setHpeqDeviceName(((HpeqEffectManager) target).hcpDeviceName);

                SXFIAccountMgr.getInstance().setActiveProduct(
                        productInfo,
                        new SetAppDataListener(1)
                );
            }

            synchronized (((HpeqEffectManager) target).callbacks)
            {
                for (final ResultListener callback : ((HpeqEffectManager) target).callbacks)
                {
                    callback.onResult(status, errorInfo);
                }
                ((HpeqEffectManager) target).callbacks.clear();
            }

            return;
        }

        // Only status 100 reaches this point.
        final SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;

        // While in hardware+, should not sync the headphone data to device
        if (!SXFIDeviceManager.getInstance().myDevices.isEmpty() && (activeDevice == null || !activeDevice.isHardwarePlus()))
        {
            // An empty myDevices list skips the send even when there is no active device.
            SXFIDeviceManager.getInstance().startSendHeadphoneData(null);
        }

        // Callbacks learn of the result only after the optional send has been requested.
        synchronized (((HpeqEffectManager) target).callbacks)
        {
            for (final ResultListener callback : ((HpeqEffectManager) target).callbacks)
            {
                callback.onResult(status, errorInfo);
            }
            ((HpeqEffectManager) target).callbacks.clear();
        }
    }

    /**
     * Target is a PhoneNumberFragment. It matches type 3 for 100, 102, 109 and 125, but reports
     * 119, 120 and 121 as toasts on this screen instead of returning a result.
     */
    private void handleCallbackType5(final int status, final SXFIServerErrorInfo errorInfo)
    {

        final PhoneNumberFragment fragment = (PhoneNumberFragment) target;

        // The progress dialog is dismissed through a static helper before any status is handled.
        PhoneNumberFragment.dismissProgressDialog(fragment);

        switch (status)
        {
            case 100:
                // A code was sent: the resend countdown starts before the OTP screen opens with
                // request code 7.
                fragment.userData.restartCountdown();
                final Intent intent = new Intent(fragment.getActivity(), FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "MobileVerifyOTPFragment");
                fragment.startActivityForResult(intent, 7);
                break;

            case 125:
                final FragmentActivity activity = fragment.getActivity();
                if (activity instanceof BaseActivity)
                    ((BaseActivity) activity).checkAppStoreVersion();
                break;

            case 109:
                MiscUtils.showToast(fragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(errorInfo), false);
                break;

            case 102:
                final FragmentActivity act = fragment.getActivity();
                MiscUtils.showBlockingDialog(act, fragment.getString(2131886203), fragment.getString(2131886202), true);
                break;

            case 119:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886536), false);
                break;

            case 120:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886538), false);
                break;

            case 121:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886537), false);
                break;

            default:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886204), false);
                break;
        }
    }

    private void handleCallbackType6(final int status, final SXFIServerErrorInfo errorInfo)
    {

        // Target is an OtpFragment, the verification screen itself, so a resent code keeps the
        // user on it.
        final OtpFragment fragment = (OtpFragment) target;

        final Dialog dialog = fragment.progressDialog;
        if (dialog != null && dialog.isShowing())
        {
            fragment.progressDialog.dismiss();
            // Nulled after dismissal so the isShowing check skips it on later responses.
            fragment.progressDialog = null;
        }

        switch (status)
        {
            case 100:
                fragment.userData.restartCountdown();
                // Status 100 restarts the resend countdown and disables resend instead of opening
                // another screen.
                fragment.setResendEnabled(false);
                break;

            case 125:
                FragmentActivity activity = fragment.getActivity();
                if (activity instanceof BaseActivity)
                    ((BaseActivity) activity).checkAppStoreVersion();
                break;

            case 109:
                MiscUtils.showToast(fragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(errorInfo), false);
                break;

            case 102:
                // Reuses the activity variable declared in the 125 case, since all cases share one
                // switch scope.
                activity = fragment.getActivity();
                final String title = fragment.getString(2131886203);
                final String msg = fragment.getString(2131886202);
                MiscUtils.showBlockingDialog(activity, title, msg, true);
                break;

            case 119:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886536), false);
                break;

            case 120:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886538), false);
                break;

            case 121:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886537), false);
                break;

            default:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886204), false);
                // Unknown statuses end in the same generic toast as the other fragment handlers.
                break;
        }
    }

}
