package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.pelvibex.BandGainCommand;
import app.pelvibex.ButtonBindingCommand;
import app.pelvibex.ButtonFunction;
import app.pelvibex.GraphicEqControl;
import app.pelvibex.GraphicEqSetting;
import app.pelvibex.InfoQuery;
import app.pelvibex.PressState;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/**
 * The stand-in headset against the app's own request frames (app.pelvibex): framing, the 0xDD
 * fragment reassembly, EQ and button mapping.
 */
public class StandInHeadsetTest {

    @Test
    public void serialQueryIsAnsweredInAPlainFrame() {
        StandInHeadset headset = new StandInHeadset();
        List<byte[]> replies = headset.receive(new InfoQuery(3, 1).toBytes());
        assertEquals(1, replies.size());
        byte[] reply = replies.get(0);
        assertEquals(0x5A, reply[0] & 0xFF);
        assertEquals(0x09, reply[1] & 0xFF);
        assertEquals(reply.length - 3, reply[2] & 0xFF);
        assertEquals(3, reply[3]);
        assertEquals(headset.serial, new String(reply, 4, reply.length - 4, StandardCharsets.UTF_8));
    }

    @Test
    public void fragmentsAreJoinedBeforeAnswering() {
        StandInHeadset headset = new StandInHeadset();
        byte[] frame = new InfoQuery(2, 1).toBytes();
        // two 0xDD fragments: index 0, then index 1 marked last
        byte[] first = {(byte) 0xDD, 0, 2, frame[0], frame[1]};
        byte[] second = new byte[3 + frame.length - 2];
        second[0] = (byte) 0xDD;
        second[1] = 1;
        second[2] = (byte) (0x80 | (frame.length - 2));
        System.arraycopy(frame, 2, second, 3, frame.length - 2);
        assertTrue(headset.receive(first).isEmpty());
        List<byte[]> replies = headset.receive(second);
        assertEquals(1, replies.size());
        assertEquals(2, replies.get(0)[3]);
    }

    @Test
    public void eqGainsAreTakenFromTheBandGainCommand() {
        StandInHeadset headset = new StandInHeadset();
        GraphicEqSetting[] bands = {
                new GraphicEqSetting(GraphicEqControl.GRAPHIC_EQ_ENABLE, 1.0f),
                new GraphicEqSetting(GraphicEqControl.GRAPHIC_EQ_BAND_0_GAIN, 3.5f),
        };
        headset.receive(new BandGainCommand(bands, 2).toBytes());
        assertEquals(2, headset.eqGains.size());
        assertEquals(3.5f, headset.eqGains.get(GraphicEqControl.GRAPHIC_EQ_BAND_0_GAIN.code), 1e-6f);
    }

    @Test
    public void buttonMappingIsKept() {
        StandInHeadset headset = new StandInHeadset();
        ButtonFunction function = ButtonFunction.values()[0];
        headset.receive(new ButtonBindingCommand(function, PressState.ON_OR_PRESSED).toBytes());
        assertEquals(Integer.valueOf(PressState.ON_OR_PRESSED.code), headset.buttons.get(function.code));
    }

    @Test
    public void silentHeadsetAnswersNothing() {
        StandInHeadset headset = new StandInHeadset();
        headset.answering = false;
        assertTrue(headset.receive(new InfoQuery(3, 1).toBytes()).isEmpty());
        assertArrayEquals(new int[]{0x09, 3}, headset.requests.get(0));
    }
}
