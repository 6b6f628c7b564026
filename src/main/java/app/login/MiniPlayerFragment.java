/*
 * Shows a compact player with album art, title, artist, a progress bar, a play toggle and an SXFI
 * button, and keeps them in step with playback and device state. onStart registers four listeners:
 * playback, device info, SXFI button state, and one CT device-info listener on the USB wrapper or
 * else the BLE wrapper. onStop removes the same set. Each listener calls back into the update
 * methods. A Handler-posted progress task runs while playback is active, and updatePosted keeps it
 * from being posted twice until onDetach clears it. The Bluetooth permission request started by
 * MiniPlayerClickListener ends in onRequestPermissionsResult.
 */
package app.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.device.CtDeviceWrapper2;
import app.device.PlaybackDevice;
import app.device.SxfiDevice;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import app.tracking.MediaUtils;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.DialogActionListener2;
import app.ui.callbacks.PermissionDialogListener;
import app.ui.callbacks.ScreenCallback;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;
import sxfi.device.BluetoothManager2;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import com.bumptech.glide.Glide;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import logging.Logger;

import java.util.ArrayList;

public class MiniPlayerFragment extends Fragment {

    public RelativeLayout container;
    public ImageView artwork;
    public TextView titleText;
    public TextView artistText;
    public SeekBar seekBar;
    public ToggleButton playToggle;
    public ImageView sxfiButton;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    public final Handler handler = new Handler();
    /**
     * Set when updateProgressTask is posted and cleared only in onDetach, so updatePlayState posts
     * at most once per attachment.
     */
    public boolean updatePosted = false;

    public final DeferredActionRunnable updateProgressTask = new DeferredActionRunnable(20, this);

    /**
     * The two MiniPlayerClickListener instances differ only by action: 0 opens the now-playing
     * screen and 1 handles the SXFI button.
     */
    public final MiniPlayerClickListener containerClickListener = new MiniPlayerClickListener(this, 0);
    public final ViewClickListener2 playToggleListener = new ViewClickListener2(10, this);
    public final MiniPlayerClickListener sxfiClickListener = new MiniPlayerClickListener(this, 1);

    public final ScreenCallback playbackListener = new ScreenCallback(4, this);

    public final DeviceStateListener deviceListener = new DeviceStateListener(9, this);

    public final SxfiEventDispatcher playerListener = new SxfiEventDispatcher(9, this);

    public final SxfiStateListener sessionListener = new SxfiStateListener(this);

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.info("MiniPlayerFragment", "onCreateView>");
        View view = layoutInflater.inflate(R.layout.mini_player, viewGroup, false);
        container = (RelativeLayout) view.findViewById(R.id.main);
        artwork = (ImageView) view.findViewById(R.id.ivAlbumArt);
        this.titleText = (TextView) view.findViewById(R.id.tvSongTitle);
        this.artistText = (TextView) view.findViewById(R.id.tvArtist);
        this.seekBar = (SeekBar) view.findViewById(R.id.simpleSeekBar);
        this.playToggle = (ToggleButton) view.findViewById(R.id.tgbPlay);
        this.sxfiButton = (ImageView) view.findViewById(R.id.sxfi_button);
        this.container.setOnClickListener(this.containerClickListener);
        this.playToggle.setOnClickListener(this.playToggleListener);
        this.sxfiButton.setOnClickListener(this.sxfiClickListener);
        // The maximum of 500 matches the scale used in updateTrackInfo.
        this.seekBar.setMax(500);
        updateTrackInfo();
        updatePlayState();
        updateSxfiIcon(PlaybackManager.getInstance().isSXFIEnabled());
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger.info("MiniPlayerFragment", "onDetach>");
        ImageView imageView = this.artwork;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        // Removing the task and clearing the flag stops updates after detach and lets a later
        // attachment post the task again.
        this.handler.removeCallbacks(this.updateProgressTask);
        this.updatePosted = false;
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // 1005 is the request code used by MiniPlayerClickListener. A denied BLUETOOTH_CONNECT (-1
        // is PERMISSION_DENIED) with no rationale to show is recorded through
        // markLocationPermDenied.
        if (i == 1005 && getActivity() != null) {
            if (iArr.length > 0) {
                for (int i2 = 0; i2 < iArr.length; i2++) {
                    if (strArr[i2].equals("android.permission.BLUETOOTH_CONNECT") && iArr[i2] == - 1) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), strArr[i2])) {
                            ((Common) Common.appContext).markLocationPermDenied();
                        }
                    }
                }
            }
            // Devices are enumerated again whenever the permission is held after the request,
            // whatever the individual results were.
            if (MiscUtils.hasBluetoothConnectPermission(getActivity())) {
                BluetoothManager2.getInstance().reEnumerateDevices();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        PlaybackManager.getInstance().addPlayStateListener(this.playbackListener);
        DeviceManager.getInstance().registerDeviceInfoListener(this.deviceListener);
        SXFIDeviceManager.getInstance().registerQuerySXFIButtonStateListener(this.sessionListener);
        CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
        CtDeviceWrapper2 bleCtDevice = SXFIDeviceManager.getInstance().bleCtDevice;
        // When both wrappers exist, only the USB one gets the listener. onStop uses the same rule
        // to pick the wrapper it unregisters from.
        if (usbCtDevice != null) {
            usbCtDevice.registerCtDeviceInfoListener(this.playerListener);
        } else if (bleCtDevice != null) {
            bleCtDevice.registerCtDeviceInfoListener(this.playerListener);
        }
        // The view is refreshed because playback or device state may have changed while the
        // fragment was stopped.
        updateTrackInfo();
        updatePlayState();
        updateSxfiIcon(PlaybackManager.getInstance().isSXFIEnabled());
    }

    @Override
    public final void onStop() {
        Logger.info("MiniPlayerFragment", "onStop>");
        PlaybackManager.getInstance().removePlayStateListener(this.playbackListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(this.deviceListener);
        SXFIDeviceManager.getInstance().unregisterSXFIButtonStateListener(this.sessionListener);
        CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
        CtDeviceWrapper2 bleCtDevice = SXFIDeviceManager.getInstance().bleCtDevice;
        if (usbCtDevice != null) {
            usbCtDevice.unregisterCtDeviceInfoListener(this.playerListener);
        } else if (bleCtDevice != null) {
            bleCtDevice.unregisterCtDeviceInfoListener(this.playerListener);
        }
        super.onStop();
    }

    /**
     * Messages switch to the newer strings when the permission list includes BLUETOOTH_SCAN. z
     * true, used when don't-ask-again is stored, gives the positive button a
     * PermissionDialogListener in mode 2 with the activity. z false, used when a rationale is due,
     * gives it mode 3 with the permission list. Nothing is shown while the fragment is detached.
     */
    public final void showBluetoothPermissionDialog(boolean z) {
        ArrayList<String> bluetoothPermissions = MiscUtils.getBluetoothPermissions();
        String p = getString(R.string.bluetooth_connect_message_localtion_access);
        String p2 = getString(R.string.bluetooth_connect_message);
        if (bluetoothPermissions.contains("android.permission.BLUETOOTH_SCAN")) {
            p = getString(R.string.bluetooth_connect_message_localtion_access_new);
            p2 = getString(R.string.bluetooth_connect_message_new);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(p);
            builder.setMessage(p2);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), new DialogActionListener2(10));
            if (z) {
                builder.setPositiveButton(getString(R.string.ok), new PermissionDialogListener(this, 2, activity));
            } else {
                builder.setPositiveButton(getString(R.string.okay), new PermissionDialogListener(this, 3, bluetoothPermissions));
            }
            builder.show();
        }
    }

    public final void updatePlayState() {
        // While playing, the progress task is posted only if it is not already posted. When not
        // playing, only the toggle changes, and a posted task is not removed here.
        if (PlaybackManager.getInstance().isPlaying()) {
            this.playToggle.setChecked(true);
            if (!this.updatePosted) {
                this.handler.post(this.updateProgressTask);
                this.updatePosted = true;
                return;
            }
            return;
        }
        this.playToggle.setChecked(false);
    }

    public final void updateTrackInfo() {
        PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        long j = PlaybackManager.getInstance().currentTrackId;

        // Nothing is updated when no track is current (id -1) or there is no play queue. A track
        // id missing from the queue skips the track fields but still selects the title and artist
        // views.
        if (!(j == -1 || playQueue == null)) {
            Track findTrackById = playQueue.findTrackById(true, j);
            if (findTrackById != null) {
                int albumArtPlaceholderResId = MiscUtils.getAlbumArtPlaceholderResId(getActivity(), findTrackById.albumId);
                FragmentActivity activity = getActivity();
                // One placeholder resource covers loading, load errors and a null URI.
                Glide.with(activity).load(MediaUtils.getAlbumArtUri(findTrackById.albumId)).placeholder(albumArtPlaceholderResId).error(albumArtPlaceholderResId).fallback(albumArtPlaceholderResId).into(this.artwork);
                String title = findTrackById.title;
                // The title is set only when it is non-null and differs from the displayed text.
                if (!(title == null || this.titleText.getText().toString().equals(title))) {
                    this.titleText.setText(MiscUtils.localizeUnknownTitle(title));
                }
                String artist = findTrackById.artist;
                if (artist != null) {
                    this.artistText.setText(MiscUtils.localizeUnknownArtist(artist));
                }
                long j2 = PlaybackManager.getInstance().playbackPosition;
                // Seek bar range is 0..500
                if (PlaybackManager.getInstance().songDuration > 0) {
                    // Example: position 30000 with duration 120000 gives 30000*500/120000 = 125, a
                    // quarter of the bar. The duration check avoids dividing by zero.
                    this.seekBar.setProgress((int) ((j2 * 500) / PlaybackManager.getInstance().songDuration));
                }
            }
            this.titleText.setSelected(true);
            this.artistText.setSelected(true);
        }
    }

    /**
     * The mode string comes from the USB wrapper when its mode is available, or from a Bluetooth
     * PlaybackDevice whose effect is ready. Only "PCG " with its trailing space, compared ignoring
     * case, selects the PCG selector, and every other case is grey. The selected state always
     * follows z.
     */
    public final void updateSxfiIcon(boolean z) {
        String str = null;
        SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
        if (sxfiDevice != null) {
            if (sxfiDevice.isUsb()) {
                CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                if (usbCtDevice != null && usbCtDevice.modeAvailable) {
                    str = usbCtDevice.activeMode;
                }
            } else if (sxfiDevice.isBt() && (sxfiDevice instanceof PlaybackDevice) && ((PlaybackDevice) sxfiDevice).isEffectReady()) {
                str = ((PlaybackDevice) sxfiDevice).activeMode;
            }
            if (str == null || !str.equalsIgnoreCase("PCG ")) {
                this.sxfiButton.setImageResource(R.drawable.sxfi_button_grey);
            } else {
                this.sxfiButton.setImageResource(R.drawable.pcg_inverted_selector);
            }
        } else {
            this.sxfiButton.setImageResource(R.drawable.sxfi_button_grey);
        }
        this.sxfiButton.setSelected(z);
    }
}
