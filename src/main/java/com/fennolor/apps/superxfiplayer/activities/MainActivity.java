/*
 * Runs the app's main music screen: it ties the account login state, the device managers, an ads
 * pager in the drawer header and media-library loading into the tabbed song, album, artist,
 * playlist and genre fragments. onCreate creates the NTP time manager if none exists and checks
 * the login. It then either starts the login flow (request 1) or shows fullscreen ads (request 4),
 * builds the views and starts library loading when audio-read permission is held. onResume
 * attaches listener fields and re-runs the login check, and onPause removes those listeners. Login
 * progress is tracked in the shared LibStatusState flags handled, configured and failed.
 * onLoadFinished pushes finished library loads into whichever tab fragments currently exist.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.albums.AdsPagerAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.sdk.AppUtils;
import androidx.appcompat.app.ActionBar;
import app.dallevo.ListenerRegistry;
import app.device.CtDeviceWrapper2;
import app.device.SxfiDevice;
import androidx.appcompat.app.AlertDialog;
import app.equalizer.EqEffectManager;
import app.login.AlbumGridFragment;
import app.login.DeviceListFragment;
import app.login.ItemListFragment;
import app.login.ItemListFragment2;
import app.login.PlaylistFragment;
import app.hpeq.HpeqEffectManager;
import app.library.LibraryLoader;
import app.library.LibraryObserver;
import logging.Logger;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.mapping.LibStatusState;
import app.ntp.NetworkNTPTimeManager;
import app.ui.TabConfigurator;
import com.google.android.material.tabs.TabLayoutMediator;
import app.device2.MultiCallback;
import app.ui.callbacks.SxfiStatusListener;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.ActivityEventHandler;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.BackgroundTask;
import app.ui.callbacks.ConfirmDialogListener;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DialogActionListener2;
import app.ui.callbacks.DispatchRunnable;
import app.ui.callbacks.DrawerToggleHelper;
import app.ui.callbacks.MainDialogClickListener;
import app.ui.callbacks.MainViewClickListener;
import app.ui.callbacks.PersonalizationListener;
import app.ui.callbacks.ScreenCallback;
import app.ui.callbacks.SectionPagerAdapter;
import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.UserStatusCallback;
import app.util2.MiscUtils;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProcess;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Serves as both the drawer's item listener and the LoaderManager callback, so the library loader
 * created in onCreateLoader reports back here.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        LoaderManager.LoaderCallbacks {
    /**
     * Assigned 0 in the static block and used for every initLoader call, so repeated calls from
     * onCreate, onResume and the permission result reuse one loader rather than creating new ones.
     */
    public static final int LOADER_ID;
    public ViewPager2 viewPager2;
    public TabLayout tabLayout;
    public DrawerLayout drawerLayout;
    public Menu navigationMenu;
    public DrawerToggleHelper drawerToggle;
    public ViewPager viewPager;
    /**
     * When false, onLoadFinished skips refreshing the genre tab.
     */
    public boolean genreTabEnabled = true;
    public NavigationView navigationView;

    /**
     * Tab positions that getPageFragment uses to look up each tab's fragment after a library load
     * and in onResume.
     */
    public int songTabIndex;
    public int albumTabIndex;
    public int artistTabIndex;
    public int playlistTabIndex;
    public int genreTabIndex;
    public SectionPagerAdapter fragmentPager;
    public String actionBarTitle;
    public String pendingTitle = null;
    /**
     * Set to this in onCreate and passed as the context of the LibraryLoader in onCreateLoader, so
     * a loader can only be built after onCreate has run.
     */
    public MainActivity activeInstance;
    /**
     * Emptiness decides whether a BackgroundTask is started. While it is empty, getPageFragment
     * returns null for every position.
     */
    public final ArrayList mMediaItems = new ArrayList();
    /**
     * Set in onCreateLoader; onResume only retries starting the library loads while this is still
     * false.
     */
    public boolean loaderStarted = false;
    /**
     * Set together with walkthroughPending when the login result reports a new registration; while
     * true it suppresses the verification-pending dialog.
     */
    public boolean isUserRegistration = false;
    /**
     * Keeps the verification-pending dialog to at most one showing per activity instance.
     */
    public boolean verificationDialogShown = false;
    /**
     * Consumed by handleUserDataReady, which launches the head-mapping walkthrough once and then
     * clears it.
     */
    public boolean walkthroughPending = false;
    public View emptyView;
    /**
     * Dismissed and cleared in onResume when no device is active any more.
     */
    public AlertDialog settingUpDeviceDialog;
    public RelativeLayout miniPlayerLayout;

    /**
     * Registered on external audio media in onCreate and unregistered in onDestroy.
     */
    public LibraryObserver audioContentObserver;

    public AdsPagerAdapter adapter;
    public FrameLayout adsBannerContainer;
    /**
     * Created and attached only once, the first time onCreate finds ads to show.
     */
    public TabLayoutMediator tabLayoutMediator;

    public final Handler handler = new Handler();
    /**
     * Listener objects are final fields so the exact instance registered in onResume is the one
     * passed to the matching unregister call in onPause.
     */
    public final DeferredActionRunnable fetchRunnable = new DeferredActionRunnable(1, this);
    public final ActivityEventHandler eventHandler = new ActivityEventHandler(1, this);
    public final SxfiStatusListener accountStatusCallback = new SxfiStatusListener(0, this);
    public final UserStatusCallback userInfoCallback = new UserStatusCallback(0, this);
    public final DeviceStateListener loginStateListener = new DeviceStateListener(2, this);
    public final OutputRouter playbackListener = new OutputRouter(2, this);
    public final ActivityHolder mediaListener = new ActivityHolder(this, 1);
    public final PersonalizationListener connectionListener = new PersonalizationListener(1, this);
    public final ActivityEventHandler productListener = new ActivityEventHandler(1, this);
    public final MultiCallback deviceCallback = new MultiCallback(0, this);
    public final SxfiEventDispatcher transportCallback = new SxfiEventDispatcher(2, this);
    public final ScreenCallback libraryCallback = new ScreenCallback(0, this);

    static {
        LOADER_ID = 0;
    }

    /**
     * Asks the current active device to query its product mapping; when no device is active it
     * only logs.
     */
    public static void queryActiveDeviceMapping() {
        Logger.debug("MainActivity",  "queryActiveDeviceSXFIProductMapping>");

        SxfiDevice currentActiveDevice = DeviceManager.getInstance().activeDevice;
        if (currentActiveDevice != null) {
            Logger.debug("MainActivity",  "queryActiveDeviceSXFIProductMapping> there is active playback so querySXFIProductMapping", true);
            currentActiveDevice.queryProductMapping(true, true, true, false);
        } else {
            Logger.debug("MainActivity",  "queryActiveDeviceSXFIProductMapping> there is no active playback device", true);
        }
    }

    /**
     * Unregistering before registering keeps the account callback from being attached twice, since
     * onCreate registers it and then calls this, and onResume calls this again. With no user info
     * it returns at once. Otherwise first-time setup runs while the shared handled flag is false,
     * followed by exactly one of four outcomes: data ready, expired login (status 1), recorded
     * failure, or waiting on the user callback.
     */
    public void checkUserLogin() {
        SXFIAccountMgr.getInstance().unregisterSXFIAccountStatusCallback(accountStatusCallback);
        SXFIAccountMgr.getInstance().registerSXFIAccountStatusCallback(accountStatusCallback);
        LibStatusState libStatusState = LibStatusState.getInstance();
        SXFIUserInfo userInfo = (SXFIUserInfo) libStatusState.userInfo;
        if(userInfo == null){
            return;
        }

        // handleNewUserLoggedIn sets handled to true, so later calls skip this step until the
        // shared state is reset.
        if(!libStatusState.handled) {
            handleNewUserLoggedIn(userInfo);
        }

        boolean dataReady = userInfo.isUserDataReadyToUse();
        if(dataReady) {
            handleUserDataReady(userInfo);
            return;
        } else if (userInfo.getLoginStatus() == 1) {
            Logger.debug("MainActivity",  "onUserExpired> ", true);
            MiscUtils.showInfoDialog(MainActivity.this);
        } else if (libStatusState.failed) {
            Logger.debug("MainActivity",  "onUserEncounteredError> ", true);
            forceFinishTheApp();
        } else {
            userInfo.registerSXFIUserCallback(userInfoCallback);
        }
    }

    // Returns the page fragment only while it lies within the offscreen page limit
    public Fragment getPageFragment(int position) {
        Fragment fragment = null;
        if (!this.mMediaItems.isEmpty()) {
            int offscreenPageLimit = this.viewPager.getOffscreenPageLimit();
            int currentItem = this.viewPager.getCurrentItem() - offscreenPageLimit;
            int currentItem2 = this.viewPager.getCurrentItem() + offscreenPageLimit;
            if (position >= currentItem && position <= currentItem2) {
                fragment = (Fragment) this.fragmentPager.instantiateItem(this.viewPager, position);
                return fragment;
            }
        }
        return fragment;
    }

    /**
     * Performs the one-time work for a freshly signed-in user: it attaches the user callback,
     * shows the account in the drawer header when the header exists, refreshes the supported
     * products and the active playback device, and may start BLE discovery. At the end it marks
     * the shared state as handled.
     */
    public void handleNewUserLoggedIn(SXFIUserInfo userInfo) {
        userInfo.registerSXFIUserCallback(userInfoCallback);

        // On the call made from onCreate, navigationView is still null because the layout is set
        // later, so the header text is filled in onCreate instead.
        if(navigationView != null) {
            View headerView = navigationView.getHeaderView(0);
            TextView emailTextView = headerView.findViewById(R.id.nav_account_email);
            String emailAddress = userInfo.getUserID();
            emailTextView.setText(emailAddress);
            
            if(Common.debugLogMode) {
                navigationView.getMenu().findItem(R.id.nav_debug_settings).setVisible(true);
            }
        }
        Logger.debug("MainActivity",  "handleNewUserLoggedIn > fetch app data", true);
        HpeqEffectManager.getInstance().refreshSupportedProducts();

        DeviceManager deviceManager = DeviceManager.getInstance();
        // The active playback device is refreshed before it is read below, so the hardware-plus
        // check sees the updated device.
        deviceManager.updateActivePlaybackDevice(false,false);

        SxfiDevice zxSeriesDevice = deviceManager.activeDevice;
        boolean zxSeriesHeadsetConnected = (zxSeriesDevice != null && zxSeriesDevice.isHardwarePlus());
	    if(SXFIDeviceManager.getInstance().hasBleDevice() || zxSeriesHeadsetConnected) {
            BleConnectionManager.getInstance().startGeneralDiscovery();
        }

        LibStatusState.getInstance().handled = true;
    }


    /**
     * Runs once the user's account data is usable. It refreshes the device and product state,
     * re-registers known products, shows the trial-expired, verification and walkthrough prompts
     * as they apply, fetches app data, may start BLE discovery, reports a Bluetooth active device
     * and finally queries the product mapping. A null user does nothing.
     */
    public void handleUserDataReady(SXFIUserInfo userInfo) {
        if(userInfo != null) {

            if(navigationView != null) {
                View headerView = navigationView.getHeaderView(0);
                TextView emailTextView = headerView.findViewById(R.id.nav_account_email);
                String emailAddress = userInfo.getUserID();
                emailTextView.setText(emailAddress);
                if (Common.debugLogMode) {
                    navigationView.getMenu().findItem(R.id.nav_debug_settings).setVisible(true);
                }
            }
            HpeqEffectManager.getInstance().refreshSupportedProducts();

            DeviceManager deviceManager = DeviceManager.getInstance();
            deviceManager.updateActivePlaybackDevice(false,false);

            LibStatusState userState = LibStatusState.getInstance();

            // When the shared state is already configured, the mapping is queried here early; the
            // unconditional query at the end of the method runs as well.
            if (userState.configured) {
                queryActiveDeviceMapping();
            }

            // Re-register every known device that carries product info
            synchronized (deviceManager.devices) {
                // The device list's monitor is held for the whole iteration; this only excludes
                // other code that also synchronizes on the same list.
                if (!deviceManager.devices.isEmpty()) {
                    for (SxfiDevice device : (ArrayList<SxfiDevice>) deviceManager.devices) {
                        if (device.productInfo == null) {
                            continue;
                        }
                        deviceManager.registerProductIfNecessary(device);
                    }
                }
            }

            if(userInfo.isTrialPeriodExpired()) {
                String dialogTitle = getString(R.string.dialog_title_trial_expired);
                String dialogMsg = getString(R.string.dialog_msg_trial_expired);

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
                alertDialogBuilder.setTitle(dialogTitle);
                alertDialogBuilder.setMessage(dialogMsg);
                alertDialogBuilder.setPositiveButton(R.string.dialog_option_trial_expired, new DialogActionListener2(18));
                // -1 is DialogInterface.BUTTON_POSITIVE. The color is set after show() because the
                // dialog's buttons exist only once it is shown.
                alertDialogBuilder.show().getButton(-1).setTextColor(getColor(R.color.sxfi_orange));
            }

            // Skipped right after a new registration and after the dialog has already appeared
            // once in this activity.
            if (!userInfo.isVerified() && !isUserRegistration && !verificationDialogShown) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
                String title = getString(R.string.dialog_title_verification_pending);
                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(getString(R.string.dialog_msg_verification_pending, SXFIAccountMgr.getInstance().getUserID()));
                dialogBuilder.setPositiveButton(getString(R.string.dialog_option_verify_now), new ConfirmDialogListener(5));
                dialogBuilder.setNegativeButton(getString(R.string.dialog_option_not_now), new MainDialogClickListener(this, 1));
                dialogBuilder.show();

                isUserRegistration = false;
                verificationDialogShown = true;
            }

            checkAppStoreVersion();

            SxfiDevice zxSeriesDevice = DeviceManager.getInstance().activeDevice;
            if(zxSeriesDevice != null && zxSeriesDevice.isHardwarePlus()) {
                // Permission checks are requested only when the active device is a hardware-plus
                // model.
                checkAppRequiredPermissions(false, true);
            }

            if(userInfo.isHeadmappingRequired()) {
                // The walkthrough is started with request code 2; onActivityResult then sends the
                // head profile data when that activity returns data.
                if(walkthroughPending){
                    //display a walkthrough to guide the user to setup headmapping !
                    Intent intent = new Intent(this, WalkthroughActivity.class);
                    intent.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppIntroFull");
                    startActivityForResult(intent, 2);

                    walkthroughPending = false;
                }

                // The analytics property is only set when an analytics instance is available.
                if( Common.getAnalytics() != null) {
                    Common.getAnalytics().setUserProperty("headmapping_done", "No");
                }
            }

            Logger.debug("MainActivity",  "handleUserDataReady > fetch app data", true);
            EqEffectManager.getInstance().queryAppDataLastUpdate();

            SXFIDeviceManager.getInstance().fetchAppDataFeature();

            // Because && binds tighter than ||, discovery starts when a BLE device exists, or when
            // the active device is non-null and hardware-plus.
            if( SXFIDeviceManager.getInstance().hasBleDevice() || zxSeriesDevice != null && zxSeriesDevice.isHardwarePlus() ) {
                BleConnectionManager.getInstance().startGeneralDiscovery();
            }

            SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
            // Only an active device on the Bluetooth transport is reported to the device manager
            // here.
            if (activeDevice != null) {
                SXFIProductTransport btTransport = SXFIProductTransport.BT;
                SXFIProductTransport transport = activeDevice.transport;
                if (transport == btTransport) {
                    SXFIDeviceManager.handlePlaybackDeviceUpdate(activeDevice.upCaseName, activeDevice.uniqueId, transport);
                }
            }

            LibStatusState.getInstance().handled = true;
            queryActiveDeviceMapping();
        }
    }

    /**
     * Resets the shared login state and shows a non-cancelable dialog, so the positive button with
     * its listener is the only way to dismiss it. It is reached when checkUserLogin finds the
     * shared failed flag set.
     */
    public void forceFinishTheApp() {

        LibStatusState.getInstance().reset();
        String title = getString(R.string.dialog_title_must_signin_on_startup);
        String msg = getString(R.string.dialog_msg_must_signin_on_startup);

        Logger.debug("MainActivity",  "forceFinishTheApp>", true);

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        MainDialogClickListener onClickListener = new MainDialogClickListener(this, 0);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.dialog_option_exit_app, onClickListener);
        alertDialogBuilder.show();
    }

    /**
     * Redraws the active playback device entry of the drawer menu; onResume calls it only while
     * the drawer is open.
     */
    public void refreshNavigationMenu() {
        Menu navigationViewMenu = navigationView.getMenu();
        TextView textViewAvailableDevices = findViewById(R.id.item_available_devices);
        MiscUtils.updateActivePlaybackDeviceUI(DeviceManager.getInstance().activeDevice, navigationViewMenu, textViewAvailableDevices);
    }

    /**
     * The toolbar icon and the account badge both reflect whether a USB or BLE ready device
     * exists. Once the badge is shown the method returns; otherwise the badge is made INVISIBLE,
     * which keeps its space in the layout.
     */
    public void updateAccountIcon() {
        boolean devicesFound = SXFIDeviceManager.getInstance().hasUsbOrBleReadyDevice();
        if (devicesFound) {
            this.drawerToggle.setHomeIconRes(R.drawable.ic_menu_ct);
        } else {
            this.drawerToggle.setHomeIconRes(R.drawable.ic_menu_24dp);
        }
        if (this.navigationMenu != null) {
            ImageView adaptiveImage = (ImageView) this.navigationMenu.findItem(R.id.nav_account_section).getActionView().findViewById(R.id.adaptive_image);
            if (devicesFound) {
                adaptiveImage.setImageResource(R.drawable.shape_filled_circle);
                adaptiveImage.setVisibility(View.VISIBLE);
                return;
            }
            adaptiveImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returning true makes the NavigationView show the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MiscUtils.navigateToMenuItem(drawerLayout, menuItemId, menuItem.getItemId(), this);
        return true;
    }

    /**
     * Request 0 points the drawer and the action bar back at audio playback. Request 1 is the
     * login flow started in onCreate. Request 2 is the walkthrough started in handleUserDataReady.
     * Other codes, including the ads activity's 4, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        switch(requestCode) {
            case 0:
                navigationView.setCheckedItem(R.id.nav_audio_playback_section);
                actionBarTitle = getString(R.string.title_audio_playback);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                    actionBar.setTitle(actionBarTitle);
                }
                break;
            case 1:
                // A login result with no data closes the main screen instead of running with no
                // signed-in user.
                if(data == null) {
                    finish();
                    return;
                }

                if (data.getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION", false)) {
                    isUserRegistration = true;
                    walkthroughPending = true;
                }

                SXFIUserInfo userInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);
                if(userInfo != null) {
                    handleNewUserLoggedIn(userInfo);
                }

                HpeqEffectManager.getInstance().refreshSupportedProducts();
                EqEffectManager.getInstance().queryAppDataLastUpdate();
                SXFIDeviceManager.getInstance().fetchAppDataFeature();

                CtDeviceWrapper2 ctDeviceWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                // USB personalization starts straight after login only when the USB device reports
                // that it requires it.
                if(ctDeviceWrapper != null && ctDeviceWrapper.personalizationRequired) {
                    SXFIDeviceManager.getInstance().startSingleDevicePersonalization(0);
                }
                break;
            case 2:
                // Head profile flags are reset before sending, and this happens only when the
                // walkthrough returned data.
                if(data != null) {
                    SXFIDeviceManager.getInstance().resetHeadProfileUpdateFlags();
                    SXFIDeviceManager.getInstance().startSendHeadProfileData(null, null);
                }
                break;
            default:
                // ignore this case
                break;
        }
    }
    /**
     * An open drawer takes the back press, so back closes the drawer first and leaves the activity
     * only on the next press.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The order matters here: account and login checks run before setContentView, so
     * view-dependent steps inside them are skipped. Library loading starts only when permission is
     * already held; the rest waits for the permission result or onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //Save current MainActivity as instance
        activeInstance = this;

        //Init NTPTimeManager
        if (NetworkNTPTimeManager.instance == null) {
            // The time manager is created at most once per process. Its first request runs on a
            // new single-thread executor, and the instance is published right after submitting it.
            NetworkNTPTimeManager timeManager = new NetworkNTPTimeManager(21);
            Executor executor = Executors.newSingleThreadExecutor();
            Logger.debug("NetworkNTPTimeManager", "NetworkNTPTimeManager init");
            Logger.debug("NetworkNTPTimeManager", "NTPTimeNetworkTask> request>");
            executor.execute(new DispatchRunnable(14, timeManager));
            NetworkNTPTimeManager.instance = timeManager;
        }

        //Check user account status
        SXFIAccountMgr.getInstance().registerSXFIAccountStatusCallback(accountStatusCallback);
        LibStatusState.getInstance().initialize();
        checkUserLogin();

        SXFIProcess.getInstance().activateAppConfig(Common.appContext);

        // Calling these two getInstance methods creates the effect managers' singletons now rather
        // than on first use.
        EqEffectManager.getInstance();
        HpeqEffectManager.getInstance();

        if (ListenerRegistry.instance == null) {
            ListenerRegistry.instance = new ListenerRegistry(1);
        }

        Intent intent = this.getIntent();
        String notificationCampaignId = null;
        if (intent != null) {
            notificationCampaignId = intent.getStringExtra("EXTRA_FirebaseManager.AdsItemCampaignId");
            // A campaign id in the launch intent means the screen was opened from an ad
            // notification, and the tap is logged.
            if (notificationCampaignId != null) {
                AppUtils.logAdCampaign("advertisement_tap_notification", notificationCampaignId);
            }
        }

        String prefillEmail = null;
        boolean startWithLogin = false;

        if (intent != null) {
            prefillEmail = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PREFILL_EMAIL");
            startWithLogin = intent.getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN", false);
        }

        // the application is login
        if(SXFIAccountMgr.getInstance().isLoggedIn()) {
            EqEffectManager.getInstance().queryAppDataLastUpdate();
            SXFIDeviceManager.getInstance().fetchAppDataFeature();

            ArrayList ads = AdsManager.getInstance().removeExpiredAds();
            if(!ads.isEmpty()) {
                // show fullscreen advertisement
                Intent adsIntent = new Intent(this, AdsFullscreenActivity.class);
                if (notificationCampaignId != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        adsIntent.putExtras(extras);
                    }
                }

                this.startActivityForResult(adsIntent, 4);
            }
        } else {
            // the application is not login.
            // show the account dialog, and then user has to login or register a new account
            SXFIAccountMgr.getInstance().startUserLogin(this, 1, prefillEmail, startWithLogin, false);
        }

        setContentView(R.layout.song_view);
        Logger.info("MainActivity",  "onCreate>", true);

        ImageView buttonMiniPlayerTray = (ImageView) findViewById(R.id.mini_player_tray);
        buttonMiniPlayerTray.setOnClickListener(new MainViewClickListener(this, 0));

        Spinner spinner = (Spinner) findViewById(R.id.nav_spinner_bond);

        // When permission is already held, both loads start now. The BackgroundTask starts only
        // while mMediaItems is empty and the loader only while the playlist has no tracks, which
        // avoids reloading data already present.
        if(checkAppRequiredPermissions(true, false)) {
            if(mMediaItems.isEmpty()) {
                new BackgroundTask(0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            if (PlaybackManager.getInstance().playlist.allTracks.isEmpty()) {
                getLoaderManager().initLoader(LOADER_ID, null, this);
            }
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String str = null;
        // Restores the title saved under "MainActivity$AppTitle"; with no saved title the action
        // bar uses the audio playback title.
        if (bundle != null) {
            str = bundle.getString("MainActivity$AppTitle");
            if(str != null) {
                setTitle(str);
            }
        }
        if (str != null) {
            actionBarTitle = str;
        } else {
            actionBarTitle = getString(R.string.title_audio_playback);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // 0 is TabLayout.MODE_SCROLLABLE.
        this.tabLayout.setTabMode(0);
        this.emptyView = findViewById(R.id.empty_layout);
        this.adsBannerContainer = (FrameLayout) findViewById(R.id.adContainer);

        SXFIDeviceManager.getInstance().registerMyDevicesListener(this.productListener);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);

        // The header is inflated here, and every later getHeaderView(0) call relies on it.
        navigationView.inflateHeaderView(R.layout.nav_menu_main);
        navigationView.inflateMenu(R.menu.nav_menu_yin_yang);

        navigationMenu = navigationView.getMenu();

        if (Common.debugLogMode) {
            navigationView.getMenu().findItem(R.id.nav_debug_settings).setVisible(true);
        }

        View view = this.navigationView.getHeaderView(0);
        this.viewPager2 = (ViewPager2) view.findViewById(R.id.view_pager_2);
        ImageView defaultAd = (ImageView) view.findViewById(R.id.default_ad);
        TabLayout adsTabLayout = (TabLayout) view.findViewById(R.id.tab_layout_2);

        TextView textViewEmailAddress = view.findViewById(R.id.nav_account_email);
        // The header email is filled here because the earlier checkUserLogin call ran before the
        // navigation view existed.
        textViewEmailAddress.setText(SXFIAccountMgr.getInstance().getUserID());

        defaultAd.setOnClickListener(new MainViewClickListener(this, 1));

        ArrayList ads = AdsManager.getInstance().removeExpiredAds();

        this.adapter = new AdsPagerAdapter(getSupportFragmentManager(), getLifecycle(), 1);
        this.adapter.setData(ads);

        // With no ads the default image is shown and the pager and its indicator are hidden. With
        // ads, the indicator dots stay visible only when there is more than one ad; INVISIBLE
        // keeps their space.
        if(this.adapter.ads.isEmpty()) {
            defaultAd.setVisibility(View.VISIBLE);
            viewPager2.setVisibility(View.GONE);
            adsTabLayout.setVisibility(View.GONE);

        } else {
            defaultAd.setVisibility(View.GONE);
            viewPager2.setVisibility(View.VISIBLE);
            adsTabLayout.setVisibility(View.VISIBLE);
            this.viewPager2.setAdapter(adapter);
            if(tabLayoutMediator == null) {
                tabLayoutMediator = new TabLayoutMediator(adsTabLayout, viewPager2, new TabConfigurator(1));
                tabLayoutMediator.attach();
            }

            AdsPagerAdapter adsPagerAdapter = this.adapter;
            if(adsPagerAdapter != null && adsPagerAdapter.getItemCount() > 1) {
                adsTabLayout.setVisibility(View.VISIBLE);
            } else {
                adsTabLayout.setVisibility(View.INVISIBLE);
            }
        }

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle gets its own navigation click listener, and the account icon is set before
        // the toggle is attached to the drawer and synced.
        this.drawerToggle = new DrawerToggleHelper(this, this, drawerLayout, toolbar, 0);
        drawerToggle.showIndicator();
        drawerToggle.navigationClickListener = new MainViewClickListener(this, 2);
        updateAccountIcon();
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // With a null Handler, ContentObserver delivers changes on a binder thread rather than the
        // main thread. The observer's target is this activity.
        audioContentObserver = new LibraryObserver((Handler) null);
        audioContentObserver.target = this;
        // true also reports changes to URIs below the external audio collection.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioContentObserver);

        miniPlayerLayout = (RelativeLayout) findViewById(R.id.mini_player_container);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Logger.info("MainActivity",  "onCreateLoader>", true);
        loaderStarted = true;
        MainActivity activity = activeInstance;
        PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        LibraryLoader loader = new LibraryLoader(activity);
        loader.library = playQueue;
        loader.trackIdByAlbum = playQueue.trackIdsByAlbum;
        loader.albumIdByArtist = playQueue.albumIdsByTrack;
        Logger.info("LibraryLoader", "LibraryLoader>");
        return loader;
    }

    /**
     * While the drawer is open the default menu handling is used. Otherwise no items are inflated;
     * the action bar is shown again with the up arrow and the current title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return super.onCreateOptionsMenu(menu);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(actionBarTitle);
        }
        return true;
    }

    /**
     * Closing the main screen also stops playback and its service and removes the media observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SXFIDeviceManager.getInstance().unregisterMyDevicesListener(this.productListener);
        PlaybackManager.getInstance().stopPlaybackAndService(true);
        getContentResolver().unregisterContentObserver(audioContentObserver);
        Logger.info("MainActivity",  "onDestroy>", true);
    }

    /**
     * Each tab is refreshed in its own try block, so a ClassCastException for one tab index does
     * not stop the others. Tabs outside the pager's offscreen window return null and are skipped.
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Boolean success = (Boolean) result;
        Logger.info("MainActivity",  "onLoadFinished>", true);
        try {
            ItemListFragment fragment = (ItemListFragment)this.getPageFragment(songTabIndex);
            if( fragment != null) {
                fragment.refreshItems();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            AlbumGridFragment fragment = (AlbumGridFragment) this.getPageFragment(albumTabIndex);
            if (fragment != null) {
                fragment.updateContent();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            DeviceListFragment fragment = (DeviceListFragment)this.getPageFragment(artistTabIndex);
            if (fragment != null){
                fragment.updateList();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            ItemListFragment2 fragment = (ItemListFragment2)this.getPageFragment(playlistTabIndex);
            if(fragment != null) {
                fragment.refreshList();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            if(this.genreTabEnabled){
                PlaylistFragment fragment = (PlaylistFragment)this.getPageFragment(genreTabIndex);
                if (fragment != null) {
                    fragment.restartLoader();
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Detaches the activity's listener fields from the device, account and playback managers
     * before pausing. The mini player's views are cleared and hidden; onResume decides again
     * whether to show it.
     */
    @Override
    public void onPause() {
        HpeqEffectManager.getInstance().deviceChangeListener = null;

        SXFIDeviceManager.getInstance().unregisterPersonalizationListener(connectionListener);
        SXFIDeviceManager.getInstance().unregisterSettingUpListener(mediaListener);
        SXFIDeviceManager.getInstance().unregisterActiveCtDeviceListener(playbackListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(loginStateListener);
        SXFIAccountMgr.getInstance().unregisterSXFIAccountStatusCallback(accountStatusCallback);
        PlaybackManager.getInstance().removePlayStateListener(libraryCallback);

        CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().usbCtDevice;
        DeviceManager deviceManager = DeviceManager.getInstance();
        // The CT device listener is removed under the same condition under which onResume adds it.
        if(deviceManager.hasConnectedDevice() && device != null) {
            device.unregisterCtDeviceInfoListener(transportCallback);
        }

        if(miniPlayerLayout != null) {
            miniPlayerLayout.removeAllViews();
            miniPlayerLayout.setVisibility(View.GONE);
        }
        super.onPause();
    }

    /**
     * Request 1000 is handled by starting the library loads for each granted storage or
     * media-audio permission. The emptiness checks stop an extra grant in the same result from
     * reloading data that is already loaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("MainActivity",  "onRequestPermissionsResult>");
        if (requestCode == 1000 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if ((Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) || Manifest.permission.READ_MEDIA_AUDIO.equals(permissions[i])) &&
                        grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (mMediaItems.isEmpty()) {
                        new BackgroundTask(0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    if (PlaybackManager.getInstance().playlist.allTracks.isEmpty()) {
                        getLoaderManager().initLoader(LOADER_ID, null, this);
                    }
                }
            }
        }
    }

    /**
     * Re-runs the login check and attaches the listeners that onPause removes. It cleans up a
     * stale setup dialog, retries the library loads, restores the mini player and the song
     * selection, and refreshes the account icon and an open drawer menu.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleAppConfigStatus();
        checkUserLogin();

        PlaybackManager.getInstance().addPlayStateListener(libraryCallback);

        DeviceManager.getInstance().registerDeviceInfoListener(loginStateListener);
        SXFIDeviceManager.getInstance().registerActiveCtDeviceListener(playbackListener);
        SXFIDeviceManager.getInstance().registerSettingUpListener(mediaListener);
        SXFIDeviceManager.getInstance().registerPersonalizationListener(connectionListener);

        HpeqEffectManager.getInstance().deviceChangeListener = deviceCallback;

        CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().usbCtDevice;
        DeviceManager deviceManager = DeviceManager.getInstance();
        if(deviceManager.hasConnectedDevice() && device != null) {
            device.registerCtDeviceInfoListener(transportCallback);
        }

        // A setting-up-device dialog left open with no active device is dismissed and dropped.
        if(SXFIDeviceManager.getInstance().activeDevice == null && this.settingUpDeviceDialog != null && this.settingUpDeviceDialog.isShowing()) {
            this.settingUpDeviceDialog.dismiss();
            this.settingUpDeviceDialog = null;
        }

        // This covers permission granted outside the app while paused: loading starts once, and
        // loaderStarted stops later resumes from retrying.
        if(!loaderStarted && MiscUtils.hasAudioReadPermission(this)) {
            if(mMediaItems.isEmpty()) {
                new BackgroundTask(0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            if (PlaybackManager.getInstance().playlist.allTracks.isEmpty()) {
                getLoaderManager().initLoader(LOADER_ID, null, this);
            }
        }

        MiscUtils.showOrHideMiniPlayer(this.adsBannerContainer, getSupportFragmentManager());

        // The song tab's fragment exists only while it lies within the pager's offscreen window,
        // so the current track is highlighted only then.
        ItemListFragment itemListFragment = (ItemListFragment) getPageFragment(songTabIndex);
        if (itemListFragment != null) {
            itemListFragment.selectCurrentItem();
        }

        updateAccountIcon();

        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            refreshNavigationMenu();
        }
        AppUtils.logScreenView(this, "MusicView");
    }
}
