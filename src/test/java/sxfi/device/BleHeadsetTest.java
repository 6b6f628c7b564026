package sxfi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sxfi.device.UsbHeadsetTest.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import app.ble.gatt.BleGattClient;
import app.device.CtDeviceWrapper2;
import app.devices.ui.DeviceViewHolder;
import app.devicesettings.DeviceSettingsFragment;
import app.devicesettings.ManageMyDevicesFragment;
import app.equalizer.EQUtils;
import app.equalizer.EqPreset;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingParser;
import com.google.gson.JsonObject;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import start.SignedIn;
import start.Start;
import standin.StandInBle;
import standin.StandInHeadset;
import standin.StandInUsb;

/**
 * Job 2: a BLE headset whose classic side plays over A2DP is heard by the app's LE scan, added to my
 * devices, connected over GATT and set up (the signed-in user's head profile goes to it); my devices
 * shows it, and forgetting it lets it go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBle.Gatt.class})
public class BleHeadsetTest {
    private static final String CLASSIC = "00:AA:BB:12:34:56";
    private final StandInHeadset headset = new StandInHeadset();
    /** A USB headset plugged in besides the BLE one; null: none. */
    private StandInHeadset usbHeadset;

    @After
    public void tearDown() {
        if (usbHeadset != null) {
            UsbHeadsetTest.unplug(usbHeadset);
        }
        // what the program leaves: the single-device personalization mode and the classic side as playback device
        SXFIDeviceManager.getInstance().singleDevicePersonalizing = false;
        DeviceManager.getInstance().devices.clear();
        DeviceManager.getInstance().activeDevice = null;
        DeviceManager.getInstance().pendingProducts.clear();
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().productMappingParser = null;
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = null;
        SXFIDeviceDataMgr.getInstance().context = null;
        SXFIFirmwareMgr.getInstance().context = null;
        SXFIProductMappingParser.getInstance().mappingByName.clear();
        StandInBle.reset(new StandInHeadset());
        SignedIn.clear();
        HeadProfileTransferTest.signedOut();
    }

    @Test
    public void headsetHeardNextToItsClassicSideIsAddedSetUpShownAndLetGo() throws Exception {
        StandInBle.classicAddress = CLASSIC;
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] rr = signedInWithProduct();
        // the headset's classic side is connected over A2DP
        BluetoothDevice classic = adapter.getRemoteDevice(CLASSIC);
        shadowOf(classic).setName(headset.name);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(classic, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BleConnectionManager.getInstance().discoveryRunning);
        StandInBle.advertise();
        idleUntil(() -> SXFIDeviceManager.getInstance().bleCtDevice != null
                && ((BleGattClient) BleConnectionManager.getInstance().discoveredDevices.get(0)).gatt != null, 5000);
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        assertNotNull(manager.findMyDeviceByUniqueId(StandInBle.ADDRESS));
        BleGattClient client = (BleGattClient) BleConnectionManager.getInstance().discoveredDevices.get(0);
        StandInBle.accept(client.gatt);
        CtDeviceWrapper2 wrapper = manager.activeDevice;
        // the setup queries are answered, then the user's head profile goes to the headset
        idleUntil(() -> headset.transfers.size() == 6 && wrapper.sessionState == 1 && !manager.busy, 20000);
        assertEquals(6, headset.transfers.size());
        for (byte[] file : headset.transfers) {
            assertArrayEquals(rr, Arrays.copyOfRange(file, 124, file.length));
        }
        assertFalse(wrapper.isPersonalizing);
        // no headphone data at the cloud for it: the head profile alone makes the personalization a success
        assertFalse(wrapper.personalizationRequired);
        assertFalse(manager.busy);
        assertFalse(manager.personalizing);
        assertEquals("SI000001", wrapper.cacheKey);
        assertTrue(wrapper.fwVersionString, wrapper.fwVersionString.startsWith("1.2."));

        // my devices shows the headset under its product name, with the state of its session
        Activity screen = open(new Intent(app, NoDetailViewActivity.class)
                .putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageMyDevicesFragment"));
        ManageMyDevicesFragment myDevices = (ManageMyDevicesFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag("ManageMyDevicesFragment");
        layout(myDevices.deviceRecycler);
        DeviceViewHolder row = (DeviceViewHolder) myDevices.deviceRecycler.findViewHolderForAdapterPosition(0);
        assertEquals("Stand-in BLE", row.nameText.getText().toString());
        assertEquals(View.VISIBLE, row.statusText.getVisibility());

        // the user forgets it in its settings: the app lets the headset go
        row.iconView.performClick();
        screen = open(shadowOf(screen).getNextStartedActivity());
        DeviceSettingsFragment deviceSettings = (DeviceSettingsFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag("DeviceSettingsFragment_BLE");
        assertEquals("Stand-in BLE", deviceSettings.nameText.getText().toString());
        BluetoothGatt gatt = client.gatt;
        // its setup asked for its MAC address, then its certificate; its MAC is excluded from the check, so the
        // firmware button reaches the cloud's firmware check with the headset still connected
        assertTrue(headset.requests.stream().anyMatch(r -> r[0] == 0x60 && r[1] == 2));
        assertTrue(headset.requests.stream().anyMatch(r -> r[0] == 0x09 && r[1] == 0x0A));
        SXFIDeviceDataMgr.getInstance().context = app;
        SXFIFirmwareMgr.getInstance().context = app;
        Start.internetUp(app);
        long checks = Start.gateway.requests.stream().filter(r -> r.startsWith("GET /v1/firmwares")).count();
        Start.tap(deviceSettings.updateButton);
        idleUntil(() -> Start.gateway.requests.stream().filter(r -> r.startsWith("GET /v1/firmwares")).count() > checks, 5000);
        assertEquals(checks + 1, Start.gateway.requests.stream().filter(r -> r.startsWith("GET /v1/firmwares")).count());
        assertTrue(wrapper.isSxfiCertified());
        assertSame(wrapper, manager.activeDevice);
        assertTrue(wrapper.linkReady);
        deviceSettings.forgetButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !shadowOf(gatt).isConnected(), 3000);
        assertFalse(shadowOf(gatt).isConnected());
        assertNull(manager.bleCtDevice);
        assertNull(manager.activeDevice);
        assertNull(manager.findMyDeviceByUniqueId(StandInBle.ADDRESS));
    }

    @Test
    public void firmwareOfferedWhileTheHeadsetConnectsShowsItsReleaseNote() throws Exception {
        StandInBle.classicAddress = CLASSIC;
        Application app = RuntimeEnvironment.getApplication();
        signedInWithProduct();
        // the cloud offers 1.3.0 for its product (0x3272; it runs 1.2.30), with a release note; the phone is online
        JsonObject firmware = new JsonObject();
        firmware.addProperty("id", "fw-1030000");
        firmware.addProperty("productId", "3272");
        firmware.addProperty("verCode", 1030000);
        JsonObject note = new JsonObject();
        note.addProperty("en", "<h4>What is new</h4><ul><li>Deeper bass</li></ul>");
        firmware.add("note", note);
        Start.gateway.firmwares.add(firmware);
        SXFIDeviceDataMgr.getInstance().context = app;
        SXFIFirmwareMgr.getInstance().context = app;
        Start.internetUp(app);
        // the app is open, the headset's classic side plays over A2DP, and its BLE side is heard and connects
        BluetoothDevice classic = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CLASSIC);
        shadowOf(classic).setName(headset.name);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(classic, BluetoothProfile.STATE_CONNECTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInBle.advertise();
        idleUntil(() -> !BleConnectionManager.getInstance().discoveredDevices.isEmpty()
                && ((BleGattClient) BleConnectionManager.getInstance().discoveredDevices.get(0)).gatt != null, 5000);
        StandInBle.accept(((BleGattClient) BleConnectionManager.getInstance().discoveredDevices.get(0)).gatt);

        // the offer opens on the screen in front, the release note in it
        idleUntil(() -> main.deviceDialog != null, 20000);
        assertTrue(main.deviceDialog.isShowing());
        WebView notes = main.deviceDialog.findViewById(R.id.web_view_030a);
        assertEquals(View.VISIBLE, notes.getVisibility());
        String shown = new String(Base64.decode(shadowOf(notes).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(shown, shown.contains("<li>Deeper bass</li>"));
    }

    @Test
    public void discoveredHeadsetPickedOnMyDevicesIsConnectedSetUpAndListed() throws Exception {
        signedInWithProduct();
        Robolectric.buildActivity(MainActivity.class).setup();
        ManageMyDevicesFragment myDevices = myDevicesWithTheHeadsetDiscovered();
        // the user picks the headset under the available devices
        layout(myDevices.availableRecycler);
        DeviceViewHolder found = (DeviceViewHolder) myDevices.availableRecycler.findViewHolderForAdapterPosition(0);
        assertEquals(StandInBle.ADDRESS, found.statusText.getText().toString());
        Start.tap(found.itemView);
        BleGattClient client = (BleGattClient) BleConnectionManager.getInstance().discoveredDevices.get(0);
        idleUntil(() -> client.gatt != null, 10000);
        // the headset is in its connecting mode: the app asks it 15 s after connecting, and the user confirms adding it
        headset.connectionMode = 1;
        StandInBle.accept(client.gatt);
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        idleUntil(() -> manager.activeDevice.linkReady, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        idleUntil(() -> myDevices.connectDialog != null, 5000);
        Start.tap(myDevices.connectDialog.findViewById(com.fennolor.apps.superxfiplayer.R.id.primary));
        // it is added, set up (the user's head profile goes to it) and listed under my devices
        idleUntil(() -> headset.transfers.size() == 6 && !manager.busy, 20000);
        assertEquals(6, headset.transfers.size());
        assertNotNull(manager.findMyDeviceByUniqueId(StandInBle.ADDRESS));
        layout(myDevices.deviceRecycler);
        DeviceViewHolder row = (DeviceViewHolder) myDevices.deviceRecycler.findViewHolderForAdapterPosition(0);
        assertEquals("Stand-in BLE", row.nameText.getText().toString());

        // its setup over, an equalizer change and a head-profile change reach it
        CtDeviceWrapper2 wrapper = manager.activeDevice;
        idleUntil(() -> wrapper.sessionState == 1 && !manager.busy, 5000);
        changeEqualizer();
        manager.startSendGEQGainsData(wrapper);
        idleUntil(() -> headset.eqGains.size() == 11 && !manager.busy, 5000);
        assertEquals(11, headset.eqGains.size());
        manager.startSendHeadProfileData(wrapper, null);
        idleUntil(() -> headset.transfers.size() == 12 && !manager.busy, 20000);
        assertEquals(12, headset.transfers.size());
        assertFalse(manager.busy);
        assertFalse(manager.sendingHeadProfile);
    }

    @Test
    @Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
    public void headsetPickedWhileAUsbHeadsetIsActiveLeavesTheUsbHeadsetWorking() throws Exception {
        signedInWithProduct();
        usbHeadset = new StandInHeadset();
        CtDeviceWrapper2 usb = UsbHeadsetTest.plugIn(usbHeadset);
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        idleUntil(() -> usb.sessionState == 1 && !manager.busy && !manager.personalizing, 20000);
        ManageMyDevicesFragment myDevices = myDevicesWithTheHeadsetDiscovered();
        // the user picks the BLE headset under the available devices while the USB headset is active
        layout(myDevices.availableRecycler);
        Start.tap(myDevices.availableRecycler.findViewHolderForAdapterPosition(0).itemView);
        idleUntil(() -> manager.addDeviceScheduled, 5000);
        assertTrue(manager.addDeviceScheduled);
        // an equalizer change still reaches the USB headset
        changeEqualizer();
        manager.startSendGEQGainsData(usb);
        idleUntil(() -> usbHeadset.eqGains.size() == 11, 5000);
        assertEquals(11, usbHeadset.eqGains.size());
    }

    @Test
    public void headsetNamedTwiceByTheCallingAppIsListedOnce() throws Exception {
        signedInWithProduct();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInBle.ADDRESS)).setName(headset.name);
        // the headset's own app hands over its address; it comes again once the scan permission is granted
        BleConnectionManager.getInstance().addRemoteDevice(StandInBle.ADDRESS);
        BleConnectionManager.getInstance().addRemoteDevice(StandInBle.ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BleConnectionManager.getInstance().discoveredDevices.size());
    }

    /** The user's equalizer as the equalizer screen saves it, its gains changed. */
    private static void changeEqualizer() {
        EqPreset preset = EQUtils.getLastUsedEffect(RuntimeEnvironment.getApplication());
        preset.gains = new float[] {3f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -2.5f};
        preset.lastUpdated = System.currentTimeMillis();
        EQUtils.setLastUsedEffect(RuntimeEnvironment.getApplication(), preset);
    }

    /** Signed in with a head profile, Bluetooth on and allowed, the stand-in headset ready to advertise and the
     *  cloud's product entry for its BLE name (its "ble_detected_name"), its MAC excluded from the SXFI certificate
     *  check; returns the head profile. */
    private byte[] signedInWithProduct() throws Exception {
        headset.name = "SXFI BLE STAND-IN";
        StandInBle.headset = headset;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Start.startServices();
        byte[] rr = HeadProfileTransferTest.signInWithHeadProfile();
        SXFIProductMappingParser parser = SXFIProductMappingParser.getInstance();
        parser.context = app;
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().productMappingParser = parser;
        // with the context the SDK's initialize hands its product manager
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = app;
        parser.parseSupportedProducts("{\"supported_sxfi_certified_products\":[{\"product_display_name\":\"Stand-in BLE\","
                + "\"product_id\":\"SI-3\",\"is_released\":true,\"product_features\":\"{\\\"dev_class\\\":\\\"SXFI HARDWARE\\\",\\\"exclude_macaddr\\\":[[\\\"" + StandInBle.ADDRESS.replace(":", "") + "\\\",\\\"" + StandInBle.ADDRESS.replace(":", "") + "\\\"]]}\","
                + "\"ble_detected_name\":[\"" + headset.name + "\"],\"data\":\"{\\\"macAddr\\\":\\\"" + StandInBle.ADDRESS + "\\\"}\"}]}");
        return rr;
    }

    /** My devices open while the stand-in headset advertises, until the scan has found it. */
    private static ManageMyDevicesFragment myDevicesWithTheHeadsetDiscovered() throws InterruptedException {
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), NoDetailViewActivity.class)
                .putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageMyDevicesFragment"));
        ManageMyDevicesFragment myDevices = (ManageMyDevicesFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag("ManageMyDevicesFragment");
        StandInBle.advertise();
        idleUntil(() -> !BleConnectionManager.getInstance().discoveredDevices.isEmpty(), 5000);
        return myDevices;
    }

    private static void layout(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(NoDetailViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
