package sxfi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.CtDeviceWrapper2;
import app.transfer.TransferTask;
import com.fennolor.sxfireadyhostsdk.HeadProfileManager;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;

/** Job 5: a head profile goes to the headset by the 0x98 file transfer: start, slots of chunks, end, result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class HeadProfileTransferTest {
    private final StandInHeadset headset = new StandInHeadset();

    @After
    public void unplug() {
        HeadProfileManager.getInstance().cachedGlobalProfile = null;
        UsbHeadsetTest.unplug(headset);
    }

    @Test
    public void headProfileIsTransferredInSlots() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        byte[] profile = new byte[1000];
        for (int i = 0; i < profile.length; i++) {
            profile[i] = (byte) (i * 7);
        }
        // a signed-in user with a head profile, its file fetched for the headset
        HeadProfileManager.getInstance().cachedGlobalProfile = new SXFIHeadProfileInfo("hp-1", "mine", 1L);
        wrapper.addTransferTask(new TransferTask(2, null, new ArrayList<>(Collections.singletonList(profile))));
        SXFIDeviceManager.getInstance().startSendHeadProfileData(wrapper, null);
        UsbHeadsetTest.idleUntil(() -> !headset.transfers.isEmpty(), 10000);
        assertEquals(1, headset.transfers.size());
        assertArrayEquals(profile, headset.transfers.get(0));
        // 18 slots of 56 bytes, acknowledged 4 at a time: four window shifts, then the last batch and the end
        assertEquals(18, headset.requests.stream().filter(r -> r[0] == 0x98 && r[1] == 4).count());
        assertEquals(1, headset.requests.stream().filter(r -> r[0] == 0x98 && r[1] == 6).count());
        UsbHeadsetTest.idleUntil(wrapper.transferTasks::isEmpty, 2000);
        assertTrue(wrapper.transferTasks.isEmpty());
    }

    @Test
    public void aSilentHeadsetEndsTheTransfer() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        headset.answering = false;
        wrapper.sendHeadProfileToDevice(1, new byte[300], null);
        // the start waits 2 s for its answer, then the transfer ends as timed out (9) and its task is dropped
        UsbHeadsetTest.idleUntil(() -> wrapper.ctDevice.transferState == 9 && wrapper.transferTasks.isEmpty(), 12000);
        assertEquals(9, wrapper.ctDevice.transferState);
        assertTrue(wrapper.transferTasks.isEmpty());
        assertTrue(headset.transfers.isEmpty());
        // a command still waiting for the silent headset times out here, not in the next test
        UsbHeadsetTest.idleUntil(() -> false, 2500);
    }
}
