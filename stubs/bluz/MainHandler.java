// Stands in for the Actions "ibluz" SDK's packet handler (vendor library, not served): receives each packet the transceiver's poll loop reads.
package bluz;

public class MainHandler {
    public void handlePacket(short key, int arg1, byte[] payload, int arg2) {
    }
}
