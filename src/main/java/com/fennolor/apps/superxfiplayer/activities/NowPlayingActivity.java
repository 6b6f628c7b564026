/*
 * Drives a now-playing screen by wiring the toolbar, page dots, view pager, transport buttons,
 * seek bar and volume slider to listener objects, then refreshing them from the PlaybackManager
 * singleton and from the SXFI device managers. Playback and device-info listeners are attached in
 * onStart and released in onStop, and SXFI device listeners are attached in onResume and released
 * in onPause. One uiHandler carries three runnables: one for the temporary title, one for the
 * progress tick and one for the volume panel. The equalizer is a fragment that takes the place of
 * the pager and the track content, and back navigation closes the help overlay first, then the
 * equalizer, then the activity.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.albums.CollectionViewHolder;
import app.albums.SongListAdapter;
import app.device.CtDeviceWrapper2;
import app.device.SxfiDevice;
import app.device2.MultiCallback;
import app.devices.ui.EnabledModesAdapter;
import app.equalizer.EQUtils;
import app.equalizer.EqEffectManager;
import app.equalizer.EqPreset;
import app.equalizer.EqualizerFragment;
import app.hpeq.HostDeviceEntry;
import app.hpeq.HpeqEffectManager;
import app.login.OnShuffleClickListener;
import app.login.NowPlayingFragment;
import app.login.PlaylistFragment2;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.util2.MiscUtils;
import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.DialogActionListener;
import app.ui.callbacks.DialogActionListener2;
import app.ui.callbacks.NowPlayingButtonListener;
import app.ui.callbacks.NowPlayingRunnable;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.PagerSelectionListener;
import app.ui.callbacks.PermissionDialogListener;
import app.ui.callbacks.PersonalizationListener;
import app.ui.callbacks.ScreenCallback;
import app.ui.callbacks.SectionPagerAdapter;
import app.ui.callbacks.SeekBarListener;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.SxfiLongClickListener;
import app.ui.callbacks.SxfiStateCallback;
import app.ui.callbacks.ViewClickListener2;


import android.app.Dialog;

import androidx.core.app.ActivityCompat;

import androidx.appcompat.app.AlertDialog;


import logging.Logger;

import sxfi.device.BluetoothManager2;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.widgets.VerticalSeekBar;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductInfo;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Views and listeners are public fields, and each listener object is built with a reference to
 * this activity, so the update methods below are the ones those objects call back into.
 */
public class NowPlayingActivity extends BaseActivity implements OnShuffleClickListener {
    public static final int INITIAL_STATE = 0;
    public ImageView albumArt;
    public ImageView deviceIcon;
    public LinearLayout deviceLayout;
    public TextView deviceNameText;
    public TextView elapsedText;
    public ImageView equalizerButton;
    public FrameLayout equalizerContainer;
    public RelativeLayout infoOverlay;
    public ImageView nextButton;
    public LinearLayout mainContent;
    /**
     * Built in onCreate over the support fragment manager; onStart reads page titles from it and
     * updateNowPlayingInfo gets the fragments at pages 0 and 1 from it.
     */
    public SectionPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TextView remainingText;
    public EnabledModesAdapter playlistAdapter;
    public RecyclerView playlistRecycler;
    public View playlistView;
    public ImageView previousButton;
    public ToggleButton playToggle;
    public SeekBar seekBar;
    public ImageView sxfiButton;
    public VerticalSeekBar volumeBar;
    public LinearLayout volumePanel;
    public View seekBarLayout;
    public boolean pendingRefresh;
    public Dialog settingUpDeviceDialog;
    /**
     * Filled in onCreate from the now_playing_pages_array resource; index 1 is the title shown
     * again when the equalizer closes, so the array needs at least two entries.
     */
    public final ArrayList pageTitles;
    public ImageView tabIndicator;
    /**
     * Holds the two page dots in page order; the second dot is also kept in tabIndicator and is
     * selected at start because the pager opens on page 1.
     */
    public final ArrayList tabIndicators;
    public Toolbar toolbar;
    public int selectedPage;
    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that builds the activity; all three delayed runnables go through it, which lets
     * removeCallbacks cancel them.
     */
    public final Handler uiHandler;
    /**
     * Guards the progress ticker so onStart posts progressUpdater only once; onDestroy clears it
     * after removing the callback.
     */
    public boolean progressTickerRunning;
    public final NowPlayingRunnable hideTitleRunnable;
    public final NowPlayingRunnable progressUpdater;
    public final NowPlayingRunnable hideVolumeRunnable;
    public final ScreenCallback playbackListener;
    public final DeviceStateListener sxfiStateListener;
    public final MultiCallback hcpListener;
    public final SxfiEventDispatcher productListener;
    public final ActivityHolder mediaListener;
    public final PersonalizationListener personalizationListener;
    public final SxfiStateCallback connectionListener;
    public final OutputRouter activeDeviceListener;

    /**
     * The button listeners share one class and differ only by the integer passed with this
     * activity; the seek bar, pager and menu listeners below follow the same pattern.
     */
    public final NowPlayingButtonListener overlayClickListener = new NowPlayingButtonListener(this, 0);

    public final NowPlayingButtonListener sxfiClickListener = new NowPlayingButtonListener(this, 1);

    public final SxfiLongClickListener sxfiLongClickListener = new SxfiLongClickListener(0, this);

    public final NowPlayingButtonListener playToggleListener = new NowPlayingButtonListener(this, 2);

    public final NowPlayingButtonListener nextClickListener = new NowPlayingButtonListener(this, 4);

    public final NowPlayingButtonListener previousClickListener = new NowPlayingButtonListener(this, 3);

    public final ViewClickListener2 menuClickListener = new ViewClickListener2(2, this);

    public final SeekBarListener progressChangeListener = new SeekBarListener(this, 0);

    public final SeekBarListener volumeChangeListener = new SeekBarListener(this, 1);

    public final PagerSelectionListener pageChangeListener = new PagerSelectionListener(this, 0);

    public final NowPlayingButtonListener deviceClickListener = new NowPlayingButtonListener(this, 5);

    /**
     * Looks through the toolbar's direct children for the first TextView that is not the custom
     * toolbarTitle view. It returns null when there is no such child, so callers must check the
     * result.
     */
    public final TextView findToolbarTextView() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && child.getId() != R.id.toolbarTitle) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Does nothing when the overlay is missing or already hidden, so calling it twice does not
     * play the fade again or write the coach-mark flag a second time.
     */
    public final void hideInfoOverlay() {
        if (infoOverlay == null || infoOverlay.getVisibility() != View.VISIBLE) {
            return;
        }
        // The fade-out animation starts before the view is set to GONE, and the coach-mark flag is
        // then set to false in the application object.
        MiscUtils.startViewAnimation(this, infoOverlay, R.anim.fade_out);
        infoOverlay.setVisibility(View.GONE);
        ((Common) Common.appContext).setNowPlayingCoachMark(false);
    }

    /**
     * Shows the page title in the toolbar and hides the device name for three seconds. Removing
     * the pending hideTitleRunnable before posting means repeated calls restart the three-second
     * window and do not stack several runs.
     */
    public final void showTitleTemporarily(CharSequence title) {
        toolbar.setTitle(title);
        View tv = findToolbarTextView();
        if (tv != null) tv.setVisibility(View.VISIBLE);
        deviceNameText.setVisibility(View.GONE);
        uiHandler.removeCallbacks(hideTitleRunnable);
        uiHandler.postDelayed(hideTitleRunnable, 3000L);
    }

    /**
     * Called from updateNowPlayingInfo with the manager's stored playbackPosition, in
     * milliseconds.
     */
    public final void updateSeekProgress(long position) {
        if (PlaybackManager.getInstance().songDuration > 0L) {
            // Converts a millisecond position to the 0..500 scale set on seekBar in onCreate.
            // For example, 90,000 ms into a 180,000 ms song gives 250. The multiply happens in
            // long before the divide, so long tracks do not overflow int. A zero or negative
            // duration leaves the bar untouched instead of dividing by zero.
            int progress = (int) (position * 500L / PlaybackManager.getInstance().songDuration);
            seekBar.setProgress(progress);
        }
    }

    /**
     * For request code 2, a result that carries a data intent resets the head-profile update flags
     * and then starts sending head-profile data. The reset has to come first so that the send
     * begins from cleared flags.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 2 && intent != null) {
            SXFIDeviceManager.getInstance().resetHeadProfileUpdateFlags();
            SXFIDeviceManager.getInstance().startSendHeadProfileData(null, null);
        }
    }

    /**
     * Checks in this order: a visible help overlay is hidden, a visible equalizer slides out, and
     * only when neither is showing does the activity handle back normally.
     */
    @Override
    public final void onBackPressed() {
        if (infoOverlay != null && infoOverlay.getVisibility() == View.VISIBLE) {
            hideInfoOverlay();
        } else if (equalizerContainer.getVisibility() == View.VISIBLE) {
            setEqualizerVisible(false, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here. The toolbar must be the support action bar before its options are set,
     * the listeners are attached as each view is looked up, and the equalizer can only be reopened
     * at the end because it needs viewPager, mainContent and albumArt to be assigned already.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nowplaying);
        infoOverlay = findViewById(R.id.nowPlayingHelpLayout);
        toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.nowplaying_up_indicator);
        }
        // The overlay starts visible only when the application object reports the now-playing
        // coach mark flag as set.
        if (((Common) Common.appContext).nowPlayingCoachMarkShown) {
            infoOverlay.setVisibility(View.VISIBLE);
        }
        // pageTitles is final and created in the constructor, so it is added to here and not
        // replaced.
        pageTitles.addAll(Arrays.asList(getResources().getStringArray(R.array.now_playing_pages_array)));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceLayout = findViewById(R.id.nowPlayingDeviceLayout);
        deviceIcon = findViewById(R.id.nowPlayingDeviceIcon);
        deviceNameText = findViewById(R.id.toolbarTitle);
        deviceLayout.setOnClickListener(deviceClickListener);
        viewPager = findViewById(R.id.nowPlayingViewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabIndicators.add(findViewById(R.id.nowPlayingPageDot1));
        // Assigns tabIndicator and adds it to the list in one step, so the second dot is both the
        // tracked indicator and list entry 1.
        tabIndicators.add(tabIndicator = findViewById(R.id.nowPlayingPageDot2));
        pagerAdapter = new SectionPagerAdapter(this, getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on page 1, not page 0, which matches the second dot being selected on
        // the next line.
        viewPager.setCurrentItem(1);
        tabIndicator.setSelected(true);
        albumArt = findViewById(R.id.nowPlayingAlbumArt);
        elapsedText = findViewById(R.id.nowPlayingTimeElapsed);
        remainingText = findViewById(R.id.nowPlayingRemainingTime);
        sxfiButton = findViewById(R.id.nowPlayingSxfiButton);
        nextButton = findViewById(R.id.nowPlayingNext);
        playToggle = findViewById(R.id.nowPlayingPlay);
        previousButton = findViewById(R.id.nowPlayingPrevious);
        equalizerButton = findViewById(R.id.equalizerMenuButton);
        seekBar = findViewById(R.id.nowPlayingSeekBar);
        volumePanel = findViewById(R.id.volumeOverlay);
        volumeBar = findViewById(R.id.volumeSlider);
        mainContent = findViewById(R.id.nowPlayingContent);
        equalizerContainer = findViewById(R.id.eqFragContainer);
        infoOverlay.setOnClickListener(overlayClickListener);
        sxfiButton.setOnClickListener(sxfiClickListener);
        sxfiButton.setOnLongClickListener(sxfiLongClickListener);
        nextButton.setOnClickListener(nextClickListener);
        playToggle.setOnClickListener(playToggleListener);
        previousButton.setOnClickListener(previousClickListener);
        equalizerButton.setOnClickListener(menuClickListener);
        // Both bars use a 0..500 scale; updateSeekProgress and the volume mapping below convert
        // into that range.
        seekBar.setMax(500);
        seekBar.setOnSeekBarChangeListener(progressChangeListener);
        volumeBar.setMax(500);
        volumeBar.setOnSeekBarChangeListener(volumeChangeListener);
        PlaybackManager pm = PlaybackManager.getInstance();
        // Maps the stream volume index onto 0..500 using integer math. For example, index 7 of a
        // maximum of 15 gives 7 × 500 / 15 = 233.
        volumeBar.setProgress(pm.getStreamVolume() * 500 / pm.audioManager.getStreamMaxVolume(3));
        // The play-queue layout is inflated with no parent, and the next lines take the recycler
        // from it.
        if (layoutInflater != null) {
            playlistView = layoutInflater.inflate(R.layout.play_queue_list, null);
        }
        playlistAdapter = new EnabledModesAdapter(this);
        playlistRecycler = playlistView.findViewById(R.id.playQueueRecyclerView);
        String fragParam = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            fragParam = getIntent().getExtras().getString("NowPlayingActivity.FRAGMENT_TYPE");
        }
        // An intent extra naming EqualizerFragment opens the equalizer without animation. Only
        // when that extra is absent is a saved page title checked, so the extra wins over a
        // restored state.
        if (fragParam != null && fragParam.equals("EqualizerFragment")) {
            setEqualizerVisible(true, false);
        } else if (bundle != null) {
            String pageTitle2 = bundle.getString("NowPlayingActivity.CurrentPageTitle");
            if (pageTitle2 != null && pageTitle2.equals(getString(R.string.title_search_equalizer))) {
                setEqualizerVisible(true, false);
            }
        }
        seekBarLayout = findViewById(R.id.seekBarLayout);
    }

    /**
     * Stops the progress ticker and clears its flag so a later onStart on a new instance would
     * post it again, then drops the album art drawable from the view.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(progressUpdater);
        progressTickerRunning = false;
        if (albumArt != null) {
            albumArt.setImageDrawable(null);
        }
    }

    /**
     * Volume keys are handled here and not by the system. Each press moves the music stream by one
     * index and shows the slider panel, and any other key goes to the superclass.
     */
    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        Logger.getInstance().log("NowPlayingActivity> onKeyDown> keyCode: " + i);
        if (i == KeyEvent.KEYCODE_VOLUME_UP) {
            // The step is only taken below the stream maximum, so the target index never goes past
            // it; the down branch likewise only steps while the volume is above zero.
            if (PlaybackManager.getInstance().getStreamVolume() < PlaybackManager.getInstance().audioManager.getStreamMaxVolume(3)) {
                PlaybackManager mgr = PlaybackManager.getInstance();
                int targetVol = mgr.getStreamVolume() + 1;
                if (mgr.audioManager != null) {
                    mgr.audioManager.setStreamVolume(3, targetVol, 8);
                }
                setVolumePanelVisible(true);
            }
            // Returns true even at the volume limit, so the key counts as handled and the system
            // does not process it as well.
            return true;
        } else if (i == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (PlaybackManager.getInstance().getStreamVolume() > 0) {
                PlaybackManager mgr = PlaybackManager.getInstance();
                int targetVol = mgr.getStreamVolume() - 1;
                if (mgr.audioManager != null) {
                    mgr.audioManager.setStreamVolume(3, targetVol, 8);
                }
                setVolumePanelVisible(true);
            }
            return true;
        } else {
            return super.onKeyDown(i, keyEvent);
        }
    }

    /**
     * The Up arrow closes the equalizer when it is open and otherwise goes through onBackPressed,
     * which can still close the help overlay before leaving.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (equalizerContainer.getVisibility() == View.VISIBLE) {
                setEqualizerVisible(false, true);
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Undoes what onResume registered. The product listener is removed from the USB device only
     * while a device is connected, but always from the BLE device when one exists, and the active
     * device's callback is cleared.
     */
    @Override
    public final void onPause() {
        super.onPause();
        SXFIDeviceManager.getInstance().unregisterPersonalizationListener(personalizationListener);
        SXFIDeviceManager.getInstance().unregisterSettingUpListener(mediaListener);
        SXFIDeviceManager.getInstance().unregisterActiveCtDeviceListener(activeDeviceListener);
        SXFIDeviceManager.getInstance().unregisterSXFIButtonStateListener(connectionListener);
        // hasConnectedDevice is the same test onResume uses to pick the USB device over the BLE
        // one.
        if (DeviceManager.getInstance().hasConnectedDevice()) {
            CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            if (usbDevice != null) {
                usbDevice.unregisterCtDeviceInfoListener(productListener);
            }
        }
        CtDeviceWrapper2 bleDevice = SXFIDeviceManager.getInstance().bleCtDevice;
        if (bleDevice != null) {
            bleDevice.unregisterCtDeviceInfoListener(productListener);
        }
        CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
        if (activeDevice != null) {
            activeDevice.callback = null;
        }
    }

    /**
     * Only request code 1005 is handled. Each Bluetooth-connect entry that was denied with no
     * rationale to show marks the denial in the application object, and Bluetooth devices are
     * re-enumerated once the permission is held.
     */
    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 1005) {
            if (iArr.length > 0) {
                for (int j = 0; j < iArr.length; j++) {
                    // A result of -1 is Android's denied value. When
                    // shouldShowRequestPermissionRationale is false after a denial, the system
                    // will not show the request again, so only that case is recorded.
                    if (strArr[j].equals("android.permission.BLUETOOTH_CONNECT") && iArr[j] == -1 && !ActivityCompat.shouldShowRequestPermissionRationale(this, strArr[j])) {
                        ((Common) Common.appContext).markLocationPermDenied();
                    }
                }
            }
            // This check reads the current permission state, not the result arrays, so it also
            // works when iArr is empty.
            if (MiscUtils.hasBluetoothConnectPermission(this)) {
                BluetoothManager2.getInstance().reEnumerateDevices();
            }
        }
    }

    /**
     * Logs the screen view, then registers the active-device, setting-up, personalization and SXFI
     * button-state listeners that onPause removes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppUtils.logScreenView(this, "NowPlayingView");
        SXFIDeviceManager.getInstance().registerActiveCtDeviceListener(activeDeviceListener);
        SXFIDeviceManager.getInstance().registerSettingUpListener(mediaListener);
        SXFIDeviceManager.getInstance().registerPersonalizationListener(personalizationListener);
        SXFIDeviceManager.getInstance().registerQuerySXFIButtonStateListener(connectionListener);
        // The local variable starts as the BLE device and is replaced by the USB device only when
        // a device is connected, so the product listener goes to one device or the other, never
        // both.
        CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().bleCtDevice;
        if (DeviceManager.getInstance().hasConnectedDevice()) {
            usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            if (usbDevice != null) {
                usbDevice.registerCtDeviceInfoListener(productListener);
            }
        } else if (usbDevice != null) {
            usbDevice.registerCtDeviceInfoListener(productListener);
        }
    }

    /**
     * Saves the activity title under the key that onCreate reads to decide whether to reopen the
     * equalizer.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("NowPlayingActivity.CurrentPageTitle", getTitle().toString());
    }

    /**
     * Registers the playback and device-info listeners, refreshes track, device and SXFI views,
     * and sets the play toggle from the current playing state.
     */
    @Override
    public final void onStart() {
        super.onStart();
        PlaybackManager.getInstance().addPlayStateListener(playbackListener);
        DeviceManager.getInstance().registerDeviceInfoListener(sxfiStateListener);
        // This is a single field on the shared HPEQ manager, not a list, so assigning it replaces
        // any earlier listener; onStop sets it back to null.
        HpeqEffectManager.getInstance().deviceChangeListener = hcpListener;
        // When the title is the equalizer title, the equalizer is open and the page title is not
        // shown over it.
        if (!getTitle().equals(getString(R.string.title_search_equalizer))) {
            CharSequence currentPageTitle = pagerAdapter.getPageTitle(viewPager.getCurrentItem());
            showTitleTemporarily(currentPageTitle);
        }
        updateNowPlayingInfo(false);
        if (PlaybackManager.getInstance().isPlaying()) {
            playToggle.setChecked(true);
            // The flag prevents a second copy of progressUpdater from being queued when onStart
            // runs again while the ticker is still running.
            if (!progressTickerRunning) {
                uiHandler.post(progressUpdater);
                progressTickerRunning = true;
            }
        } else {
            playToggle.setChecked(false);
        }
        updateDeviceInfo();
        updateSxfiButton(PlaybackManager.getInstance().isSXFIEnabled());
    }

    /**
     * Removes the playback listener and the device listener and clears the HPEQ listener before
     * the superclass call.
     */
    @Override
    public final void onStop() {
        PlaybackManager.getInstance().removePlayStateListener(playbackListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(sxfiStateListener);
        HpeqEffectManager.getInstance().deviceChangeListener = null;
        super.onStop();
    }

    /**
     * Swaps the pager and track content for the equalizer fragment, or the reverse. The show path
     * does nothing when the container is already visible. The hide path has no such check and
     * always uploads the last-used effect.
     */
    public final void setEqualizerVisible(boolean visible, boolean animate) {
        if (visible) {
            if (equalizerContainer.getVisibility() != View.VISIBLE) {
                FragmentManager fragMgr = getSupportFragmentManager();
                // Reuses a fragment already registered under the EqualizerFragment tag and only
                // creates a new one when none is found. The replace call uses the same tag, so the
                // next lookup finds it.
                Fragment eqFrag = fragMgr.findFragmentByTag("EqualizerFragment");
                if (eqFrag == null) {
                    Logger.info("EqualizerFragment", "newInstance>", true);
                    eqFrag = new EqualizerFragment();
                }
                ((EqualizerFragment) eqFrag).setRevertEnabled(false);
                fragMgr.beginTransaction().replace(equalizerContainer.getId(), eqFrag, "EqualizerFragment").commit();
                viewPager.setVisibility(View.GONE);
                mainContent.setVisibility(View.GONE);
                // Album art is set to INVISIBLE and not GONE, so it keeps its layout space while
                // the other content is removed.
                albumArt.setVisibility(View.INVISIBLE);
                showTitleTemporarily(getString(R.string.title_search_equalizer));
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setHomeAsUpIndicator((android.graphics.drawable.Drawable) null);
                }
                equalizerContainer.setVisibility(View.VISIBLE);
                if (animate) {
                    MiscUtils.startViewAnimation(this, equalizerContainer, R.anim.slide_in_right);
                }
            }
            return;
        }

        // dismiss the equalizer and save the effect in use
        EqPreset currentPreset = EQUtils.getLastUsedEffect(this);
        EqEffectManager.getInstance().uploadAppData(currentPreset);

        // The container is hidden before the slide-out animation starts, and the page title from
        // index 1 is then shown for the usual three seconds.
        equalizerContainer.setVisibility(View.GONE);
        if (animate) {
            MiscUtils.startViewAnimation(this, equalizerContainer, R.anim.slide_out_right);
        }
        showTitleTemporarily((CharSequence) pageTitles.get(1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.nowplaying_up_indicator);
        }
        viewPager.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.VISIBLE);
        albumArt.setVisibility(View.VISIBLE);
    }

    /**
     * Showing re-reads the stream volume into the slider and restarts the three-second auto-hide.
     * The slide-in only plays when the panel was GONE, so repeated key presses only extend the
     * timer.
     */
    public final void setVolumePanelVisible(boolean visible) {
        if (visible) {
            if (volumeBar != null) {
                PlaybackManager pm = PlaybackManager.getInstance();
                volumeBar.setProgress(pm.getStreamVolume() * 500 / pm.audioManager.getStreamMaxVolume(3));
            }
            // Cancelling before posting keeps only one pending hide, so the panel hides three
            // seconds after the last call.
            uiHandler.removeCallbacks(hideVolumeRunnable);
            uiHandler.postDelayed(hideVolumeRunnable, 3000L);
            if (volumePanel.getVisibility() == View.GONE) {
                volumePanel.setVisibility(View.VISIBLE);
                MiscUtils.startViewAnimation(this, volumePanel, R.anim.slide_in_right);
            }
        } else if (volumePanel.getVisibility() == View.VISIBLE) {
            MiscUtils.startViewAnimation(this, volumePanel, R.anim.slide_out_right);
            volumePanel.setVisibility(View.GONE);
            uiHandler.removeCallbacks(hideVolumeRunnable);
        }
    }

    /**
     * Shows a one-time help popup under the SXFI button. It needs a signed-in user with an active
     * head profile and a user ID, and it records in preferences that the prompt was shown for that
     * user.
     */
    public final void showSxfiModePrompt() {
        Common common = (Common) Common.appContext;
        SXFIUserInfo userInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);
        if (userInfo == null) return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String userId = userInfo.getUserID();
        // The preference key joins a fixed prefix with the user ID, so each account sees the
        // prompt once on this install.
        if (inflater != null && userInfo.getActiveSXFIHeadProfile() != null && userId != null
                && !common.preferences.getBoolean("PenguinPreference_CachedSXFIModeMenuPrompt" + userId, false)) {

            View contentView = inflater.inflate(R.layout.log_history_menu_item, null);
            int popupWidth = getResources().getDimensionPixelSize(R.dimen.log_history_menu_width);
            int popupHeight = getResources().getDimensionPixelSize(R.dimen.log_history_menu_height);
            int offsetX = getResources().getDimensionPixelSize(R.dimen.log_history_menu_x_offset);
            int offsetY = getResources().getDimensionPixelSize(R.dimen.log_history_menu_y_offset);

            ImageView triangleArrow = contentView.findViewById(R.id.popupTriangle);
            int screenWidth = Common.appContext.getResources().getDisplayMetrics().widthPixels;
            // Takes one fifth of the screen width and halves it, which is the center of the first
            // fifth. The arrow is then shifted left by half its width and by the popup's x offset.
            // For example, a 1080 px screen gives 108, and with a 20 px arrow and a 10 px offset
            // the arrow sits at 88.
            float f = screenWidth / 5.0f / 2.0f;
            float arrowOffset = getResources().getDimension(R.dimen.popup_triangle_width);
            triangleArrow.setX(f - (arrowOffset / 2.0f) - offsetX);

            String promptText = getResources().getString(R.string.log_history_help_prompt);
            ImageView anchor = sxfiButton;
            TextView promptTextView = contentView.findViewById(R.id.helpPromptTextView);
            promptTextView.setText(promptText);

            // The final true makes the popup focusable, so it takes touches and back presses until
            // it is dismissed.
            PopupWindow popup = new PopupWindow(contentView, popupWidth, popupHeight, true);
            popup.showAsDropDown(anchor, offsetX, offsetY);

            // The flag is written with apply after the popup is shown, so the prompt does not
            // appear again even if the user dismisses it right away.
            SharedPreferences.Editor editor = common.preferences.edit();
            editor.putBoolean("PenguinPreference_CachedSXFIModeMenuPrompt" + userId, true);
            editor.apply();
        }
    }

    /**
     * Builds a non-cancelable permission explanation dialog. The text depends on whether the
     * needed permissions include Bluetooth scan, and the positive button depends on whether this
     * is the final attempt.
     */
    public final void showBluetoothPermissionDialog(boolean isFinalAttempt) {
        ArrayList btPerms = MiscUtils.getBluetoothPermissions();
        String title = getString(R.string.permission_modal_title_scan);
        String message = getString(R.string.permission_modal_desc_scan);

        // When the list contains BLUETOOTH_SCAN, the combined title and description replace the
        // scan-only defaults set above.
        if (btPerms.contains("android.permission.BLUETOOTH_SCAN")) {
            title = getString(R.string.permission_modal_title_scan_location);
            message = getString(R.string.permission_modal_desc_both);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.permission_modal_cancel_btn_text), new DialogActionListener2(1));

        // On the final attempt the positive button offers settings with a DialogActionListener,
        // and otherwise it offers continue with a PermissionDialogListener that carries the
        // permission list.
        if (isFinalAttempt) {
            builder.setPositiveButton(getString(R.string.permission_modal_settings_btn_text), new DialogActionListener(0, this));
        } else {
            builder.setPositiveButton(getString(R.string.permission_modal_continue_btn_text), new PermissionDialogListener(this, 0, btPerms));
        }
        builder.show();
    }

    /**
     * Calls startPlayback and sets the toggle to its boolean result, so the toggle follows what
     * the manager reports and not just the tap.
     */
    public final void updatePlayToggle() {
        if (PlaybackManager.getInstance().startPlayback()) {
            playToggle.setChecked(true);
        } else {
            playToggle.setChecked(false);
        }
    }

    /**
     * Refreshes art, time labels and seek position for the current track, enables next and
     * previous whenever a queue exists, and updates the SXFI button. When updateFragments is true
     * it also refreshes the now-playing page and marks the current row on the playlist page.
     */
    public final void updateNowPlayingInfo(boolean updateFragments) {
        PlaybackManager pm = PlaybackManager.getInstance();
        PlayQueue queue = pm.playlist;
        long trackId = pm.currentTrackId;
        int fallbackArt;

        if (queue != null) {
            Track track = queue.findTrackById(true, trackId);
            if (track != null) {
                // default cover picked from the track id
                TypedArray artArray = getResources().obtainTypedArray(R.array.post_login_default_album_art);
                int artCount = artArray.length();
                // Picks a default cover from the track ID modulo the number of covers, and wraps
                // negative remainders. For example, ID 12 with 5 covers gives index 2, and ID -7
                // gives -2, which becomes 3.
                int artIndex = (int) (track.id % (long) artCount);
                if (artIndex < 0) artIndex += artCount;
                while (artIndex >= artCount) artIndex -= artCount;
                while (artIndex < 0) artIndex += artCount;
                fallbackArt = artArray.getResourceId(artIndex, R.drawable.app_ic_cd);
                // The TypedArray is recycled only after the resource ID has been read from it.
                artArray.recycle();

                // The same default drawable is used as placeholder, error and fallback, so the
                // view always shows a cover while Glide loads, when loading fails, or when the URI
                // is null.
                RequestBuilder mb = (RequestBuilder) com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(track.albumId)).placeholder(fallbackArt);
                ((RequestBuilder) ((RequestBuilder) mb.error(fallbackArt)).fallback(fallbackArt)).into(albumArt);

                // Formats minutes within the hour and seconds within the minute. For example,
                // 245,000 ms is "04:05", and 3,725,000 ms also gives "02:05" because whole hours
                // are subtracted.
                String formattedMinutes = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(track.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(track.duration)),
                        TimeUnit.MILLISECONDS.toSeconds(track.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(track.duration)));

                elapsedText.setText(getString(R.string.label_now_playing_page_default_time));
                remainingText.setText(getString(R.string.label_formatted_remaining_time, formattedMinutes));
                updateTimeLabels();
                updateSeekProgress(PlaybackManager.getInstance().playbackPosition);
            }
            // These are enabled whenever a queue exists, even if the current track ID is not found
            // in it.
            nextButton.setEnabled(true);
            previousButton.setEnabled(true);
        }
        updateSxfiButton(PlaybackManager.getInstance().isSXFIEnabled());
        // Gets the fragments at pages 1 and 0 from the pager adapter and checks each one's type
        // before casting, so other fragment types at those pages are skipped.
        if (updateFragments) {
            Fragment frag1 = (Fragment) pagerAdapter.instantiateItem(viewPager, 1);
            if (frag1 instanceof NowPlayingFragment) {
                ((NowPlayingFragment) frag1).updateDisplay();
            }
            Fragment frag0 = (Fragment) pagerAdapter.instantiateItem(viewPager, 0);
            if (frag0 instanceof PlaylistFragment2) {
                SongListAdapter listAdapter = ((PlaylistFragment2) frag0).playlistAdapter;
                if (listAdapter != null) {
                    long currentPlayingId = PlaybackManager.getInstance().currentTrackId;
                    ArrayList<CollectionViewHolder> holders = (ArrayList<CollectionViewHolder>) listAdapter.holders;
                    int holderCount = holders.size();
                    // Every row is set on or off on each call, and the last matching row's left
                    // icon becomes the adapter's playing icon.
                    for (int i = 0; i < holderCount; i++) {
                        CollectionViewHolder holderItem = holders.get(i);
                        long holderTrackId = holderItem.albumId;

                        if (holderTrackId == currentPlayingId) {
                            SongListAdapter.setQueueNowPlayingRow(holderItem, true);
                            listAdapter.playingIcon = holderItem.leftIcon;
                        } else {
                            SongListAdapter.setQueueNowPlayingRow(holderItem, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works out the headphone name, maker, type and certification level. The later sources
     * override the earlier ones: the official list entry, the active device name or unknown
     * defaults, then SXFI product info, then a Hardware Plus mapping that replaces only the name.
     * The result sets the icon, tooltip and toolbar name.
     */
    public final void updateDeviceInfo() {
        if (deviceLayout == null) return;

        HpeqEffectManager hpeq = HpeqEffectManager.getInstance();
        HostDeviceEntry deviceEntry;
        // The fallback name is looked up only when there is no HCP device name and the headphone
        // groups are not empty; otherwise the HCP name is looked up, even when it is null.
        if (hpeq.hcpDeviceName == null && !hpeq.headphoneGroups.isEmpty()) {
            deviceEntry = hpeq.findHeadphoneByName(hpeq.fallbackDeviceName);
        } else {
            deviceEntry = hpeq.findHeadphoneByName(hpeq.hcpDeviceName);
        }

        String deviceName;
        String deviceMaker = "";
        String deviceType;
        String certLevel;

        // A list entry supplies all four values. Without one, a known active device name is
        // treated as a certified earbud, and anything else as an uncertified over-ear headphone
        // with the unknown-headphone title.
        if (deviceEntry != null) {
            Logger.getInstance().log("deviceName (official list): " + deviceEntry.name);
            deviceName = deviceEntry.name;
            deviceMaker = deviceEntry.maker;
            deviceType = deviceEntry.type;
            certLevel = deviceEntry.certification;
        } else {
            deviceName = HpeqEffectManager.getInstance().getActiveDeviceName();
            if (deviceName != null) {
                Logger.getInstance().log("deviceName (valid hcp used): " + deviceName);
                deviceType = "HPType_Earbud";
                certLevel = "certified";
            } else {
                deviceName = getResources().getString(R.string.title_unknown_headphone);
                Logger.getInstance().log("deviceName (no valid hcp used): " + deviceName);
                deviceType = "HPType_OverEar";
                certLevel = "none";
            }
        }

        // Product info, when present, overrides maker, name, type and certification together.
        // Certification becomes "certified" or "none" and never "testing".
        SXFIProductInfo productInfo = HpeqEffectManager.getInstance().getActiveHeadphone();
        if (productInfo != null) {
            deviceMaker = productInfo.getMaker();
            deviceName = productInfo.getName();
            Logger.getInstance().log("deviceName (SXFIProductInfo): " + deviceName);
            deviceType = productInfo.getType();
            certLevel = productInfo.isCertified() ? "certified" : "none";
        }

        SxfiDevice activeBleDevice = DeviceManager.getInstance().activeDevice;
        // Only Hardware Plus devices with a mapping that has a product ID replace the name. Maker,
        // type and certification are kept.
        if (activeBleDevice != null && activeBleDevice.isHardwarePlus()) {
            SXFIProductMapping mapping = activeBleDevice.getProductMapping();
            if (mapping != null && mapping.getProductID() != null) {
                deviceName = mapping.getRevisedName();
                Logger.getInstance().log("deviceName (SXFIHW Plus): " + deviceName);
            }
        }

        String displayName = deviceMaker + " " + deviceName;
        // The maker is dropped when maker plus space plus name is longer than 12 characters. For
        // example, a 4-letter maker and a 6-letter name give 11 characters and are kept, while a
        // 6-letter maker with the same name gives 13 and only the name is shown.
        if (displayName.length() > 12) {
            displayName = deviceName;
        }
        deviceLayout.setTooltipText(displayName);
        deviceIcon.setContentDescription(displayName);

        Logger.getInstance().log("deviceType: " + deviceType);
        Logger.getInstance().log("isCertified: " + certLevel);

        // The over-ear type, compared without regard to case, uses the 11 icons and every other
        // non-null type uses the 10 icons. A null type falls back to the plain 10 icon.
        if (deviceType != null) {
            if (deviceType.equalsIgnoreCase("HPType_OverEar")) {
                switch (certLevel) {
                    case "certified":
                        deviceIcon.setImageResource(R.drawable.audio_icon_11_certified);
                        break;
                    case "testing":
                        deviceIcon.setImageResource(R.drawable.audio_icon_11_testing);
                        break;
                    case "none":
                    default:
                        // For any level other than certified or testing, a list entry with a
                        // custom-icon flag still gets the certified artwork.
                        if (deviceEntry != null && deviceEntry.hasCustomIcon) {
                            deviceIcon.setImageResource(R.drawable.audio_icon_11_certified);
                        } else {
                            deviceIcon.setImageResource(R.drawable.audio_icon_11);
                        }
                        break;
                }
            } else {
                switch (certLevel) {
                    case "certified":
                        deviceIcon.setImageResource(R.drawable.audio_icon_10_certified);
                        break;
                    case "testing":
                        deviceIcon.setImageResource(R.drawable.audio_icon_10_testing);
                        break;
                    case "none":
                    default:
                        if (deviceEntry != null && deviceEntry.hasCustomIcon) {
                            deviceIcon.setImageResource(R.drawable.audio_icon_10_certified);
                        } else {
                            deviceIcon.setImageResource(R.drawable.audio_icon_10);
                        }
                        break;
                }
            }
        } else {
            deviceIcon.setImageResource(R.drawable.audio_icon_10);
        }
        deviceNameText.setText(displayName);
    }

    /**
     * Picks the SXFI button artwork from the active device's product code and sets the selected
     * state from isActive.
     */
    public final void updateSxfiButton(boolean isActive) {
        Logger.debug("NowPlayingActivity", "updateSXFIButtonView> sxfiEnabled:" + isActive, true);

        int iconResId;
        SxfiDevice activeBleDevice = DeviceManager.getInstance().activeDevice;
        if (activeBleDevice != null) {
            String prodCode = null;
            if (activeBleDevice.isUsb()) {
                CtDeviceWrapper2 usb = SXFIDeviceManager.getInstance().usbCtDevice;
                if (usb != null && usb.pcgSupported) {
                    prodCode = usb.productCode;
                }
            } else if (activeBleDevice.isBt()) {
                CtDeviceWrapper2 ble = SXFIDeviceManager.getInstance().bleCtDevice;
                if (ble != null) {
                    prodCode = ble.productCode;
                }
            }
            // The product code is compared with a trailing space included and without regard to
            // case. For a USB device the code is only read when pcgSupported is set, and with no
            // active device the default grey icon is used.
            iconResId = (prodCode != null && prodCode.equalsIgnoreCase("PCG ")) ? R.drawable.pv_btn_sxfi_grey : R.drawable.btn_sxfi_grey;
        } else {
            iconResId = R.drawable.btn_sxfi_grey;
        }

        sxfiButton.setImageResource(iconResId);
        sxfiButton.setSelected(isActive);
    }

    /**
     * Formats the stored position and the time left from the manager's fields. The time left is
     * clamped at zero, so a position past the duration shows 0 and not a negative time.
     */
    public final void updateTimeLabels() {
        long elapsed = PlaybackManager.getInstance().playbackPosition;
        long remaining = PlaybackManager.getInstance().songDuration - elapsed;
        if (remaining < 0) remaining = 0;

        elapsedText.setText(MiscUtils.formatDuration(elapsed));
        remainingText.setText(getString(R.string.label_formatted_remaining_time, MiscUtils.formatDuration(remaining)));
    }

    /**
     * Creates the collections, handler, runnables and listeners that the final fields require.
     * Each of these is built with this activity and an integer that tells apart instances of the
     * same helper class.
     */
    public NowPlayingActivity() {
        pageTitles = new ArrayList();
        tabIndicators = new ArrayList();
        pendingRefresh = false;
        uiHandler = new Handler();
        progressTickerRunning = false;
        // The three runnables share one class and are posted through uiHandler for the title hide,
        // the progress tick and the volume-panel hide, in that order.
        hideTitleRunnable = new NowPlayingRunnable(this, 0);
        progressUpdater = new NowPlayingRunnable(this, 1);
        hideVolumeRunnable = new NowPlayingRunnable(this, 2);
        // These listener objects are the ones registered and unregistered across onStart, onStop,
        // onResume and onPause, so the same instances must be passed to both sides of each pair.
        playbackListener = new ScreenCallback(2, this);
        sxfiStateListener = new DeviceStateListener(4, this);
        hcpListener = new MultiCallback(2, this);
        productListener = new SxfiEventDispatcher(4, this);
        mediaListener = new ActivityHolder(this, 3);
        personalizationListener = new PersonalizationListener(3, this);
        connectionListener = new SxfiStateCallback(0, this);
        activeDeviceListener = new OutputRouter(4, this);
    }
}
