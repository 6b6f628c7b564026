package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import app.device.CtDeviceWrapper2;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingParser;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;

/** Job 1: a USB headset (vendor 0x041E) is attached to the running app and set up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class UsbHeadsetTest {

    private final StandInHeadset headset = new StandInHeadset();

    @After
    public void unplug() {
        unplug(headset);
    }

    @Test
    public void attachedHeadsetIsOpenedAndSetUp() throws Exception {
        CtDeviceWrapper2 wrapper = plugIn(headset);
        assertTrue(wrapper.initialized);
        // the initial setup queries went to the headset: protocol version, payload size, SXFI capabilities
        assertTrue(headset.requests.stream().anyMatch(r -> r[0] == 0x03));
        assertTrue(headset.requests.stream().anyMatch(r -> r[0] == 0x6F && r[1] == 0));
        assertEquals("SXFI STAND-IN", wrapper.deviceName);
        // firmware version (0x09/1, then the version string 0x09/2): major 1, minor 2
        assertTrue(wrapper.fwVersionString, wrapper.fwVersionString.startsWith("1.2."));
    }

    @Test
    public void unansweredCapabilityQueryIsAskedAgain() throws Exception {
        // the set-up's capabilities query (0x6f/0x00; the first one is the initial setup's) goes unanswered once
        headset.unansweredCapabilityQuery = 2;
        CtDeviceWrapper2 wrapper = plugIn(headset);
        idleUntil(() -> wrapper.sessionState == 1, 20000);
        java.util.List<String> asked = new java.util.ArrayList<>();
        headset.requests.forEach(r -> asked.add(Integer.toHexString(r[0]) + "/" + r[1]));
        // asked again as 0x6f/0x00, and the set-up goes on (0x6f/0x06) without a second version query (0x09/0x01)
        assertEquals("6f/0", asked.get(asked.lastIndexOf("6f/0") - 1));
        assertTrue(asked.contains("6f/6"));
        assertEquals(1, java.util.Collections.frequency(asked, "9/1"));
    }

    @Test
    public void repliesInFragmentsAreReassembled() throws Exception {
        // the headset answers in 0xDD fragments of 10 bytes: each reply is put back together first
        headset.fragmentSize = 10;
        CtDeviceWrapper2 wrapper = plugIn(headset);
        idleUntil(() -> wrapper.authId != null, 5000);
        assertEquals("SI000001", wrapper.cacheKey);
        assertEquals("STANDIN0AUTH", wrapper.authId);
    }

    /**
     * The program starts and goes to the background; the headset is plugged in, the app comes back to
     * the front (its started activity starts the USB device's setup) and the system grants the
     * permission asked for. Returns the headset's session once its firmware version is known.
     */
    public static CtDeviceWrapper2 plugIn(StandInHeadset headset) throws Exception {
        StandInUsb.reset(headset);
        Context app = RuntimeEnvironment.getApplication();
        start.Start.startServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        licensedWithProduct(app, headset.name);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = StandInUsb.device(headset.name);
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idleUntil(() -> SXFIDeviceManager.getInstance().usbCtDevice != null, 5000);
        assertNotNull(SXFIDeviceManager.getInstance().usbCtDevice);
        main.start();
        shadowOf(Looper.getMainLooper()).idle();
        usb.grantPermission(device);
        app.sendBroadcast(new Intent("com.fennolor.libs.devicemanager.USB_PERMISSION")
                .setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // the session the app holds for the headset now (the last one it made for the device)
        idleUntil(() -> SXFIDeviceManager.getInstance().usbCtDevice != null
                && SXFIDeviceManager.getInstance().usbCtDevice.fwVersionString != null, 20000);
        return SXFIDeviceManager.getInstance().usbCtDevice;
    }

    /** The headset is unplugged: the app closes its transport, and the user forgets the device. */
    public static void unplug(StandInHeadset headset) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, StandInUsb.device(headset.name)));
        shadowOf(Looper.getMainLooper()).idle();
        // and forgets it: my devices are empty again, as the settings screen's forget leaves them
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        for (app.device.ProductConfig device : new java.util.ArrayList<>(manager.myDevices)) {
            manager.removeDeviceFromMyDeviceList(device, true, true);
        }
        StandInUsb.reset(new StandInHeadset());
        start.SignedIn.clear();
    }

    /** The state a passed licence check leaves, and the cloud's product entry for the headset's USB name. */
    static void licensedWithProduct(Context app, String usbName) throws Exception {
        BaseAccountMgr account = BaseAccountMgr.getInstance();
        account.appContext = app;
        account.licenseBytes = ("{\"AppID\":\"test-app-id\",\"PackageName\":\"" + app.getPackageName() + "\"}").getBytes();
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        SXFIProductMappingParser parser = SXFIProductMappingParser.getInstance();
        parser.context = app;
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().productMappingParser = parser;
        parser.parseProductMapping(new org.json.JSONObject()
                .put("product_display_name", usbName).put("product_id", "SI-1").put("is_released", true)
                .put("product_features", "{\"dev_class\":\"SXFI HARDWARE\"}")
                .put("usb_detected_name", new org.json.JSONArray().put(usbName)));
    }

    /** Runs the main looper (its clock going with the wall clock) until done or millis have passed. */
    public static void idleUntil(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
