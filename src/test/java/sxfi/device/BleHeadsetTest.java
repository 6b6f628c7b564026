package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import app.ble.gatt.BleGattClient;
import app.ble2.BluzDeviceBase;
import app.device.CtDeviceWrapper2;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInBle;
import standin.StandInHeadset;

/** Job 2: a BLE headset is discovered by the LE scan, connected over GATT, set up, and disconnected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBle.Gatt.class})
public class BleHeadsetTest {
    private final StandInHeadset headset = new StandInHeadset();

    @After
    public void tearDown() {
        DeviceManager.getInstance().disconnectBLEDevice();
        start.SignedIn.clear();
    }

    @Test
    public void discoveredHeadsetIsConnectedSetUpAndDisconnected() throws Exception {
        headset.name = "SXFI BLE STAND-IN";
        StandInBle.reset(headset);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start.Start.startServices();
        UsbHeadsetTest.licensedWithProduct(app, headset.name);
        Robolectric.buildActivity(MainActivity.class).setup();

        BleConnectionManager.getInstance().startGeneralDiscovery();
        StandInBle.advertise();
        UsbHeadsetTest.idleUntil(() -> !BleConnectionManager.getInstance().discoveredDevices.isEmpty(), 3000);
        BluzDeviceBase found = BleConnectionManager.getInstance().discoveredDevices.get(0);
        assertEquals(StandInBle.ADDRESS, found.address);

        // the single-device setup (SXFIDeviceManager.startSingleDevicePersonalization's steps):
        // the headset becomes the active device and its setup event connects it over GATT
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        manager.connectBleDevice("initialSetupSingleDevice", found);
        CtDeviceWrapper2 wrapper = manager.activeDevice;
        assertNotNull(wrapper);
        wrapper.registerCtDeviceInfoListener(manager.personalizationCallback);
        wrapper.sessionCallback = manager.personalizationCallback;
        wrapper.startInitPersonalizationSetupEvent("initialSetupSingleDevice");
        BleGattClient client = (BleGattClient) found;
        UsbHeadsetTest.idleUntil(() -> client.gatt != null, 3000);
        StandInBle.accept(client.gatt);
        UsbHeadsetTest.idleUntil(() -> wrapper.fwVersionString != null && wrapper.authId != null, 10000);
        assertEquals("SI000001", wrapper.cacheKey);
        assertTrue(wrapper.fwVersionString, wrapper.fwVersionString.startsWith("1.2."));

        // the setup event ends before the headset is let go
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 10000);
        assertNull(client.mtuTimer);
        android.bluetooth.BluetoothGatt gatt = client.gatt;
        DeviceManager.getInstance().disconnectBLEDevice();
        UsbHeadsetTest.idleUntil(() -> !shadowOf(gatt).isConnected(), 3000);
        assertNull(manager.bleCtDevice);
        assertTrue(!shadowOf(gatt).isConnected());
    }
}
