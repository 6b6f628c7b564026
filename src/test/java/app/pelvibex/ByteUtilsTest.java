package app.pelvibex;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The byte helpers the packet reader and builder use. */
public class ByteUtilsTest {

    @Test
    public void stringAskedLongerThanTheBytesLeftIsReadToTheirEnd() {
        byte[] data = "xxSI000001".getBytes(StandardCharsets.US_ASCII);
        assertEquals("SI000001", ByteUtils.readString(2, data, 16));
    }
}
