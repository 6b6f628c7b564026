/*
 * Hosts one full-screen page, chosen by the string fragmentType, inside a toolbar and navigation
 * drawer whose header shows either an ad pager or a static banner. onCreate takes the type from an
 * intent extra, or from an intent action sent by another app, and stores that action's launch page
 * on the application object. It sends users who are not logged in to MainActivity. Otherwise it
 * reuses the fragment found under the type's tag, or creates one, and replaces the container with
 * it. onResume and onPause register and remove the same listener instances on shared singletons.
 * fragmentType then drives header and mini-player visibility and back handling.
 */
package com.fennolor.apps.superxfiplayer.activities;

import androidx.appcompat.app.AlertDialog;

import app.albums.AdsPagerAdapter;
import app.device.CtDeviceWrapper2;
import app.device.model.TypedWrapper;
import app.device2.TaskDispatcher;
import app.devicesettings.DeviceSettingsFragment;
import app.devicesettings.ManageMyDevicesFragment;
import app.dispatch.DispatchAdapter;
import app.hpeq.HeadphoneSelectionFragment;
import app.hpeq.HpeqEffectManager;
import app.login.AccountFragment;
import app.login.FirmwareVersionListFragment;
import app.login.HeadMappingHintFragment;
import app.login.SearchListFragment;
import app.login.TutorialMenuFragment;
import app.mapping.LibStatusState;
import app.playback.PlaybackManager;
import app.registration.RegionListFragment;
import app.ui.callbacks.AccountStatusListener;
import app.ui.callbacks.ActivityEventHandler;
import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ConfirmDialogListener;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.DrawerToggleHelper;
import app.ui.callbacks.ModelCheckClickListener;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.PersonalizationListener;
import app.ui.callbacks.ScreenCallback;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;
import diagnostics.DiagnosticsFragment;
import headprofile.ui.HeadProfileFragment;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import com.google.android.material.tabs.TabLayoutMediator;


import com.google.android.material.dialog.MaterialAlertDialogBuilder;


import logging.Logger;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.AppBarLayout;

import app.ui.TabConfigurator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Acts as the drawer's item listener; onCreate wires it with
 * setNavigationItemSelectedListener(this).
 */
public class NoDetailViewActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public static final int defaultFlag = 0;

    /**
     * Chooses both the fragment class and the tag it is stored under. It stays null when the
     * intent has no extras and no recognised action, and then onCreate adds no fragment.
     */
    public String fragmentType;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread for an activity.
     */
    public final Handler handler = new Handler();
    public DrawerLayout drawerLayout;
    public DrawerToggleHelper drawerToggle;
    public NavigationView navigationView;
    public Menu navigationMenu;
    public LinearLayout headerLayout;
    public FrameLayout fragmentContainer;
    public boolean showHomeAsUp;
    public String searchFilter;
    /**
     * -1 is the value relaunchHeadMappingIntro resets it to.
     */
    public int selectedIndex = -1;
    public AdsPagerAdapter pagerAdapter;
    public TabLayoutMediator tabLayoutMediator;
    public ViewPager2 viewPager;
    public AlertDialog settingUpDeviceDialog;
    public String deviceType;

    /**
     * Registering in a field initializer runs during construction, before the activity reaches
     * STARTED, which the Activity Result API requires. Registering later throws
     * IllegalStateException.
     */
    public final ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DispatchAdapter(2, this));

    /**
     * Attached to headerLayout in onCreate. A second instance of the same class, built with 0,
     * becomes the drawer toggle's navigation click listener.
     */
    public final ModelCheckClickListener layoutClickListener = new ModelCheckClickListener(this, 1);

    public final TaskDispatcher connectionListener = new TaskDispatcher(2, this);

    public final DeferredActionRunnable accountListener = new DeferredActionRunnable(2, this);

    /**
     * Registered in onCreate and removed in onDestroy, so it lives for the whole activity, unlike
     * the listeners paired in onResume/onPause.
     */
    public final ActivityEventHandler myDevicesListener = new ActivityEventHandler(2, this);

    /**
     * These listener fields are final so that the exact instance passed to each register call in
     * onResume is the one later passed to the matching unregister or remove call in onPause.
     */
    public final ScreenCallback playStateListener = new ScreenCallback(1, this);

    /**
     * The only listener field here built without a reference to this activity.
     */
    public final AccountStatusListener accountStatusCallback = new AccountStatusListener(0);

    public final DeviceStateListener deviceInfoListener = new DeviceStateListener(3, this);

    public final OutputRouter settingsListener = new OutputRouter(3, this);

    public final ActivityHolder headphoneListener = new ActivityHolder(this, 2);

    public final PersonalizationListener mappingListener = new PersonalizationListener(2, this);

    /**
     * Stored directly into HpeqEffectManager's single deviceChangeListener slot in onResume, and
     * that slot is set to null in onPause.
     */
    public final TypedWrapper earMappingCallback = new TypedWrapper(1, this);

    /**
     * Attached only while a device is connected and SXFIDeviceManager has a non-null usbCtDevice.
     * The same condition guards its removal.
     */
    public final SxfiEventDispatcher firmwareListener = new SxfiEventDispatcher(3, this);

    /**
     * Starts a fresh instance of this same activity whose onCreate maps the type
     * HeadMappingIntroFragment to a HeadMappingHintFragment. The current instance is not finished
     * and stays on the back stack.
     */
    public final void relaunchHeadMappingIntro()
    {
        Intent intent = new Intent(this, NoDetailViewActivity.class);
        intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "HeadMappingIntroFragment");
        startActivity(intent);

        // Reset after the launch call; startActivity only queues the new activity, so this runs
        // before it is created.
        selectedIndex = -1;
    }

    /**
     * Passes the drawer menu, the connection status text and DeviceManager's activeDevice to
     * MiscUtils, which updates the displayed playback device. onResume calls it only while the
     * drawer is open.
     */
    public final void refreshMenuHeader()
    {
        Menu menu = navigationView.getMenu();
        TextView tvConnectedDeviceStatus = (TextView) findViewById(R.id.txtConnectionStatus);
        DeviceManager pmgr = DeviceManager.getInstance();
        MiscUtils.updateActivePlaybackDeviceUI(pmgr.activeDevice, menu, tvConnectedDeviceStatus);
    }

    /**
     * Picks one of three layouts from fragmentType. For example, "UserHPCListFragment" shows
     * headerLayout and hides the mini-player container. Any of the listed types hides both.
     * Everything else, including null and "r0", hides the header and lets MiscUtils decide the
     * container from the fragment manager.
     */
    public final void updateFragmentVisibility()
    {
        // The null checks matter because fragmentType is null when the intent carried no type.
        if (fragmentType != null && fragmentType.equals("UserHPCListFragment"))
        {
            // Update the fragment container.
            headerLayout.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
        }
        else if (fragmentType != null &&
                (fragmentType.equals("HPEQListFragment") || fragmentType.equals("PhoneRegionListFragment") || fragmentType.equals("LearnMoreFragment") || fragmentType.equals("ManageAccountFragment") || fragmentType.equals("DeviceSettingsFragment_USB") || fragmentType.equals("DeviceSettingsFragment_BLE") || fragmentType.equals("DeviceSettingsFragment_BLUETOOTH") || fragmentType.equals("ManageMyDevicesFragment") || fragmentType.equals("FirmwareVersionListFragment") || fragmentType.equals("HeadMappingIntroFragment") ||
                fragmentType.equals("DiagnosticsFragment")))
        {
            // Update the fragment container.
            headerLayout.setVisibility(View.GONE);
            // Every type that onCreate can build, except "r0" and "UserHPCListFragment", reaches
            // this branch, so those screens show neither the header nor the mini-player.
            fragmentContainer.setVisibility(View.GONE);
        }
        else
        {
            // Update the header.
            headerLayout.setVisibility(View.GONE);

            // Update the fragment container.
            MiscUtils.showOrHideMiniPlayer(fragmentContainer, getSupportFragmentManager());
        }
    }

    /**
     * Reads device readiness first, then bails out if the drawer menu is not built yet. onCreate
     * sets navigationMenu before its own call, so this guard only matters for earlier callers.
     */
    public final void updateConnectionIcon()
    {
        SXFIDeviceManager deviceMgr = SXFIDeviceManager.getInstance();
        boolean connected = deviceMgr.hasUsbOrBleReadyDevice();

        if (navigationMenu == null)
        {
            return;
        }

        MenuItem connectionMenuItem = navigationMenu.findItem(R.id.drawer_my_connection);
        // Relies on the connection menu item having an action view that contains a view with id
        // iconCheck.
        View connectionListItem = connectionMenuItem.getActionView();
        ImageView ivConnectionMenuIcon = (ImageView) connectionListItem.findViewById(R.id.iconCheck);

        if (connected)
        {
            ivConnectionMenuIcon.setImageResource(R.drawable.ic_connected_blue_24dp);
            ivConnectionMenuIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
            // shift when the connection state changes.
            ivConnectionMenuIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hands the drawer, the inherited menuItemId and the tapped item's id to MiscUtils for
     * navigation. Returning true tells NavigationView the event was handled and the item should
     * show as selected.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item)
    {
        MiscUtils.navigateToMenuItem(drawerLayout, menuItemId, item.getItemId(), this);
        return true;
    }

    /**
     * If the fragment under the "UserHPCListFragment" or "HPEQListFragment" tag is one of these two types and a
     * third-party action set launchPage in onCreate, back ends the whole process instead of
     * popping. launchPage is cleared first, and super.onBackPressed is never reached on that path.
     */
    @Override
    public final void onBackPressed()
    {
        // While the drawer is open, back only closes it and goes no further.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            FragmentManager fragmentMgr = getSupportFragmentManager();
            // Checks the personalisation tag first and falls back to the headphone tag. onCreate
            // adds at most one of the two in a given activity.
            Fragment currentFragment = fragmentMgr.findFragmentByTag("UserHPCListFragment");
            if (currentFragment == null)
            {
                currentFragment = fragmentMgr.findFragmentByTag("HPEQListFragment");
            }
            // instanceof is false for null, so any other screen, or no fragment, falls straight
            // through to the normal back handling.
            if (currentFragment instanceof HeadProfileFragment || currentFragment instanceof HeadphoneSelectionFragment)
            {
                // Kill the app if we launched it from a third-party app.
                Common globalContext = (Common) Common.appContext;
                if (globalContext.launchPage != null)
                {
                    // Kill the app as we transit back to caller app.
                    Logger.log("Common", "Kill the app as we transit back to caller app.");
                    globalContext.launchPage = null;
                    System.exit(0);
                }
            }

            // Pops the fragment back stack or finishes the activity, as usual.
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nodetail_view);

        Logger.trace("NoDetailViewActivity", "onCreate>");

        // Refreshes the library status before any screen is built, so fragments created below read
        // current values.
        LibStatusState libStatus = LibStatusState.getInstance();
        libStatus.refresh();

        SXFILaunchPage launchPage = null;

        // Only a recreated activity has a saved state. The key matches the one onSaveInstanceState
        // writes, and the value stays null otherwise.
        if (savedInstanceState != null)
        {
            searchFilter = savedInstanceState.getString("NoDetailViewActivity.SearchFilter", null);
        }

        // Add a toolbar to this activity.
        Toolbar centeredToolbar = (Toolbar) findViewById(R.id.nodetailview_toolbar);
        // Must happen before onCreateOptionsMenu calls getSupportActionBar, or that call returns
        // null.
        setSupportActionBar(centeredToolbar);

        SXFIDeviceManager sxfiMgr = SXFIDeviceManager.getInstance();
        // Registered before the login check. If the user is redirected and finish() runs,
        // onDestroy still removes it.
        sxfiMgr.registerMyDevicesListener(myDevicesListener);

        // Construct the navigation drawer
        navigationView = (NavigationView) findViewById(R.id.navigation);

        // Setup drawer view
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.inflateHeaderView(R.layout.drawer_view2);
        // The menu is inflated in code, so navigationMenu must be read after this call to contain
        // the items that updateConnectionIcon looks up.
        navigationView.inflateMenu(R.menu.menu_activity_main_drawer);

        // Store menu reference
        navigationMenu = navigationView.getMenu();

        // Show debug log menu
        if (Common.debugLogMode)
        {
            // The logging item is shown only in debug log mode; otherwise it keeps the visibility
            // the menu resource gives it.
            navigationView.getMenu().findItem(R.id.drawer_logging).setVisible(true);
        }

        View headerView = navigationView.getHeaderView(0);

        viewPager = (ViewPager2) headerView.findViewById(R.id.viewPager);
        ImageView ivAdsBanner = (ImageView) headerView.findViewById(R.id.ivAdsBanner);
        TabLayout tabIndicator = (TabLayout) headerView.findViewById(R.id.tabIndicator);
        TextView tvWelcomeMessage = (TextView) headerView.findViewById(R.id.welcome_message);
        // The welcome line shows the account manager's user ID.
        tvWelcomeMessage.setText(SXFIAccountMgr.getInstance().getUserID());

        ivAdsBanner.setOnClickListener(new ViewClickListener2(1, this));

        AdsManager adMgr = AdsManager.getInstance();
        // Expired ads are removed before the list reaches the adapter, so an all-expired list
        // counts as empty below.
        ArrayList ads = adMgr.removeExpiredAds();
        pagerAdapter = new AdsPagerAdapter(getSupportFragmentManager(), getLifecycle(), 1);
        pagerAdapter.setData(ads);

        // With no ads, the static banner replaces both the pager and its tab indicator.
        if (pagerAdapter.ads.isEmpty())
        {
            ivAdsBanner.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
        }
        else
        {
            ivAdsBanner.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);

            // Initialize TabLayoutMediator only once
            if (tabLayoutMediator == null)
            {
                tabLayoutMediator = new TabLayoutMediator(tabIndicator,
                                                          viewPager,
                                                          new TabConfigurator(1));
                tabLayoutMediator.attach();
            }
            // The dots appear only when there is more than one page. With a single page they
            // become INVISIBLE, which keeps their space while showing nothing.
            if(pagerAdapter!=null && pagerAdapter.getItemCount()>1){
                tabIndicator.setVisibility(View.VISIBLE);
            }
            else
                tabIndicator.setVisibility(View.INVISIBLE);



        }

        // Construct drawer layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Animate the drawer.
        drawerToggle = new DrawerToggleHelper(this, this, drawerLayout, centeredToolbar, 1);
        drawerToggle.showIndicator();
        drawerToggle.navigationClickListener = new ModelCheckClickListener(this, 0);

        updateConnectionIcon();
        drawerLayout.addDrawerListener(drawerToggle);
        // Called after the toggle is added as a drawer listener, so the toolbar indicator matches
        // the drawer's current open or closed state.
        drawerToggle.syncState();

        // Fetched once; each fragment branch below overwrites its scroll flags. 0 keeps the
        // toolbar fixed. 5 is SCROLL (1) plus ENTER_ALWAYS (4): the toolbar scrolls away and comes
        // back on any upward scroll.
        AppBarLayout.LayoutParams defaultLayoutParams = (AppBarLayout.LayoutParams) centeredToolbar.getLayoutParams();

        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        // Tapping the header strip, which updateFragmentVisibility shows only on the
        // personalisation screen, goes to layoutClickListener.
        headerLayout.setOnClickListener(layoutClickListener);

        fragmentContainer = (FrameLayout) findViewById(R.id.mini_player_container);

        // data come from custom intent here
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, fragmentType and deviceType stay null, unless an intent action below
        // sets the type.
        if (extras != null)
        {
            fragmentType = extras.getString("NoDetailViewActivity.FRAGMENT_TYPE");
            deviceType = extras.getString("DeviceSettingsFragment_DeviceType");
        }

        // data come from intent filter here
        String action = intent.getAction();
        // Only an intent delivered through an intent filter carries an action. An explicit launch
        // from inside the app, like relaunchHeadMappingIntro, has none.
        if (action != null)
        {

            String connectedDeviceUniqueID = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_CONNECTED_DEVICE_UNIQUE_ID");
            Logger.log("NoDetailViewActivity", "connectedDeviceUniqueID> " + connectedDeviceUniqueID);

            // A newly supplied device ID is remembered on DeviceManager. When the extra is
            // missing, the last remembered ID is reused, which is still null if none was ever
            // stored. Either way the result goes to addRemoteDevice.
            if (connectedDeviceUniqueID != null)
            {
                DeviceManager deviceMgr = DeviceManager.getInstance();
                deviceMgr.pendingDisconnectAddress = connectedDeviceUniqueID;
            }
            else
            {
                DeviceManager deviceMgr = DeviceManager.getInstance();
                connectedDeviceUniqueID = deviceMgr.pendingDisconnectAddress;
            }

            BleConnectionManager bleMgr = BleConnectionManager.getInstance();
            bleMgr.addRemoteDevice(connectedDeviceUniqueID);

            // Only these two actions override fragmentType. Any other action leaves the type from
            // the extras and stores a null launch page.
            if (action.equals("com.fennolor.apps.superxfiplayer.ACTION_HEADPHONE"))
            {
                fragmentType = "HPEQListFragment";
                launchPage = SXFILaunchPage.HEADPHONE;
            }
            else if (action.equals("com.fennolor.apps.superxfiplayer.ACTION_PERSONALIZE"))
            {
                fragmentType = "UserHPCListFragment";
                launchPage = SXFILaunchPage.PERSONALIZE;
            }
            Logger.log("NoDetailViewActivity", "destination page (3rd party): " + launchPage);

            // Save the destination page for later processing.
            Common globalContext = (Common) Common.appContext;
            // onBackPressed reads this value to decide whether back should exit the whole process
            // instead of returning within the app.
            globalContext.launchPage = launchPage;
        }

        // Check for login token
        SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
        // Without a login, the user goes to MainActivity and this activity ends at once. No
        // fragment is added and the snackbar container is never assigned.
        if (!accountMgr.isLoggedIn())
        {
            Intent nextIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP makes an existing MainActivity come forward with the
            // activities above it cleared, instead of stacking another copy.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextIntent);

            finish();
            return;
        }

        // Each branch follows the same pattern: title, toolbar scroll flags, then reuse or create
        // the fragment under its tag and replace the container. After recreation the fragment
        // manager has already restored the fragment under that tag, so reusing it keeps its state
        // instead of adding a duplicate.
        if (fragmentType != null)
        {
            FragmentManager fragmentMgr = getSupportFragmentManager();

            // "r0" is both the type string and the tag for the search results list.
            if (fragmentType.equals("r0"))
            {
                setTitle(getString(R.string.search_results_title));

                defaultLayoutParams.setScrollFlags(0);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("r0");
                if (currentFragment == null)
                {
                    Logger.trace("r0", "newInstance>", true);
                    currentFragment = new SearchListFragment();
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "r0");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("HPEQListFragment"))
            {
                setTitle(getString(R.string.headphone_equalizer_title));

                defaultLayoutParams.setScrollFlags(5);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("HPEQListFragment");
                if (currentFragment == null)
                {
                    Logger.trace("HPEQListFragment", "newInstance>", true);
                    currentFragment = new HeadphoneSelectionFragment();
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "HPEQListFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("UserHPCListFragment"))
            {
                setTitle(getString(R.string.personalize_title));

                defaultLayoutParams.setScrollFlags(5);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("UserHPCListFragment");
                if (currentFragment == null)
                {
                    Logger.trace("UserHPCListFragment", "newInstance>", true);
                    currentFragment = new HeadProfileFragment();
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "UserHPCListFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("LearnMoreFragment"))
            {
                // Turns off the base activity's snackbar for this screen.
                snackbarEnabled = false;
                setTitle(getString(R.string.learn_more_about_app_title));

                defaultLayoutParams.setScrollFlags(0);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("LearnMoreFragment");
                if (currentFragment == null)
                {
                    Logger.trace("LearnMoreFragment", "newInstance>", true);
                    currentFragment = new TutorialMenuFragment();
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "LearnMoreFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("ManageAccountFragment"))
            {
                setTitle(getString(R.string.manage_your_account_title));

                defaultLayoutParams.setScrollFlags(0);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("ManageAccountFragment");
                if (currentFragment == null)
                {
                    Logger.trace("ManageAccountFragment", "newInstance>", true);
                    currentFragment = new AccountFragment();
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "ManageAccountFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("DeviceSettingsFragment_USB") || fragmentType.equals("DeviceSettingsFragment_BLE") || fragmentType.equals("DeviceSettingsFragment_BLUETOOTH"))
            {
                // The three device-settings types share this branch. The type string serves as
                // both the tag and the DeviceType argument. For example,
                // "DeviceSettingsFragment_BLE" is stored under that tag and receives that same
                // value.
                setTitle(getString(R.string.settings_title));

                defaultLayoutParams.setScrollFlags(0);

                Bundle args = getIntent().getExtras();
                // The device ID comes only from the launching intent's extras, under the same key
                // the fragment argument uses.
                String deviceUniqueID = args.getString("DeviceSettingsFragment_DeviceUniqueID");
                Fragment currentFragment = fragmentMgr.findFragmentByTag(fragmentType);
                if (currentFragment == null)
                {
                    String settingsDeviceType = fragmentType;
                    ArrayList settingsList = DeviceSettingsFragment.sharedUniqueIds;
                    Logger.trace("DeviceSettingsFragment", "newInstance>", true);
                    currentFragment = new DeviceSettingsFragment();
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("DeviceSettingsFragment_DeviceType", settingsDeviceType);
                    fragmentArgs.putString("DeviceSettingsFragment_DeviceUniqueID", deviceUniqueID);
                    // Arguments are set only on a new fragment; a restored fragment keeps the
                    // arguments it was first given.
                    currentFragment.setArguments(fragmentArgs);
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, fragmentType);
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("ManageMyDevicesFragment"))
            {
                // Hide snack bar.
                snackbarEnabled = false;

                setTitle(getString(R.string.manage_devices_title));

                defaultLayoutParams.setScrollFlags(5);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("ManageMyDevicesFragment");
                if (currentFragment == null)
                {
                    Logger.trace("ManageMyDevicesFragment", "newInstance>", true);
                    ManageMyDevicesFragment manageFragment = new ManageMyDevicesFragment();
                    currentFragment = manageFragment;
                    // The static instance is set only when a new fragment is created. A fragment
                    // restored by tag does not replace it.
                    ManageMyDevicesFragment.instance = manageFragment;
                }

                // Instantiate or retrieve the previous fragment for this
                // activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "ManageMyDevicesFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("PhoneRegionListFragment"))
            {
                setTitle(getString(R.string.mobile_select_region_title));

                defaultLayoutParams.setScrollFlags(5);

                // The dial code from the launching intent becomes the region list's starting
                // selection, but only for a newly created fragment.
                String mobileCurrentDialCode = getIntent().getExtras().getString("NoDetailViewActivity.MOBILE_CURRENT_DIAL_CODE");
                Fragment currentFragment = fragmentMgr.findFragmentByTag("PhoneRegionListFragment");
                if (currentFragment == null)
                {
                    Logger.trace("PhoneRegionListFragment", "newInstance>", true);
                    currentFragment = new RegionListFragment();
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("PhoneRegionListFragment$BUNDLE_STARTING_DIAL_CODE", mobileCurrentDialCode);
                    currentFragment.setArguments(fragmentArgs);
                }

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "PhoneRegionListFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("FirmwareVersionListFragment"))
            {
                setTitle(getString(R.string.checking_firmware_version_title));

                defaultLayoutParams.setScrollFlags(5);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("FirmwareVersionListFragment");
                if (currentFragment == null)
                {
                    Logger.trace("FirmwareVersionListFragment", "newInstance>", true);
                    currentFragment = new FirmwareVersionListFragment();
                }

                Bundle b = new Bundle();
                b.putString("DeviceSettingsFragment_DeviceType", deviceType);
                currentFragment.setArguments(extras);

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "FirmwareVersionListFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("DiagnosticsFragment"))
            {
                // Hide snack bar.
                snackbarEnabled = false;

                setTitle(getString(R.string.diagnostics_title));

                defaultLayoutParams.setScrollFlags(5);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("DiagnosticsFragment");
                if (currentFragment == null)
                {
                    Logger.trace("DiagnosticsFragment", "newInstance>", true);
                    currentFragment = new DiagnosticsFragment();
                }

                // Instantiate or retrieve the previous fragment for this
                // activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "DiagnosticsFragment");
                fragmentTxn.commit();
            }
            else if (fragmentType.equals("HeadMappingIntroFragment"))
            {
                setTitle(getString(R.string.headphone_calibration_title));

                defaultLayoutParams.setScrollFlags(0);

                Fragment currentFragment = fragmentMgr.findFragmentByTag("HeadMappingIntroFragment");
                // Same reuse-or-create pattern as the other branches, written as a conditional
                // expression and without the trace log.
                currentFragment = currentFragment == null ? new HeadMappingHintFragment() : currentFragment;

                // Instantiate a new fragment for this activity.
                FragmentTransaction fragmentTxn = fragmentMgr.beginTransaction();
                fragmentTxn.replace(R.id.fragment_container_subviews, currentFragment, "HeadMappingIntroFragment");
                fragmentTxn.commit();
            }
        }

        // Initialize the snackbar container view.
        snackbarContainer = (RelativeLayout) findViewById(R.id.snackbarContainer);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // With the drawer closed, the action bar is shown with its up arrow and true is returned,
        // so the menu displays without inflating any items. With the drawer open, the base class
        // decides.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy()
    {
        // Removed before super.onDestroy, so the device manager stops calling back into an
        // activity that is being torn down.
        SXFIDeviceManager.getInstance().unregisterMyDevicesListener(myDevicesListener);
        super.onDestroy();
        Logger.trace("NoDetailViewActivity", "onDestroy>");
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent, here and later, returns the new intent instead
        // of the one that first created the activity.
        setIntent(intent);

        // Only an intent carrying the EarMappingActivity flag set to true shows the dialog. With
        // setCancelable(false), back or an outside tap cannot dismiss it, so the positive button
        // is the only way out.
        if (getIntent() != null && getIntent().getBooleanExtra("EarMappingActivity", false))
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            String unableToLaunchSxfiDialogTitle = getString(R.string.unable_to_launch_sxfi_dialog_title);
            builder.setTitle(unableToLaunchSxfiDialogTitle);
            String unableToLaunchSxfiDialogMessage = getString(R.string.unable_to_launch_sxfi_dialog_message);
            builder.setMessage(unableToLaunchSxfiDialogMessage);
            builder.setCancelable(false);
            String dialogPositiveButtonTitle = getString(R.string.confirm_dialog_positive_button_title);
            builder.setPositiveButton(dialogPositiveButtonTitle, new ConfirmDialogListener(3));
            builder.create().show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up button reuses back handling. It closes an open drawer first, or
                // may exit the process on the third-party path.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause()
    {
        // Removes each listener that onResume added, before super.onPause, so no callback reaches
        // a paused activity.
        SXFIDeviceManager sxfiMgr = SXFIDeviceManager.getInstance();
        sxfiMgr.unregisterPersonalizationListener(mappingListener);
        sxfiMgr.unregisterSettingUpListener(headphoneListener);

        HpeqEffectManager hpeqMgr = HpeqEffectManager.getInstance();
        // Clearing the single slot detaches this activity; a later onResume sets it again.
        hpeqMgr.deviceChangeListener = null;

        sxfiMgr.unregisterActiveCtDeviceListener(settingsListener);

        DeviceManager deviceMgr = DeviceManager.getInstance();
        deviceMgr.unregisterDeviceConnectionCallback(deviceInfoListener);

        SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
        accountMgr.unregisterSXFIAccountStatusCallback(accountStatusCallback);

        PlaybackManager playbackMgr = PlaybackManager.getInstance();
        playbackMgr.removePlayStateListener(playStateListener);

        CtDeviceWrapper2 activeCtDevice = sxfiMgr.usbCtDevice;
        // Uses the same condition as onResume so the firmware listener is only removed from the
        // device it could have been attached to.
        if ((deviceMgr.hasConnectedDevice()) && (activeCtDevice != null))
        {
            // Cleanup the active CT device.
            activeCtDevice.unregisterCtDeviceInfoListener(firmwareListener);
        }

        super.onPause();
    }

    @Override
    public final void onResume()
    {
        // super.onResume runs first, and the listeners are added after it.
        super.onResume();

        PlaybackManager playbackMgr = PlaybackManager.getInstance();
        playbackMgr.addPlayStateListener(playStateListener);

        SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
        accountMgr.registerSXFIAccountStatusCallback(accountStatusCallback);

        DeviceManager deviceMgr = DeviceManager.getInstance();
        deviceMgr.registerDeviceInfoListener(deviceInfoListener);

        SXFIDeviceManager sxfiMgr = SXFIDeviceManager.getInstance();
        sxfiMgr.registerActiveCtDeviceListener(settingsListener);

        HpeqEffectManager hpeqMgr = HpeqEffectManager.getInstance();
        hpeqMgr.deviceChangeListener = earMappingCallback;

        // True for any non-null type except ManageMyDevicesFragment. A null type, as for an intent
        // with no recognised type, gives false.
        showHomeAsUp = fragmentType != null && !fragmentType.equals("ManageMyDevicesFragment");

        sxfiMgr.registerSettingUpListener(headphoneListener);
        sxfiMgr.registerPersonalizationListener(mappingListener);

        CtDeviceWrapper2 activeCtDevice = sxfiMgr.usbCtDevice;
        // Firmware updates are only listened for when a device is connected and a USB device
        // wrapper exists; otherwise the listener is not attached.
        if ((deviceMgr.hasConnectedDevice()) && (activeCtDevice != null))
        {
            // Initialize the active CT device.
            activeCtDevice.registerCtDeviceInfoListener(firmwareListener);
        }

        // Update the connection icon
        updateConnectionIcon();

        // Update the menu header while the drawer is open
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            // The header shows the active device, so it is refreshed only while the drawer is open
            // and the header is visible.
            refreshMenuHeader();
        }

        // Update the UI according to the type of inner fragment
        updateFragmentVisibility();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Written before super so the filter is in the bundle that onCreate later reads under the
        // same key.
        outState.putString("NoDetailViewActivity.SearchFilter", searchFilter);
        super.onSaveInstanceState(outState);
    }
}
