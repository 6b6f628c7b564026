/*
 * Handles long presses for two different views, chosen by the action code. Code 0 collects the
 * active device's enabled modes, active mode and SXFI state from the USB or BLE side. It rejects
 * the press unless every mode has an icon, the user has an active head profile, and there are at
 * least two modes. It then fills the activity's mode adapter and shows it in a PopupWindow below
 * the SXFI button, with a hide task posted for five seconds later. Any other code moves the head
 * profile adapter's selection to the pressed row, or only shows a toast while showSelection is
 * set. Returning false leaves the long press unconsumed.
 */
package app.ui.callbacks;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;

import app.device.CtDeviceWrapper2;
import app.device.PlaybackDevice;
import app.device.SxfiDevice;
import app.devices.ui.EnabledModesAdapter;
import headprofile.ui.HeadProfileAdapter;
import headprofile.ui.ProfileViewHolder;
import logging.Logger;
import app.login.TaskRunner;
import app.playback.PlaybackManager;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.PopupDismissListener;
import com.fennolor.apps.superxfiplayer.utils.PopupTouchListener;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import java.util.ArrayList;

/*
 * Long-click listener: action 0 shows the SXFI mode popup on the Now Playing
 * screen, other actions toggle the selection in the head profile list.
 */
public final class SxfiLongClickListener implements View.OnLongClickListener {

    /**
     * 0 selects the mode popup; any other value selects head profile row handling with a
     * ProfileViewHolder target.
     */
    private final int action;
    private final Object target;

    public SxfiLongClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (action) {
            case 0: {
                    Logger.getInstance().d("mSXFIEffectClickListener.onLongClick> ");
                    NowPlayingActivity activity = (NowPlayingActivity) target;
                    // If the mode view is missing or already on screen, the popup is not shown and
                    // the press is left unconsumed.
                    if (activity.playlistView == null || activity.playlistView.isShown()) {
                        return false;
                    }

                    SxfiDevice activePlaybackDevice = DeviceManager.getInstance().activeDevice;
                    ArrayList<String> enabledModes = null;
                    String activeMode = null;
                    boolean sxfiEnabled = false;
                    if (activePlaybackDevice != null) {
                        if (activePlaybackDevice.isUsb()) {
                            CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                            if (usbCtDevice != null) {
                                enabledModes = usbCtDevice.getHeadProfileList();
                                // The USB branch reads SXFI state from its wrapper, while the
                                // Bluetooth branch reads it from PlaybackManager.
                                activeMode = usbCtDevice.activeModeChannel;
                                sxfiEnabled = usbCtDevice.sxfiEnabled;
                            } else {
                                Logger.warn("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> usbCtDevice is null ");
                                return false;
                            }
                        } else if (activePlaybackDevice.isBt()) {
                            if (activePlaybackDevice instanceof PlaybackDevice) {
                                if (((PlaybackDevice) activePlaybackDevice).isEffectReady()) {
                                    enabledModes = ((PlaybackDevice) activePlaybackDevice).effectList;
                                    // the mode the headset's BLE side reports as active
                                    CtDeviceWrapper2 bleCtDevice = SXFIDeviceManager.getInstance().bleCtDevice;
                                    // The Bluetooth branch takes its mode list from the playback
                                    // device but its active mode from the BLE wrapper, so the
                                    // active mode is null when no wrapper exists.
                                    activeMode = bleCtDevice != null ? bleCtDevice.activeModeChannel : null;
                                    sxfiEnabled = PlaybackManager.getInstance().isSXFIEnabled();
                                } else {
                                    Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> multi mode RR not supported by bt device ", true);
                                    return false;
                                }
                            } else {
                                Logger.warn("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> bt device is not ClassicBTDevice?!");
                                return false;
                            }
                        } else {
                            Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> activePlaybackDevice is not USB or ClassicBT", true);
                            return false;
                        }
                        if (enabledModes != null) {
                            int enabledModeSize = enabledModes.size();
                            boolean inRecorderMode = false;
                            for (String mode : enabledModes) {
                                // A single mode without an icon is enough to reject the whole
                                // popup.
                                if (EnabledModesAdapter.iconForMode(mode) == -1) {
                                    inRecorderMode = true;
                                    break;
                                }
                            }
                            if (inRecorderMode) {
                                Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> app does not have all the sxfi enabled mode icons ", true);
                                return false;
                            } else {
                                // check if the user has an active sxfi head profile
                                SXFIUserInfo sxfiUserInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);
                                if (sxfiUserInfo != null && sxfiUserInfo.getActiveSXFIHeadProfile() != null) {
                                    // Example: 3 enabled modes pass and count as 4 cells once
                                    // SXFI_OFF is added; a single mode is rejected even though it
                                    // would make two cells.
                                    if (enabledModeSize > 1) {
                                        enabledModeSize++;
                                        DisplayMetrics metrics = Common.appContext.getResources().getDisplayMetrics();
                                        int displayWidth = metrics.widthPixels;
                                        int horizontalMargin = activity.getResources().getDimensionPixelSize(2131166350);
                                        int iconSize = activity.getResources().getDimensionPixelSize(2131166351);
                                        // Example: 3 modes with a 100 px icon lower the popup by 3
                                        // * 100 / 5 = 60 px.
                                        int popupYOffset = enabledModes.size() * iconSize / 5;
                                        // Each cell gets a fifth of the screen width. Example: on
                                        // a 1080 px screen with 4 cells this is 216 * 4 = 864 px,
                                        // capped at 1080, minus both margins.
                                        int popupMaxWidth = displayWidth / 5 * enabledModeSize;
                                        int popupWidth = Math.min(popupMaxWidth, displayWidth) - horizontalMargin * 2;
                                        // rows for the modes plus SXFI_OFF, five per row
                                        int popupHeight = ((enabledModes.size() / 5) + 1) * activity.getResources().getDimensionPixelSize(2131166349);
                                        // Columns follow the cell count up to five, so 4 cells
                                        // fill one row while 6 cells wrap into rows of five.
                                        int columns = Math.min(enabledModeSize, 5);
                                        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
                                        activity.playlistRecycler.setLayoutManager(layoutManager);
                                        activity.playlistRecycler.setAdapter(activity.playlistAdapter);
                                        activity.playlistAdapter.spanCount = 5;
                                        // remove all modes, so that no duplicates
                                        activity.playlistAdapter.modes.clear();
                                        activity.playlistAdapter.modes.addAll(enabledModes);
                                        // SXFI_OFF is appended after the device modes, so it
                                        // always takes the last cell.
                                        activity.playlistAdapter.modes.add("SXFI_OFF");
                                        activity.playlistAdapter.notifyDataSetChanged();
                                        activity.playlistAdapter.selectedMode = activeMode;
                                        activity.playlistAdapter.notifyDataSetChanged();
                                        activity.playlistAdapter.hasSelection = sxfiEnabled;
                                        activity.playlistAdapter.notifyDataSetChanged();

                                        ImageView checkIcon = activity.playlistView.findViewById(R.id.checkIcon);
                                        // Centres the check icon on the first cell: half a cell
                                        // width, minus half the icon width, minus the popup's
                                        // inset. Example: at 1080 px wide with a 48 px icon and a
                                        // 24 px margin, this is 108 - 24 - 24 = 60.
                                        float newX = (displayWidth / 5.0f / 2f) - (activity.getResources().getDimension(2131166541) / 2f) - horizontalMargin;
                                        checkIcon.setX(newX);
                                        checkIcon.setImageResource(2131231414);
                                        activity.playlistAdapter.checkIcon = checkIcon;

                                        View anchor = activity.sxfiButton;
                                        Handler handler = activity.uiHandler;
                                        // The final true makes the popup focusable, so it takes
                                        // touches and the back key ahead of the activity.
                                        final PopupWindow popupWindow = new PopupWindow(activity.playlistView, popupWidth, popupHeight, true);
                                        activity.playlistView.setActivated(true);

                                        // The hide task is posted for five seconds later, and the
                                        // same instance is passed to the dismiss and touch
                                        // listeners along with the same handler.
                                        TaskRunner hideTask = new TaskRunner(6, activity.playlistView, popupWindow, false);
                                        long delay = 5000L;
                                        handler.postDelayed(hideTask, delay);
                                        popupWindow.setOnDismissListener(new PopupDismissListener(activity.playlistView, handler, hideTask));
                                        popupWindow.setTouchInterceptor(new PopupTouchListener(activity.playlistView, handler, hideTask));
                                        popupWindow.showAsDropDown(anchor, horizontalMargin, popupYOffset);
                                        // The adapter receives the popup reference only after the
                                        // popup is shown.
                                        activity.playlistAdapter.popupWindow = popupWindow;
                                        return true;
                                    } else {
                                        Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> min 2 sxfi modes needed to show mode dialog (exluding sxfi off)", true);
                                        return false;
                                    }
                                } else {
                                    Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> we do not have at least one head profile ", true);
                                    return false;
                                }
                            }
                        } else {
                            Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> enabled mode is null ", true);
                            return false;
                        }
                    } else {
                        Logger.log("NowPlayingActivity", "mSXFIEffectClickListener.onLongClick> activePlaybackDevice is not SXFI device", true);
                        return false;
                    }
                }
            default: {
                // The HeadProfileAdapter is read from the holder's longClickListener field.
                ProfileViewHolder profileViewHolder = (ProfileViewHolder) target;
                HeadProfileAdapter adapter = profileViewHolder.longClickListener;
                // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                // not bound to the adapter; the value is stored as given.
                int adapterPosition = profileViewHolder.getBindingAdapterPosition();
                // While showSelection is set, the press only shows a toast and the selection stays
                // as it is; in both cases the press is consumed.
                if (adapter.showSelection) {
                    Context context = Common.appContext;
                    MiscUtils.showToast(context, context.getString(2131886772), false);
                } else {
                    int lastSelectedPos = adapter.selectedPosition;
                    adapter.selectedPosition = adapterPosition;
                    // Both the old row and the new row are refreshed so that only one shows as
                    // selected; if they are the same row, it is refreshed twice.
                    adapter.notifyItemChanged(lastSelectedPos); // remove selection on previous
                    adapter.notifyItemChanged(adapter.selectedPosition); // add selection on current pos
                }
                return true;
            }
        }
    }
}
