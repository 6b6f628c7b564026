/*
 * Dispatches clicks for many unrelated screens through one listener class: the constructor stores
 * an action id and a target object, and onClick switches on the id and casts the target to the
 * type that case expects, so a mismatched pair fails with a ClassCastException at click time. The
 * cases cover playback control and play-queue setup, device and profile list rows, account flows
 * such as password change, password reset, one-time codes and QR login, and diagnostics logging.
 * Other cases drive library widgets (bottom sheets, navigation menus, drawers, alert buttons,
 * action modes, search fields, toolbars) through their public calls or reflection. Shared state is
 * reached through singletons such as PlaybackManager, SXFIAccountMgr, DeviceManager and
 * HpeqEffectManager, and through fields on the target fragments and activities that the cases read
 * and fill in.
 */
package app.ui.callbacks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.login.NewPasswordFragment;
import app.login.NowPlayingFragment;
import app.login.ScanQRLoginAcknowledgmentFragment;
import app.login.PlaylistFragment2;
import app.login.VerificationPinCodeFragment;
import app.login.VerificationListener;
import app.login.AccountCompleteListener;
import app.login.EnterAccountIdFragment;
import app.login.CredentialsFragment;
import app.login.MiniPlayerFragment;

import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Field;

import androidx.appcompat.widget.SearchView.SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.albums.SongListAdapter;
import app.devices.ui.DeviceViewHolder;
import app.devices.ui.ModeViewHolder;
import app.devicesettings.ManageMyDevicesFragment;
import app.device.ProductStatusListener;
import app.device.SxfiDevice;
import app.ble2.BluzDeviceBase;
import app.enums.EnumMappings;
import app.hpeq.HeadphoneSelectionFragment;
import app.hpeq.HpeqEffectManager;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import app.registration.OtpFragment;
import app.sdk.AppUtils;
import app.ui.SearchInputView;
import app.util2.MiscUtils;
import diagnostics.DiagnosticManager;
import diagnostics.DiagnosticsFragment;
import headprofile.ui.HeadProfileFragment;
import headprofile.ui.ProfileViewHolder;
import headprofile.ui.ProfileListListener;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;
import android.view.MenuItem;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.google.android.material.internal.NavigationMenuItemView;

public final class ViewClickListener2 implements View.OnClickListener {
    /**
     * Selects the switch branch: ids 0 to 26 have their own cases, and any other value falls to
     * the Toolbar branch.
     */
    public final int actionId;
    /**
     * Held as Object because each case casts it to a different class, from activities and
     * fragments to view holders and library widgets.
     */
    public final Object target;

    public ViewClickListener2(int i, Object obj) {
        this.actionId = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            // The target must be a FullScreenActivity; the click behaves like the system back
            // action.
            case 0:
                ((FullScreenActivity) this.target).onBackPressed();
                return;
            case 1:
                // The target NoDetailViewActivity uses itself as the context to start another
                // NoDetailViewActivity on the ManageAccountFragment screen.
                Context context = (NoDetailViewActivity) this.target;
                Intent intent = new Intent(context, NoDetailViewActivity.class);
                intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
                context.startActivity(intent);
                return;
            case 2:
                NowPlayingActivity nowPlayingActivity = (NowPlayingActivity) this.target;
                // 8 is View.GONE, so a gone panel is shown, and a visible or INVISIBLE panel is
                // hidden.
                if (nowPlayingActivity.volumePanel.getVisibility() == 8) {
                    nowPlayingActivity.setVolumePanelVisible(true);
                    return;
                } else {
                    nowPlayingActivity.setVolumePanelVisible(false);
                    return;
                }
            case 3:
                // Each branch below skips its queue work when the queue is null, but the
                // coach-mark step after the branches still runs.
                PlayQueue playQueue = PlaybackManager.getInstance().playlist;
                TopDetailViewActivity topDetailViewActivity = (TopDetailViewActivity) this.target;
                // The view type's ordinal selects the play mode: ordinals 0, 2 and 5 give mode 2;
                // 1 and 4 give 3; 3 gives 6; 6 gives 5; any other ordinal sets nothing. For
                // example, ordinal 4 fails the first test, matches the second and sets mode 3.
                int ordinal = topDetailViewActivity.viewType.ordinal();
                if (ordinal != 0 && ordinal != 2 && ordinal != 5) {
                    if (ordinal == 1 || ordinal == 4) {
                        if (playQueue != null) {
                            // Every branch follows the same order: position 0, the play mode, the
                            // first track, position 0 again after the mode change, stop current
                            // playback, then prepare that track by id, duration and title.
                            playQueue.setCurrentPosition(0);
                            playQueue.setPlayMode(3);
                            Track track = playQueue.playQueue.get(0);
                            playQueue.setCurrentPosition(0);
                            PlaybackManager.getInstance().stopPlayback();
                            PlaybackManager.getInstance().prepareTrack(track.id, track.duration, track.title);
                        }
                    } else if (ordinal != 3) {
                        if (ordinal == 6 && playQueue != null) {
                            playQueue.setCurrentPosition(0);
                            playQueue.setPlayMode(5);
                            Track track2 = playQueue.playQueue.get(0);
                            playQueue.setCurrentPosition(0);
                            PlaybackManager.getInstance().stopPlayback();
                            PlaybackManager.getInstance().prepareTrack(track2.id, track2.duration, track2.title);
                        }
                    } else if (playQueue != null) {
                        playQueue.setCurrentPosition(0);
                        playQueue.setPlayMode(6);
                        Track track3 = playQueue.playQueue.get(0);
                        playQueue.setCurrentPosition(0);
                        PlaybackManager.getInstance().stopPlayback();
                        PlaybackManager.getInstance().prepareTrack(track3.id, track3.duration, track3.title);
                    }
                } else if (playQueue != null) {
                    playQueue.setCurrentPosition(0);
                    playQueue.setPlayMode(2);
                    Track track4 = playQueue.playQueue.get(0);
                    playQueue.setCurrentPosition(0);
                    PlaybackManager.getInstance().stopPlayback();
                    PlaybackManager.getInstance().prepareTrack(track4.id, track4.duration, track4.title);
                }
                // When the app-wide nowPlayingCoachMarkShown flag is set, the click only opens
                // NowPlayingActivity. Otherwise playback starts in place and is logged as a Music
                // Selection play together with the SXFI state.
                Common common = (Common) com.fennolor.apps.superxfiplayer.utils.Common.appContext;
                if (common.nowPlayingCoachMarkShown) {
                    Intent intent2 = new Intent(topDetailViewActivity.activityContext, NowPlayingActivity.class);
                    topDetailViewActivity.activityContext.startActivity(intent2);
                    return;
                } else {
                    PlaybackManager.getInstance().startPlayback();
                    AppUtils.logMusicPlay("Music Selection", PlaybackManager.getInstance().isSXFIEnabled());
                    return;
                }
            case 4:
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) this.target;
                // The row click is forwarded with the holder's position read at click time, so the
                // callback receives the row the holder shows now.
                deviceViewHolder.callback.onItemClick(view, deviceViewHolder.getPosition());
                return;
            case 5:
                ModeViewHolder modeViewHolder = (ModeViewHolder) this.target;
                // Same forwarding as case 4, but to the mode adapter's item handler.
                modeViewHolder.adapter.onItemClick(view, modeViewHolder.getPosition());
                return;
            case 6:
                ManageMyDevicesFragment manageMyDevicesFragment = (ManageMyDevicesFragment) this.target;
                // The focus dialog is dismissed first; posting to the scroll view defers the
                // follow-up runnable (code 7) until the view's message queue runs it, after this
                // click returns.
                manageMyDevicesFragment.focusDialog.dismiss();
                manageMyDevicesFragment.scrollView.post(new DispatchRunnable(7, manageMyDevicesFragment));
                return;
            case 7:
                DiagnosticsFragment diagnosticsFragment = (DiagnosticsFragment) this.target;
                FragmentActivity activity = diagnosticsFragment.getActivity();
                // Stage 2 is the only stage with special handling. At stage 2 with no network, a
                // blocking dialog is shown and nothing else happens. At stage 2 with a
                // BaseActivity host, a loading dialog appears first. Every other path ends by
                // starting a new thread that runs deferred action 18, bound to this listener.
                int stage = DiagnosticManager.getInstance3().stage;
                if (stage == 2 && activity != null && !MiscUtils.isNetworkConnected(activity)) {
                    MiscUtils.showBlockingDialog(activity, diagnosticsFragment.getString(2131886203), diagnosticsFragment.getString(2131886202), true);
                    return;
                } else {
                    // EnumMappings turns the stage number into a readable name for the debug log.
                    logging.Logger.debug("DiagnosticsFragment", "mLoggingBtnTextViewClickListener> currStage: ".concat(EnumMappings.toStatusName(stage)));
                    if (stage == 2 && (activity instanceof BaseActivity)) {
                        logging.Logger.debug("DiagnosticsFragment", "mLoggingBtnTextViewClickListener> showWaitingDialog");
                        ((BaseActivity) activity).showLoadingDialog(false, false);
                    }
                    new Thread(new DeferredActionRunnable(18, this)).start();
                    return;
                }
            case 8:
                CredentialsFragment credentialsFragment = (CredentialsFragment) this.target;
                // Only the second and third fields are validated below; the first field's text is
                // passed on as the old password without any check.
                String oldPassword = credentialsFragment.firstPasswordField.getText().toString();
                String enteredPassword = credentialsFragment.secondPasswordField.getText().toString();
                String confirmedPassword = credentialsFragment.thirdPasswordField.getText().toString();
                // A new password needs at least 8 characters, and the same 8 fills the toast
                // message's format argument. A 7-character entry stops here, before the match
                // check.
                if (enteredPassword.length() < 8) {
                    MiscUtils.showToast(credentialsFragment.getActivity(), credentialsFragment.getString(2131886539, 8), false);
                    return;
                }
                // The match is checked only after the length, so a short password that also
                // differs from the confirmation shows only the length toast.
                if (!enteredPassword.equals(confirmedPassword)) {
                    MiscUtils.showToast(credentialsFragment.getActivity(), credentialsFragment.getString(2131886521), false);
                    return;
                }
                // The progress popup is built once, kept in popupHelper and shown at creation;
                // later clicks skip this block and never call show again. Without an attached
                // activity no popup is built, but the request below still goes out.
                if (credentialsFragment.getActivity() != null && credentialsFragment.popupHelper == null) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(credentialsFragment.getActivity());
                    alertDialogBuilder.setView(credentialsFragment.getActivity().getLayoutInflater().inflate(2131492947, null));
                    credentialsFragment.popupHelper = alertDialogBuilder.create();
                    credentialsFragment.popupHelper.setCancelable(true);
                    credentialsFragment.popupHelper.setCanceledOnTouchOutside(true);
                    if (credentialsFragment.popupHelper.getWindow() != null) {
                        credentialsFragment.popupHelper.getWindow().setBackgroundDrawableResource(2131100718);
                    }
                    credentialsFragment.popupHelper.show();
                }
                SXFIAccountMgr.getInstance().getUserID();
                // The account manager's reply arrives through a ProductStatusListener built with
                // code 2 and this listener, not the fragment.
                SXFIAccountMgr.getInstance().changePassword(oldPassword, enteredPassword, new ProductStatusListener(2, this));
                return;
            case 9:
                EnterAccountIdFragment enterAccountIdFragment = (EnterAccountIdFragment) this.target;
                String accountId = enterAccountIdFragment.accountIdField.getText().toString();
                // Only text matching Android's email address pattern continues; anything else,
                // including an empty field, shows a toast and stops.
                if (!Patterns.EMAIL_ADDRESS.matcher(accountId).matches()) {
                    MiscUtils.showToast(enterAccountIdFragment.getActivity(), enterAccountIdFragment.getString(2131886534), false);
                    return;
                }
                FragmentActivity activity2 = enterAccountIdFragment.getActivity();
                String phoneNumber = null;
                // As in case 8, the progress dialog is created once per fragment and then reused,
                // and no activity means no dialog while the request still proceeds.
                if (activity2 != null && enterAccountIdFragment.progressDialog == null) {
                    MaterialAlertDialogBuilder alertDialogBuilder2 = new MaterialAlertDialogBuilder(enterAccountIdFragment.getActivity());
                    alertDialogBuilder2.setView(enterAccountIdFragment.getActivity().getLayoutInflater().inflate(2131492947, null));
                    enterAccountIdFragment.progressDialog = alertDialogBuilder2.create();
                    enterAccountIdFragment.progressDialog.setCancelable(true);
                    enterAccountIdFragment.progressDialog.setCanceledOnTouchOutside(true);
                    if (enterAccountIdFragment.progressDialog.getWindow() != null) {
                        enterAccountIdFragment.progressDialog.getWindow().setBackgroundDrawableResource(2131100718);
                    }
                    enterAccountIdFragment.progressDialog.show();
                }
                // The two paths differ only in the account call: the third-party request also
                // passes the fragment's usingLiveServer flag.
                if (!enterAccountIdFragment.is3rdPartyApp) {
                    SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
                    if ("email" == "phone") {
                        phoneNumber = accountId;
                    }
                    // The reset callback is created on first use and cached on the fragment, so
                    // repeated clicks hand the same VerificationListener to every request.
                    VerificationListener verificationListener = enterAccountIdFragment.resetCallback;
                    if (verificationListener == null) {
                        verificationListener = new VerificationListener(0, enterAccountIdFragment);
                        enterAccountIdFragment.resetCallback = verificationListener;
                    }
                    accountMgr.requestPasswordResetPasscode(accountId, phoneNumber, verificationListener);
                    return;
                }
                SXFIAccountMgr accountMgr2 = SXFIAccountMgr.getInstance();
                if ("email" == "phone") {
                    phoneNumber = accountId;
                }
                boolean usingLiveServer = enterAccountIdFragment.usingLiveServer;
                VerificationListener verificationListener2 = enterAccountIdFragment.resetCallback;
                if (verificationListener2 == null) {
                    verificationListener2 = new VerificationListener(0, enterAccountIdFragment);
                    enterAccountIdFragment.resetCallback = verificationListener2;
                }
                accountMgr2.requestPasswordResetPasscode3rdParty(accountId, phoneNumber, usingLiveServer, verificationListener2);
                return;
            case 10:
                // A playing state switches to pause. Otherwise startPlayback's boolean result sets
                // the toggle, so a failed start leaves the toggle unchecked.
                if (PlaybackManager.getInstance().isPlaying()) {
                    PlaybackManager.getInstance().pause2();
                    ((MiniPlayerFragment) this.target).playToggle.setChecked(false);
                    AppUtils.logMusicPause("Mini Player");
                    return;
                } else if (PlaybackManager.getInstance().startPlayback()) {
                    ((MiniPlayerFragment) this.target).playToggle.setChecked(true);
                    // After a successful start, an active Bluetooth device gets a button-state
                    // query only when BleConnectionManager finds a matching device,
                    // SXFIDeviceManager knows that device's address, and the device does not
                    // report hardware-plus.
                    SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
                    if (sxfiDevice != null && sxfiDevice.isBt()) {
                        BluzDeviceBase bleDevice = BleConnectionManager.getInstance().findMatchingDevice(sxfiDevice);
                        if (bleDevice != null && SXFIDeviceManager.getInstance().findMyDeviceByAddress(bleDevice.address) != null) {
                            if (!sxfiDevice.isHardwarePlus()) {
                                SXFIDeviceManager.getInstance().startSingleDeviceQuerySxfiButton(bleDevice);
                            }
                        }
                    }
                    AppUtils.logMusicPlay("Mini Player", PlaybackManager.getInstance().isSXFIEnabled());
                    return;
                } else {
                    ((MiniPlayerFragment) this.target).playToggle.setChecked(false);
                    return;
                }
            case 11:
                NewPasswordFragment newPasswordFragment = (NewPasswordFragment) this.target;
                EditText editText = newPasswordFragment.passcodeInput;
                EditText editText2 = newPasswordFragment.confirmInput;
                // Missing input views are handled like a too-short password and show the same
                // 8-character toast.
                if (editText != null && editText2 != null) {
                    String newPassword = editText.getText().toString();
                    String confirmPassword = editText2.getText().toString();
                    // Same rules as case 8: at least 8 characters, then an exact match with the
                    // confirmation.
                    if (newPassword == null || newPassword.length() < 8) {
                        MiscUtils.showToast(newPasswordFragment.getActivity(), newPasswordFragment.getString(2131886539, 8), false);
                        return;
                    } else if (!newPassword.equals(confirmPassword)) {
                        MiscUtils.showToast(newPasswordFragment.getActivity(), newPasswordFragment.getString(2131886521), false);
                        return;
                    } else {
                        logging.Logger.debug("NewPasswordFragment", "resetUserPassword");
                        // The loading dialog appears before the request. The new password is also
                        // handed to the completion listener, with variant 0 for the third-party
                        // call and 1 for the regular call.
                        NewPasswordFragment.showLoadingDialog(newPasswordFragment);
                        // Third-party resets also carry the fragment's live-server flag and region
                        // type along with the passcode token.
                        if (newPasswordFragment.startedBy3rdParty) {
                            SXFIAccountMgr.getInstance().resetUserPassword3rdParty(newPasswordFragment.passcodeToken, newPassword, newPasswordFragment.useLiveServer, newPasswordFragment.regionType, new AccountCompleteListener(this, newPassword, 0));
                            return;
                        } else {
                            SXFIAccountMgr.getInstance().resetUserPassword(newPasswordFragment.passcodeToken, newPassword, new AccountCompleteListener(this, newPassword, 1));
                            return;
                        }
                    }
                } else {
                    MiscUtils.showToast(newPasswordFragment.getActivity(), newPasswordFragment.getString(2131886539, 8), false);
                    return;
                }
            case 12:
                PlayQueue playQueue2 = PlaybackManager.getInstance().playlist;
                // With no queue the click does nothing at all, including saving the preference.
                if (playQueue2 != null) {
                    // The flag is flipped first and then read back from the queue, so the stored
                    // preference is the new state. For example, shuffle on before the click saves
                    // false.
                    if (playQueue2.shuffleEnabled) {
                        playQueue2.setEnableShuffle(false);
                    } else {
                        playQueue2.setEnableShuffle(true);
                    }
                    Context appContext = (Common) com.fennolor.apps.superxfiplayer.utils.Common.appContext;
                    boolean shuffleEnabled = playQueue2.shuffleEnabled;
                    // Mode 0 is Context.MODE_PRIVATE. apply writes asynchronously, so the click
                    // does not wait on storage.
                    SharedPreferences.Editor editor = appContext.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                    editor.putBoolean("PenguinPreference_Shuffle", shuffleEnabled);
                    editor.apply();
                    NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) this.target;
                    nowPlayingFragment.updateDisplay();
                    // The fragment's activityListener is cast to NowPlayingActivity. Page 0 of its
                    // pager is obtained through the adapter's instantiateItem and refreshed only
                    // if it is a PlaylistFragment2.
                    NowPlayingActivity nowPlayingActivity2 = (NowPlayingActivity) nowPlayingFragment.activityListener;
                    Fragment pageFragment = (Fragment) nowPlayingActivity2.pagerAdapter.instantiateItem(nowPlayingActivity2.viewPager, 0);
                    if (pageFragment instanceof PlaylistFragment2) {
                        SongListAdapter songListAdapter = ((PlaylistFragment2) pageFragment).playlistAdapter;
                        if (songListAdapter != null) {
                            PlayQueue playQueue3 = PlaybackManager.getInstance().playlist;
                            if (playQueue3 != null) {
                                // The adapter's items are replaced with the queue's current order
                                // so the playlist page reflects the shuffle. notifyDataSetChanged
                                // runs even when the queue is null.
                                songListAdapter.items = playQueue3.playQueue;
                            }
                            songListAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 13:
                ScanQRLoginAcknowledgmentFragment scanQRLoginAcknowledgmentFragment = (ScanQRLoginAcknowledgmentFragment) this.target;
                // With a pending QR operation, the continue button is disabled before the request
                // is sent; the result goes to the fragment's retryListener.
                if (scanQRLoginAcknowledgmentFragment.qrCodeOperation != null) {
                    View continueButton = scanQRLoginAcknowledgmentFragment.continueButton;
                    if (continueButton != null) {
                        continueButton.setEnabled(false);
                    }
                    SXFIAccountMgr.getInstance().processQRCodeOperation(scanQRLoginAcknowledgmentFragment.qrCodeOperation, scanQRLoginAcknowledgmentFragment.retryListener);
                    return;
                }
                // Without an operation a toast is shown instead. The fragment keeps one Toast and
                // reuses it by setting its text, so repeated clicks update that toast rather than
                // creating a new one each time; length 0 is Toast.LENGTH_SHORT.
                String string = scanQRLoginAcknowledgmentFragment.getActivity().getString(2131886141);
                if (string != null) {
                    Toast currentToast = scanQRLoginAcknowledgmentFragment.toast;
                    if (currentToast == null) {
                        Toast newToast = Toast.makeText(scanQRLoginAcknowledgmentFragment.getContext(), string, 0);
                        scanQRLoginAcknowledgmentFragment.toast = newToast;
                        newToast.show();
                        return;
                    }
                    currentToast.setText(string);
                    scanQRLoginAcknowledgmentFragment.toast.show();
                    return;
                }
                return;
            case 14:
                VerificationPinCodeFragment verificationPinCodeFragment = (VerificationPinCodeFragment) this.target;
                logging.Logger.debug("VerificationPinCodeFragment", "requestPasswordResetPasscode mUserIDType>" + verificationPinCodeFragment.userIdType + " ,mUserID>" + verificationPinCodeFragment.userId);
                // The click only logs the user id type and id, then finishes the host activity
                // with result code 100 for its caller.
                verificationPinCodeFragment.getActivity().setResult(100);
                verificationPinCodeFragment.getActivity().finish();
                return;
            case 15:
                HeadphoneSelectionFragment headphoneSelectionFragment = (HeadphoneSelectionFragment) this.target;
                // The fade call switches the visible views, and the fragment's callback is
                // registered as the manager's pending callback before the refresh starts, so the
                // refresh result has a receiver.
                MiscUtils.showOrHideWithFade(true, headphoneSelectionFragment.listContainer, headphoneSelectionFragment.searchClearView);
                HpeqEffectManager.getInstance().pendingCallback = headphoneSelectionFragment.supportedProductsCallback;
                HpeqEffectManager.getInstance().refreshSupportedProducts();
                return;
            case 16:
                ProfileViewHolder profileViewHolder = (ProfileViewHolder) this.target;
                // Same forwarding pattern as cases 4 and 5, here to the profile menu listener.
                profileViewHolder.menuListener.onItemClick(view, profileViewHolder.getPosition());
                return;
            case 17:
                // Cases 17 and 18 differ only in which head-profile list is requested and which of
                // the owner's callbacks receives it; the target is a ProfileListListener, and its
                // owner fragment does the work.
                HeadProfileFragment headProfileFragment = ((ProfileListListener) this.target).owner;
                MiscUtils.showOrHideWithFade(true, headProfileFragment.progressView, headProfileFragment.listView);
                SXFIAccountMgr.getInstance().getUserMappedHeadProfilesList(headProfileFragment.mappedCallback);
                return;
            case 18:
                HeadProfileFragment headProfileFragment2 = ((ProfileListListener) this.target).owner;
                MiscUtils.showOrHideWithFade(true, headProfileFragment2.progressView, headProfileFragment2.listView);
                SXFIAccountMgr.getInstance().getUserMeasuredHeadProfilesList(headProfileFragment2.measuredCallback);
                return;
            case 19:
                BottomSheetDialog cancelableDialog = (BottomSheetDialog) this.target;
                // Material's touch-outside on a bottom sheet: its cancelable flags are private to
                // the dialog, whose public touch handling reads them: an outside touch cancels it
                // only while it is showing, cancelable and set to close on outside touches.
                if (cancelableDialog.isShowing()) {
                    // The synthetic event has zero times and coordinates because only its action
                    // is used. onTouchEvent handles it synchronously, so the event can go back to
                    // the pool right after.
                    MotionEvent outsideTouch = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0);
                    cancelableDialog.onTouchEvent(outsideTouch);
                    outsideTouch.recycle();
                    return;
                }
                return;
            case 20:
                OtpFragment otpFragment = (OtpFragment) this.target;
                // The progress dialog is shown before the account manager is asked to send a code
                // to the number in the fragment's userData; the reply goes to backCallback.
                otpFragment.showProgressDialog();
                SXFIAccountMgr.getInstance().requestSendVerificationCode(otpFragment.userData.number, otpFragment.backCallback);
                return;
            case 21:
                // Material's calendar day/year toggle: package-private in Material, with no public
                // entry point; the picker's own toggle button does it.
                return;
            case 22:
                // Here the clicked view itself is cast to NavigationMenuItemView, while the target
                // is the NavigationView whose menu runs the action.
                NavigationMenuItemView navigationMenuItemView = (NavigationMenuItemView) view;
                NavigationView menuPresenter = (NavigationView) this.target;
                // Material's navigation-menu click (its presenter is internal): the menu's public
                // action call selects the item.
                MenuItem itemData = navigationMenuItemView.getItemData();
                if (itemData != null) {
                    // Flag 0 passes no extra perform flags; an item view with no item data does
                    // nothing.
                    menuPresenter.getMenu().performIdentifierAction(itemData.getItemId(), 0);
                }
                return;
            case 23:
                DrawerToggleHelper drawerToggleHelper = (DrawerToggleHelper) this.target;
                // 8388611 is Gravity.START, the drawer's start edge. With the indicator disabled,
                // the click goes to the separately stored navigation listener instead.
                if (drawerToggleHelper.indicatorEnabled) {
                    DrawerLayout drawerLayout = drawerToggleHelper.drawerLayout;
                    int lockMode = drawerLayout.getDrawerLockMode(8388611);
                    // A visible drawer is closed unless it is locked open (2). Otherwise it is
                    // opened unless it is locked closed (1).
                    if (drawerLayout.isDrawerVisible(8388611) && lockMode != 2) {
                        drawerLayout.closeDrawer(8388611);
                        return;
                    }
                    // Reached when the drawer is not visible or is locked open. For example, a
                    // visible drawer locked open (2) skips closing, and since 2 is not 1,
                    // openDrawer is called on it.
                    if (lockMode != 1) {
                        drawerLayout.openDrawer(8388611);
                        return;
                    }
                    return;
                }
                // Disabled indicator: the stored navigation listener gets the click, and with none
                // set nothing happens.
                View.OnClickListener onClickListener = drawerToggleHelper.navigationClickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
            case 24:
                AlertDialog alertController = (AlertDialog) this.target;
                // AppCompat's alert button handling is package-private to the dialog's controller:
                // its own button handler sends the clicked button's click callback, then dismisses
                // the dialog, on every click.
                try {
                    // Reflection reads the dialog's private mAlert controller and then that
                    // controller's mButtonHandler. getDeclaredField searches only the exact
                    // runtime class, not its superclasses, and any lookup or access failure is
                    // rethrown as IllegalStateException wrapping the cause.
                    Field alertField = AlertDialog.class.getDeclaredField("mAlert");
                    alertField.setAccessible(true);
                    Object controller = alertField.get(alertController);
                    Field handlerField = controller.getClass().getDeclaredField("mButtonHandler");
                    handlerField.setAccessible(true);
                    ((View.OnClickListener) handlerField.get(controller)).onClick(view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            // Finishing the target ActionMode ends the mode, the same result as its close control.
            case 25:
                ((androidx.appcompat.view.ActionMode) this.target).finish();
                return;
            case 26:
                SearchInputView searchInputView = (SearchInputView) this.target;
                // SearchView's own button handling is private; its public calls do the same work:
                // the search icon expands and focuses the field, close collapses it, go submits.
                int clickedId = view.getId();
                // The ids come from AppCompat's search view layout, and a click from any other
                // view does nothing. setQuery with true resubmits the current text unchanged.
                if (clickedId == androidx.appcompat.R.id.search_button) {
                    searchInputView.setIconified(false);
                } else if (clickedId == androidx.appcompat.R.id.search_close_btn) {
                    searchInputView.setIconified(true);
                } else if (clickedId == androidx.appcompat.R.id.search_go_btn) {
                    searchInputView.setQuery(searchInputView.getQuery(), true);
                }
                return;
            default:
                // Every id outside 0 to 26 lands here with the target cast to Toolbar: an expanded
                // action view is collapsed, and otherwise nothing happens.
                Toolbar toolbar = (Toolbar) this.target;
                if (toolbar.hasExpandedActionView()) {
                    toolbar.collapseActionView();
                    return;
                }
                return;
        }
    }
}
