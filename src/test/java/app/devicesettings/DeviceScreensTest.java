package app.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.devices.ui.DeviceViewHolder;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.sxfireadyhostsdk.HeadProfileDownloadCallback;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingParser;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import start.SignedIn;
import start.Start;

/**
 * The device screens from the menu: NoDetailViewActivity with the fragment type the app passes
 * (my devices, device settings, learn more, the head-mapping hint). The test begins behind the
 * licence gate and the login: it sets the state a passed licence check and a login leave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreensTest {

    @Before
    public void loggedIn() {
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token-1");
        user.setReadyToUse(100);
        SignedIn.as(user);
    }

    @After
    public void stopGatewayAndLogOut() {
        SignedIn.clear();
        sxfi.device.SXFIDeviceManager.getInstance().myDevices.clear();
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().productMappingParser = null;
        SXFIProductMappingParser.getInstance().mappingByName.clear();
        HeadProfileDownloadCallback.getInstance().accountMgr = null;
        ((Common) RuntimeEnvironment.getApplication()).setDebugLogMode(false);
        standin.StandInBle.reset(new standin.StandInHeadset());
        sxfi.device.DeviceManager.getInstance().devices.clear();
        sxfi.device.DeviceManager.getInstance().activeDevice = null;
    }

    private Activity activity;

    private Fragment open(String type, String extras) throws Exception {
        activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=" + type + extras);
        Start.screenshot(activity).renameTo(new File("target/screens/" + type + ".png"));
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type);
    }

    @Test
    public void myDevicesListsTheDevicesAndAsksForScanPermission() throws Exception {
        ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) open("ManageMyDevicesFragment", "");
        assertNotNull(fragment);
        List<String> texts = Start.texts(activity);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.manage_devices_title)));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
        // a header row reads, and has no icon to tap: a tap where it would stand changes nothing
        DeviceViewHolder header = (DeviceViewHolder) fragment.availableRecycler.findViewHolderForAdapterPosition(0);
        assertTrue(texts.contains(header.statusText.getText().toString()));
        assertNotEquals(((ColorDrawable) header.itemView.getBackground()).getColor(), header.statusText.getCurrentTextColor());
        shadowOf(activity).clearNextStartedActivities();
        Start.tap(header.iconView);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the user grants it; the system's dialog pauses the screen and closing it resumes it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        Start.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sxfi.device.SXFIDeviceManager.getInstance().discoveredDeviceAdditionEnabled);
        assertTrue(sxfi.device.BleConnectionManager.getInstance().discoveryRunning);
        // with Bluetooth off, the header asking to turn it on opens the Bluetooth settings, its icon area too
        header = (DeviceViewHolder) fragment.availableRecycler.findViewHolderForAdapterPosition(0);
        Start.tap(header.iconView);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // leaving the screen stops the discovery again
        Start.controller.pause();
        assertFalse(sxfi.device.BleConnectionManager.getInstance().discoveryRunning);
    }

    /** Back on Personalize online, its profile lists wait on a new sync of the user data; the drawer's my devices then
     *  gets the user's features and saves the user data with them, as data that restores. */
    /** A headset whose firmware update the user put off keeps one row under the screen however often it resumes, and a
     *  closed screen leaves no listener with the device manager. */
    @Test
    public void aPutOffUpdateKeepsOneRowAndAClosedScreenNoListener() throws Exception {
        sxfi.device.SXFIDeviceManager devices = sxfi.device.SXFIDeviceManager.getInstance();
        // the entry the firmware dialog's "later" leaves for a BLE headset
        devices.deviceInfoList.add(new firmware.DeviceEntry("SI BUDS", new com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo(
                "fw-1", "SI-2", 1020304, 20, "", new java.util.HashMap<>(), true, 0L), SXFIProductTransport.BLE, standin.StandInBle.ADDRESS));
        try {
            open("LearnMoreFragment", "");
            NoDetailViewActivity screen = (NoDetailViewActivity) activity;
            Start.controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, screen.snackbarContainer.getChildCount());
            Start.controller.pause().stop().destroy();
            assertFalse(devices.myDevicesListeners.contains(screen.myDevicesListener));
        } finally {
            devices.deviceInfoList.clear();
        }
    }

    @Test
    public void personalizeThenMyDevices() throws Exception {
        SXFIUserInfo user = com.fennolor.sxfireadyhostsdk.BaseAccountMgr.getInstance().userInfo;
        android.net.ConnectivityManager phone = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo network = phone.getActiveNetworkInfo();
        shadowOf(phone).setActiveNetworkInfo(null); // opened offline first
        open("UserHPCListFragment", "");
        NoDetailViewActivity personalize = (NoDetailViewActivity) activity;
        // the session a login leaves: the user's token known to the cloud stand-in, its resource URL there, online
        Start.gateway.tokens.put("token-1", Start.gateway.addUser("listener@example.com", "secret1"));
        user.updateURLResource(Start.gateway.baseUrl());
        SignedIn.online(personalize.getApplicationContext());
        shadowOf(phone).setActiveNetworkInfo(network);
        Start.controller.pause().resume();
        // the drawer's my devices
        personalize.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<View> item = new java.util.ArrayList<>();
        personalize.navigationView.findViewsWithText(item, personalize.navigationMenu.findItem(
                com.fennolor.apps.superxfiplayer.R.id.drawer_my_connection).getTitle(), View.FIND_VIEWS_WITH_TEXT);
        Start.tap(item.get(0));
        FragmentActivity myDevices = org.robolectric.Robolectric.buildActivity(NoDetailViewActivity.class,
                shadowOf(personalize).getNextStartedActivity()).setup().get();
        sxfi.device.UsbHeadsetTest.idleUntil(user::isUserCustomFeatureRetrieved, 5000);
        assertNotNull(myDevices.getSupportFragmentManager().findFragmentByTag("ManageMyDevicesFragment"));
        String saved = myDevices.getSharedPreferences("LibSXFIPreferencesFileUser_" + myDevices.getPackageName(), 0)
                .getString("LibSXFI_CachedBaseSXFIAccountMgrUserData", null);
        assertEquals("listener@example.com", new com.google.gson.Gson().fromJson(saved, SXFIUserInfo.class).getUserID());
    }

    @Test
    public void learnMoreOpensTheWalkthroughAndTheHintStartsHeadMapping() throws Exception {
        // in debug log mode (the "|sxfilog" login) the menu also offers diagnostics
        ((Common) RuntimeEnvironment.getApplication()).setDebugLogMode(true);
        app.login.TutorialMenuFragment menu = (app.login.TutorialMenuFragment) open("LearnMoreFragment", "");
        assertTrue(Start.texts(activity).containsAll(java.util.Arrays.asList("How the app works", "How to do head mapping (video)", "Diagnostics")));
        Start.tap(menu.firstItemText);
        Intent walkthrough = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), walkthrough.getComponent().getClassName());
        assertEquals("WizardFragment_AppIntroInfoOnlyNoHeadMapping", walkthrough.getStringExtra("WalkthroughActivity.FRAGMENT_TYPE"));
        menu.thirdItemText.performClick();
        assertEquals("DiagnosticsFragment", shadowOf(activity).getNextStartedActivity().getStringExtra("NoDetailViewActivity.FRAGMENT_TYPE"));

        // the SDK's head-mapping entry as its initialisation after the licence check leaves it
        HeadProfileDownloadCallback.getInstance().accountMgr = RuntimeEnvironment.getApplication();
        app.login.HeadMappingHintFragment hint = (app.login.HeadMappingHintFragment) open("HeadMappingIntroFragment", "");
        List<String> texts = Start.texts(activity);
        assertTrue(texts.toString(), texts.contains("Turn up the lights and tie back your hair, so the camera sees your ears clearly."));
        assertTrue(texts.toString(), texts.contains("Start"));
        Start.tap(hint.clickableLayout);
        Intent mapping = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.fennolor.apps.superxfiplayer.ACTION_HEADMAPPING", mapping.getAction());
        assertEquals("token-1", mapping.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN"));
    }

    @Test
    public void forgettingAnAddedBleDeviceRemovesItAndClosesItsSettings() throws Exception {
        String mac = standin.StandInBle.ADDRESS;
        standin.StandInBle.headset.name = "SI BUDS";
        // the cloud's product entry for the headset, as the SDK's product sync leaves it
        SXFIProductMappingParser parser = SXFIProductMappingParser.getInstance();
        parser.context = RuntimeEnvironment.getApplication();
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().productMappingParser = parser;
        parser.parseProductMapping(new JSONObject().put("product_display_name", "Stand-in Buds").put("product_id", "SI-2")
                .put("is_released", true).put("product_features", "{\"dev_class\":\"SXFI HARDWARE\"}")
                .put("ble_detected_name", new JSONArray().put("SI BUDS")).put("data", "{\"macAddr\":\"" + mac + "\"}"));
        // the call Manage my devices makes for a device it has connected
        sxfi.device.SXFIDeviceManager devices = sxfi.device.SXFIDeviceManager.getInstance();
        devices.addSxfiDeviceToMyDeviceList(SXFIProductTransport.BLE, "SI BUDS", mac, mac);
        assertNotNull(devices.findMyDeviceByUniqueId(mac));

        // Bluetooth on and allowed: my devices scans and hears the headset; its settings icon in the list
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ManageMyDevicesFragment myDevices = (ManageMyDevicesFragment) open("ManageMyDevicesFragment", "");
        standin.StandInBle.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        Start.tap(((DeviceViewHolder) myDevices.deviceRecycler.findViewHolderForAdapterPosition(0)).iconView);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("DeviceSettingsFragment_BLE", settingsIntent.getStringExtra("NoDetailViewActivity.FRAGMENT_TYPE"));
        DeviceSettingsFragment settings = (DeviceSettingsFragment) open("DeviceSettingsFragment_BLE",
                ";DeviceSettingsFragment_DeviceUniqueID=" + settingsIntent.getStringExtra("DeviceSettingsFragment_DeviceUniqueID"));
        assertEquals("Stand-in Buds", settings.nameText.getText().toString());
        // its firmware is not known yet: no "Installed firmware" label over a blank value
        assertFalse(Start.texts(activity).contains(activity.getString(R.string.device_settings_firmware)));
        // the headset is within reach: its firmware button connects to it for the firmware check
        Start.tap(settings.updateButton);
        assertTrue(((app.ui.callbacks.BaseActivity) activity).loadingDialog.isShowing());
        Start.tap(settings.forgetButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(devices.findMyDeviceByUniqueId(mac));
        assertFalse(String.valueOf(((Common) activity.getApplication()).loadCachedDevices()).contains(mac));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cachedDeviceReportedInOtherLetterCaseIsListedAgain() throws Exception {
        String mac = "00:AA:BB:12:34:58";
        // the device cache from an earlier session holds the headphones, their address in small letters
        ((Common) RuntimeEnvironment.getApplication()).cacheDevice(
                new app.device.ProductConfig(SXFIProductTransport.BT, "READY PHONES", mac.toLowerCase(), null, null));
        // they are reported again, their address in capitals
        sxfi.device.SXFIDeviceManager devices = sxfi.device.SXFIDeviceManager.getInstance();
        devices.addSxfiDeviceToMyDeviceList(SXFIProductTransport.BT, "READY PHONES", mac, null);
        assertEquals(1, devices.myDevices.size());
        assertEquals(mac.toLowerCase(), devices.myDevices.get(0).uniqueId);
    }

    @Test
    public void settingsOfABleHeadsetNoLongerInMyDevicesStillOpen() throws Exception {
        // its settings opened as its row opens them, after it was forgotten: its id is among no saved devices
        DeviceSettingsFragment settings = (DeviceSettingsFragment) open("DeviceSettingsFragment_BLE",
                ";DeviceSettingsFragment_DeviceUniqueID=" + standin.StandInBle.ADDRESS);
        assertNull(settings.device);
        assertTrue(settings.isResumed());
        assertEquals(View.GONE, settings.removeButton.getVisibility());
    }

    @Test
    public void sxfiReadyClassicHeadphonesOpenTheirSettingsAndTheirPage() throws Exception {
        String mac = "00:AA:BB:12:34:57";
        // the cloud's product entry for SXFI-ready classic headphones, as the SDK's product sync leaves it
        SXFIProductMappingParser parser = SXFIProductMappingParser.getInstance();
        parser.context = RuntimeEnvironment.getApplication();
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().productMappingParser = parser;
        parser.parseProductMapping(new JSONObject().put("product_display_name", "Ready Phones").put("product_id", "SI-9")
                .put("is_released", true).put("product_features", "{\"dev_class\":\"SXFI READY\"}")
                .put("bt_detected_name", new JSONArray().put("READY PHONES")).put("data", "{\"macAddr\":\"" + mac + "\"}"));
        // they play over A2DP, Bluetooth allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(mac)).setName("READY PHONES");
        android.bluetooth.BluetoothA2dp a2dp = org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(adapter.getRemoteDevice(mac), android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(android.bluetooth.BluetoothProfile.A2DP, a2dp);

        // my devices lists them; their settings icon opens their settings, which draw
        ManageMyDevicesFragment myDevices = (ManageMyDevicesFragment) open("ManageMyDevicesFragment", "");
        Start.tap(((DeviceViewHolder) myDevices.deviceRecycler.findViewHolderForAdapterPosition(0)).iconView);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("DeviceSettingsFragment_BLUETOOTH", settingsIntent.getStringExtra("NoDetailViewActivity.FRAGMENT_TYPE"));
        DeviceSettingsFragment settings = (DeviceSettingsFragment) open("DeviceSettingsFragment_BLUETOOTH", ";DeviceSettingsFragment_DeviceUniqueID=" + mac);
        assertEquals("Ready Phones", settings.nameText.getText().toString());
        assertEquals(View.VISIBLE, settings.forgetButton.getVisibility());
        // "More about this headset" opens its page
        Start.tap(settings.pairButton);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://support.example/headsets.html", page.getDataString());
    }
}
