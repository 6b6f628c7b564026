package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.device.CtDeviceWrapper2;
import app.device.RetryState;
import app.devices.ui.DeviceViewHolder;
import app.devicesettings.ManageMyDevicesFragment;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingParser;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        HeadProfileTransferTest.signedOut();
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
    public void multiModeHeadsetLearnsItsModesAskedAgainAfterNoAnswer() throws Exception {
        // it lists the multi-mode queries (0x6f/0x03, 0x0b, 0x0d) and has two formats; its first 0x6f/0x03 and
        // its first 0x6f/0x0b go unanswered
        headset.sxfiControls.remove(Integer.valueOf(0x24));
        headset.sxfiControls.addAll(Arrays.asList(0x03, 0x0b, 0x0d));
        headset.modes.addAll(Arrays.asList("MV  ", "PCG "));
        headset.unansweredOnce.addAll(Arrays.asList(0x6f03, 0x6f0b));
        CtDeviceWrapper2 wrapper = setUpForASignedInUser(headset);
        // asked again as 0x6f/0x03, then on to the supported mode channels (0x6f/0x0b)
        List<String> asked = asked(headset);
        assertEquals(Arrays.asList("6f/3", "6f/3", "6f/b"), asked.subList(asked.indexOf("6f/3"), asked.indexOf("6f/3") + 3));
        // asked again as 0x6f/0x0b, then on to the active mode channel (0x6f/0x0d)
        assertEquals(Arrays.asList("6f/b", "6f/b", "6f/d"), asked.subList(asked.indexOf("6f/b"), asked.indexOf("6f/b") + 3));
        // its modes from the answer: both formats in each of the four layouts
        assertEquals(8, wrapper.supportedModes.size());
        assertTrue(wrapper.supportedModes.contains("PCG 07.1.2"));
    }

    @Test
    public void relayHeadsetListsItsDevicesBySlotAskedAgainAfterNoAnswer() throws Exception {
        // single format, its capabilities (0x6f/0x00) listing 2.0 and 7.1; it relays two devices, the first
        // connected; its first 0x71/0x01 goes unanswered
        headset.channels = 0x05;
        headset.relaySlots.addAll(Arrays.asList(true, false));
        headset.unansweredOnce.add(0x7101);
        CtDeviceWrapper2 wrapper = setUpForASignedInUser(headset);
        // asked again as 0x71/0x01, then the set-up goes on as when answered: capabilities, active headphone
        List<String> asked = asked(headset);
        assertEquals(Arrays.asList("71/1", "71/1", "6f/0", "6f/6"), asked.subList(asked.indexOf("71/1"), asked.indexOf("71/1") + 4));
        // its devices by slot, and its channels
        assertEquals(2, wrapper.relayDevices.size());
        RetryState slot0 = (RetryState) wrapper.relayDevices.get(0), slot1 = (RetryState) wrapper.relayDevices.get(1);
        assertEquals(Arrays.asList(0, true, 1, false), Arrays.asList(slot0.retryCount, slot0.pending, slot1.retryCount, slot1.pending));
        assertEquals(Arrays.asList("MV  0002.0", "MV  0007.1"), wrapper.mvVersionList);
    }

    /** Plugged in, a user with a head profile signed in: the set-up ends with the head profile sent (six
     *  files), and my devices lists the headset ready. */
    private static CtDeviceWrapper2 setUpForASignedInUser(StandInHeadset headset) throws Exception {
        CtDeviceWrapper2 wrapper = plugIn(headset);
        HeadProfileTransferTest.signInWithHeadProfile();
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        idleUntil(() -> headset.transfers.size() == 6 && wrapper.sessionState == 1 && !manager.busy && !manager.personalizing, 20000);
        assertEquals(6, headset.transfers.size());
        assertEquals(1, wrapper.sessionState);
        assertFalse(manager.busy || manager.personalizing);
        assertEquals(Arrays.asList(headset.name + ": Ready"), myDevicesFromTheLauncher());
        return wrapper;
    }

    /** The requests the headset received, as cmd/subcode in hex. */
    private static List<String> asked(StandInHeadset headset) {
        List<String> asked = new ArrayList<>();
        headset.requests.forEach(r -> asked.add(Integer.toHexString(r[0]) + "/" + Integer.toHexString(r[1])));
        return asked;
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

    @Test
    public void headsetNotFoundAtConnectIsOpenedByALaterConnect() throws Exception {
        StandInUsb.reset(headset);
        start.Start.startServices();
        Context app = RuntimeEnvironment.getApplication();
        UsbDevice device = StandInUsb.device(headset.name);
        app.usb.UsbDeviceTransport transport = new app.usb.UsbDeviceTransport(app, Integer.toString(device.getDeviceId()),
                "0x041e:0x3272", headset.name, new android.os.Handler(Looper.getMainLooper()), null, 3);
        // asked to connect while the system does not list the headset: nothing is opened
        transport.connect();
        assertFalse(transport.isConnected());
        // the headset is listed (permission granted): the next connect opens it and its handshake is answered
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        try {
            transport.connect();
            idleUntil(transport::isConnected, 5000);
            assertTrue(transport.isConnected());
        } finally {
            transport.disconnect();
        }
    }

    @Test
    public void bulkMessageWithATailAsksNoZeroLengthPacketBeforeIt() throws Exception {
        start.Start.startServices();
        Context app = RuntimeEnvironment.getApplication();
        app.usb.UsbDeviceTransport transport = new app.usb.UsbDeviceTransport(app, "1", "0x041e:0x3272", headset.name,
                new android.os.Handler(Looper.getMainLooper()), null, 10);
        transport.outEndpoint = new android.hardware.usb.UsbEndpoint(0x02, 2, 64, 0);
        transport.connection = new android.hardware.usb.UsbDeviceConnection(StandInUsb.device(headset.name));
        transport.setZeroLengthPacket(true);
        // 100 bytes in 64-byte packets: one full packet, then the 36-byte tail ends the message
        assertTrue(transport.transfer(new byte[100]));
        assertEquals(Arrays.asList(64, 36), ((StandInUsb.Connection) org.robolectric.shadow.api.Shadow.extract(transport.connection)).bulkPackets);
    }

    /** The launcher plugIn started. */
    static ActivityController<MainActivity> launcher;

    /**
     * The program starts and goes to the background; the headset is plugged in, the app comes back to
     * the front (its started activity starts the USB device's setup) and the system grants the
     * permission asked for. Returns the headset's session once its firmware version is known.
     */
    public static CtDeviceWrapper2 plugIn(StandInHeadset headset) throws Exception {
        StandInUsb.reset(headset);
        Context app = RuntimeEnvironment.getApplication();
        start.Start.startServices();
        ActivityController<MainActivity> main = launcher = Robolectric.buildActivity(MainActivity.class).setup();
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

    /** The app back in front, the user opens the account from its drawer, then my devices from that screen's
     *  drawer, with touches: the rows my devices lists (name: state). */
    static List<String> myDevicesFromTheLauncher() throws Exception {
        MainActivity main = launcher.resume().get();
        NoDetailViewActivity account = fromDrawer(main, main.drawerLayout, main.navigationMenu.findItem(R.id.nav_account_section));
        NoDetailViewActivity devices = fromDrawer(account, account.drawerLayout, account.navigationMenu.findItem(R.id.drawer_my_connection));
        RecyclerView list = ((ManageMyDevicesFragment) devices.getSupportFragmentManager().findFragmentByTag("ManageMyDevicesFragment")).deviceRecycler;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            DeviceViewHolder row = (DeviceViewHolder) list.getChildViewHolder(list.getChildAt(i));
            rows.add(row.nameText.getText() + ": " + row.statusText.getText());
        }
        return rows;
    }

    /** A finger from the screen's left edge pulls the drawer in, frame by frame; a tap on the item opens its screen. */
    private static NoDetailViewActivity fromDrawer(android.app.Activity screen, DrawerLayout drawer, MenuItem item) {
        View window = screen.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        float y = window.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int x = 9; x < window.getWidth() * 3 / 4; x += 8) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            window.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            window.draw(frame);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, window.getWidth() * 3 / 4f, y, 0));
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            window.draw(frame);
        }
        ArrayList<View> views = new ArrayList<>();
        window.findViewsWithText(views, item.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        start.Start.tap(views.get(0));
        NoDetailViewActivity opened = Robolectric.buildActivity(NoDetailViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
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
