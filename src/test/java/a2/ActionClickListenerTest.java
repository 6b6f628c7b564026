package a2;

import static org.junit.Assert.assertArrayEquals;

import app.pelvibex.CommandCode;
import app.pelvibex.DeviceRecord;
import org.junit.Test;

/** The packet builder: the frames a request to a headset goes out as. */
public class ActionClickListenerTest {

    private static byte[][] frames(CommandCode command, String id, int maxSize, DeviceRecord record, Object... args) {
        return (byte[][]) ActionClickListener.getInstance4().buildRequest(command, id, maxSize, record, args).target;
    }

    @Test
    public void requestWithAnEmptyIdGoesOutBehindTheFourByteHeader() {
        // 0x6A, the command, two id bytes (none given: zeros), then the payload (the serial number's subcode 3)
        assertArrayEquals(new byte[] {0x6A, 0x09, 0, 0, 3}, frames(CommandCode.GET_SERIAL_NUM, "", 64, null)[0]);
    }
}
