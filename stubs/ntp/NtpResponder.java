// Stand-in for the network time (NTP) server the app asks (pool.ntp.org): a UDP responder on 127.0.0.1 that answers each 48-byte client request with this machine's clock, read per request, as receive and transmit time.
package ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpResponder {
    /** Seconds from NTP's epoch (1900) to 1970. */
    private static final long EPOCH_1900 = 2208988800L;
    private final DatagramSocket socket;
    /** Milliseconds added to this machine's clock in the answers (0 unless a test's own call sets it). */
    public volatile long offset;

    public NtpResponder() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    public NtpResponder start() {
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buf = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, 48);
                socket.receive(request);
                if (request.getLength() < 48) continue;
                long now = System.currentTimeMillis() + offset;
                // originate: the client's transmit time; leap 0, the client's version, mode 4 (server), stratum 1
                System.arraycopy(buf, 40, buf, 24, 8);
                buf[0] = (byte) ((buf[0] & 0x38) | 4);
                buf[1] = 1;
                for (int at : new int[] {16, 32, 40}) timestamp(buf, at, now);
                socket.send(new DatagramPacket(buf, 48, request.getSocketAddress()));
            } catch (IOException closed) {
                // stopped
            }
        }
    }

    /** Writes the time as an NTP timestamp: seconds since 1900, then the fraction of a second in 1/2^32. */
    private static void timestamp(byte[] buf, int at, long millis) {
        long seconds = millis / 1000 + EPOCH_1900;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buf[at + i] = (byte) (seconds >> (24 - 8 * i));
            buf[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
