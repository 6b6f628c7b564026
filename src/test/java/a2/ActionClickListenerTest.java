package a2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.pelvibex.CommandCode;
import app.pelvibex.DeviceRecord;
import app.pelvibex.DeviceState;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** The packet builder: the frames a request to a headset goes out as. */
public class ActionClickListenerTest {

    private static byte[][] frames(CommandCode command, String id, int maxSize, DeviceRecord record, Object... args) {
        return (byte[][]) ActionClickListener.getInstance4().buildRequest(command, id, maxSize, record, args).target;
    }

    @Test
    public void frameLongerThanThePacketGoesOutInChunksOnly() {
        byte[] whole = frames(CommandCode.SET_ACTIVE_MULTI_MODE_HEAD_PROFILE, "1002", 64, new DeviceRecord(), "MV  ")[0];
        DeviceRecord ready = new DeviceRecord();
        ready.ready = true;
        // packets of 5 bytes: each a 0xDD chunk (3-byte header, 2 bytes of the frame), together the frame once
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] chunk : frames(CommandCode.SET_ACTIVE_MULTI_MODE_HEAD_PROFILE, "1002", 5, ready, "MV  ")) {
            assertEquals((byte) 0xDD, chunk[0]);
            assertTrue(chunk.length <= 5);
            joined.write(chunk, 3, chunk[2] & 0x7F);
        }
        assertArrayEquals(whole, joined.toByteArray());
    }

    @Test
    public void requestWithAnEmptyIdGoesOutBehindTheFourByteHeader() {
        // 0x6A, the command, two id bytes (none given: zeros), then the payload (the serial number's subcode 3)
        assertArrayEquals(new byte[] {0x6A, 0x09, 0, 0, 3}, frames(CommandCode.GET_SERIAL_NUM, "", 64, null)[0]);
    }

    @Test
    public void connectedDeviceGetsThePassthroughWrapOnlyWhenItDeclaredIt() {
        DeviceRecord record = new DeviceRecord();
        record.state = new DeviceState();
        record.state.connected = true;
        // it never declared passthrough: the 4-byte header, as for any device
        assertArrayEquals(new byte[] {0x6A, 0x09, 0, 0, 3}, frames(CommandCode.GET_SERIAL_NUM, "", 64, record)[0]);
        // declared (its 0xAA/0x02 answer): the frame behind the 5-byte passthrough header
        record.passthrough = true;
        assertArrayEquals(new byte[] {(byte) 0xDC, 0, 0, 0, 1, 0x5A, 0x09, 1, 3}, frames(CommandCode.GET_SERIAL_NUM, "", 64, record)[0]);
    }
}
