package sxfi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.CtDeviceWrapper2;
import app.device.FwDownloadHandler;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;

/**
 * Job 6: the firmware the SDK downloaded goes to the headset (type 1 transfer), batch by batch with
 * progress, and the transfer's result comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class FirmwareUpdateTest {
    private final StandInHeadset headset = new StandInHeadset();

    @After
    public void unplug() {
        UsbHeadsetTest.unplug(headset);
    }

    @Test
    public void downloadedFirmwareIsTransferred() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        byte[] firmware = new byte[500];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 13);
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), firmware);
        // the firmware update event's step: the SDK's download completes with the file's path
        wrapper.nextFwAction = 1;
        new FwDownloadHandler(wrapper).onFWDataDownloadComplete(100, file.getPath(), null);
        UsbHeadsetTest.idleUntil(() -> !headset.transfers.isEmpty() && wrapper.transferTasks.isEmpty(), 10000);
        assertArrayEquals(firmware, headset.transfers.get(0));
        assertTrue(wrapper.transferTasks.isEmpty());
        // progress: the window was shifted after each acknowledged batch of 4 slots (9 slots in all)
        assertEquals(3, headset.requests.stream().filter(r -> r[0] == 0x98 && r[1] == 5).count());
        assertEquals(3, headset.transferResult);
    }
}
