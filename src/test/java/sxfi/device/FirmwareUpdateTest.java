package sxfi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import app.device.CtDeviceWrapper2;
import app.login.FirmwareVersionListFragment;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.google.gson.JsonObject;
import firmware.FwUpdateDialogHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;
import start.SignedIn;
import start.Start;

/**
 * Job 6: a signed-in user's USB headset has newer firmware at the cloud; from its firmware version
 * list the user picks it, the update dialog's button downloads it through the SDK, and the file goes
 * to the headset (type 1 transfer) batch by batch with its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class FirmwareUpdateTest {
    private final StandInHeadset headset = new StandInHeadset();
    private cloud.CloudGateway cloud;

    @After
    public void unplug() {
        UsbHeadsetTest.unplug(headset);
        if (cloud != null) cloud.stop();
        SXFIDeviceDataMgr.getInstance().context = null;
        SXFIFirmwareMgr.getInstance().context = null;
        FwUpdateDialogHelper.instance = null;
    }

    /** The screen NoDetailViewActivity hosts for a fragment type, as the app's intents open it. */
    public static FragmentActivity open(String type, String uniqueId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoDetailViewActivity.class)
                .putExtra("NoDetailViewActivity.FRAGMENT_TYPE", type).putExtra("DeviceSettingsFragment_DeviceUniqueID", uniqueId);
        return Robolectric.buildActivity(NoDetailViewActivity.class, intent).setup().get();
    }

    /**
     * The cloud offers the firmware versions for the headset's product, and the state a login leaves:
     * the user's token at the cloud, the user and the SDK's cloud clients in the app; the phone is online.
     */
    public static cloud.CloudGateway signedInWithFirmware(StandInHeadset headset, int... verCodes) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        cloud.CloudGateway cloud = new cloud.CloudGateway().start();
        for (int verCode : verCodes) {
            JsonObject fw = new JsonObject();
            fw.addProperty("id", "fw-" + verCode);
            fw.addProperty("productId", Integer.toHexString(StandInUsb.device(headset.name).getProductId()).toUpperCase());
            fw.addProperty("verCode", verCode);
            fw.addProperty("updatedAt", 1L);
            cloud.firmwares.add(fw);
        }
        cloud.tokens.put("token-1", cloud.addUser("listener@example.com", "secret1"));
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1", cloud.baseUrl()));
        SignedIn.online(app);
        SXFIDeviceDataMgr.getInstance().context = app;
        SXFIFirmwareMgr.getInstance().context = app;
        Start.internetUp(app);
        return cloud;
    }

    @Test
    public void updateFromTheVersionListIsTransferred() throws Exception {
        byte[] firmware = new byte[500];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 13);
        }
        // the cloud offers 1.3.0 for the headset's product (it runs 1.2.30); a user is signed in there
        // and the phone is online
        cloud = signedInWithFirmware(headset, 1030000);
        cloud.firmwareFiles.put("fw-1030000", firmware);
        // and its global head profile (a user without their own gets it; its data is not there)
        JsonObject global = new JsonObject();
        global.addProperty("index", "0");
        global.addProperty("id", "hp-global");
        global.addProperty("updatedAt", 1L);
        cloud.globalHeadProfileClusters.add(global);

        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.firmwareInfoLoaded && wrapper.activeEvent == 0, 20000);
        // the headset's settings screen (as its row in my devices opens it), then its firmware version
        // list; the user picks 1.3.0 and confirms the update dialog
        open("DeviceSettingsFragment_USB", wrapper.address);
        FirmwareVersionListFragment list = (FirmwareVersionListFragment) open("FirmwareVersionListFragment", null)
                .getSupportFragmentManager().findFragmentByTag("FirmwareVersionListFragment");
        list.firmwareList.measure(0, 0);
        list.firmwareList.layout(0, 0, 1000, 2000);
        list.firmwareList.findViewHolderForAdapterPosition(0).itemView.performClick();
        FwUpdateDialogHelper.instance.dialog.findViewById(2131296649).performClick();

        UsbHeadsetTest.idleUntil(() -> !headset.transfers.isEmpty() && wrapper.transferTasks.isEmpty(), 10000);
        assertArrayEquals(firmware, headset.transfers.get(0));
        assertTrue(wrapper.transferTasks.isEmpty());
        // progress: the window was shifted after each acknowledged batch of 4 slots (9 slots in all)
        assertEquals(3, headset.requests.stream().filter(r -> r[0] == 0x98 && r[1] == 5).count());
        assertEquals(3, headset.transferResult);
    }
}
