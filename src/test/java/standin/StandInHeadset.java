package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in headset for tests (test helper, not a product): it takes the bytes the app
 * writes to a device transport and answers the packet protocol app.pelvibex frames, from its
 * own state. Frames are 0x5A cmd len payload or 0x5B cmd lenLo lenHi payload; requests may come
 * in 0xDD fragments. It answers the initial setup queries (passthrough, protocol version,
 * payload size, multi-packet, SXFI capabilities and support), device info (firmware, serial,
 * class, auth id, general info, SXFI certificate), its Bluetooth MAC address (0x60/0x02), relay support and its relayed
 * devices' slots (0x71/0x00, 0x01), the supported and active mode channels (0x6f/0x0b, 0x0d), the active headphone, the Malcolm feature query,
 * takes EQ gains (0x12), SXFI on/off (0x6f/0x19), synchronous mode (0x6f/0x09, 0x0a), the enabled multi-mode
 * formats (0x6f/0x03), the multi-mode head profile (0x6f/0x0c), button
 * support, mapping and state (0x26), its connection mode and leaving it (0x0c) and file transfers (0x98:
 * start, slot setup, slots acknowledged a batch at a time, end, shifts, set result), keeping what
 * it was sent. Replies may go out in 0xDD fragments. Reply layouts are those
 * app.pelvibex.PacketDispatcher reads.
 */
public final class StandInHeadset {
    public String name = "SXFI STAND-IN";
    public String serial = "SI000001";
    public String firmwareString = "1.2.30";
    public int firmwareMajor = 1;
    public int firmwareMinor = 2;
    public String authId = "STANDIN0AUTH";
    /** Its Bluetooth MAC address (0x60/0x02). */
    public String btAddress = StandInBle.ADDRESS;
    /** Its SXFI certificate (0x09/0x0a), signed by no issuer this host knows. */
    public byte[] certificate = "STANDIN CERT".getBytes(StandardCharsets.US_ASCII);
    public int deviceClass = 1;
    public int protocolVersion = 1;
    public int maxPayload = 64;
    /** Bit 6 set: Malcolm (EQ) parameters supported. */
    public int malcolmFeatures = 0x40;
    public boolean sxfiEnabled;
    public String headphoneId = "HP-STANDIN";
    /** The 0x6f subcodes its SXFI-supported reply (0x6f/0x01) lists; a test may add 0x09 (synchronous mode). */
    public final List<Integer> sxfiControls = new ArrayList<>(java.util.Arrays.asList(0x18, 0x19, 0x24));
    /** The multi-mode head profile formats it has enabled (0x6f/0x03), four characters each; any makes
     *  its capabilities flag the multi head profile format. */
    public final List<String> modes = new ArrayList<>();
    /** Without modes, the channel layouts its capabilities (0x6f/0x00) list for the single head profile format:
     *  bit 1 2.0, 2 5.1.2, 4 7.1, 8 7.1.2. */
    public int channels;
    /** Its relayed devices' slots (0x71/0x01), connected or not; any makes its relay support (0x71/0x00) list the
     *  connection state. */
    public final List<Boolean> relaySlots = new ArrayList<>();
    /** Requests (cmd << 8 | subcode) whose first one is taken and not answered (a timeout). */
    public final java.util.Set<Integer> unansweredOnce = new java.util.HashSet<>();
    /** Synchronous mode (0x6f/0x09 query, 0x6f/0x0a set). */
    public boolean synchronousMode;
    /** The multi-mode head profile last set (0x6f/0x0c). */
    public String activeMode;
    /** Above 0, replies go out in 0xDD fragments (connection 0) of at most this many bytes. */
    public int fragmentSize;
    /** 1 while the user holds it in its connecting mode (0x0c/0x01 query); leaving it (0x0c/0x00) sets 0. */
    public int connectionMode;
    /** When false, every request is taken and nothing is answered (a timeout). */
    public boolean answering = true;
    /** Which capabilities query (0x6f/0x00), counting from 1, is taken and not answered (a timeout); 0: none. */
    public int unansweredCapabilityQuery;
    private int capabilityQueries;

    /** Requests received, as [cmd, subcode] pairs in order. */
    public final List<int[]> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** EQ gains received, by control id. */
    public final Map<Integer, Float> eqGains = new LinkedHashMap<>();
    /** Button function to press state, from SET_HW_BTN. */
    public final Map<Integer, Integer> buttons = new LinkedHashMap<>();
    /** Data of finished transfers, in order. */
    public final List<byte[]> transfers = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final ByteArrayOutputStream currentTransfer = new ByteArrayOutputStream();
    public int transferLength;

    private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
    /** The start of a frame whose rest comes with the next write. */
    private byte[] unfinished = new byte[0];
    /** Frames the headset sends on its own after a reply (the set result after the last shift). */
    private final List<byte[]> followUps = new ArrayList<>();

    /** Takes what the app wrote; returns the frames the headset answers with. */
    public synchronized List<byte[]> receive(byte[] data) {
        List<byte[]> replies = new ArrayList<>();
        if (unfinished.length > 0) {
            // a frame longer than one write goes on in the next
            data = java.nio.ByteBuffer.allocate(unfinished.length + data.length).put(unfinished).put(data).array();
            unfinished = new byte[0];
        }
        int offset = 0;
        while (offset < data.length) {
            int start = data[offset] & 0xFF;
            if (start == 0xDD) {
                int len = data[offset + 2] & 0x7F;
                boolean last = (data[offset + 2] & 0x80) != 0;
                fragments.write(data, offset + 3, len);
                offset += 3 + len;
                if (last) {
                    byte[] whole = fragments.toByteArray();
                    fragments.reset();
                    replies.addAll(receive(whole));
                }
            } else if (start == 0xDC) {
                offset += 2;
            } else if (start == 0x5A || start == 0x5B) {
                int sizeBytes = start == 0x5A ? 1 : 2;
                int len = data[offset + 2] & 0xFF;
                if (sizeBytes == 2) {
                    len |= (data[offset + 3] & 0xFF) << 8;
                }
                int begin = offset + 2 + sizeBytes;
                if (begin + len > data.length) {
                    unfinished = java.util.Arrays.copyOfRange(data, offset, data.length);
                    break;
                }
                byte[] body = new byte[Math.min(len, data.length - begin)];
                System.arraycopy(data, begin, body, 0, body.length);
                byte[] reply = answer(data[offset + 1] & 0xFF, body);
                if (reply != null && this.answering && (data[offset + 1] & 0xFF) == 0x01) {
                    // the protocol version is the HID link's handshake: its reply goes out whole
                    replies.add(reply);
                } else if (reply != null && this.answering) {
                    replies.addAll(fragmented(reply));
                    for (byte[] followUp : followUps) {
                        replies.addAll(fragmented(followUp));
                    }
                }
                followUps.clear();
                offset = begin + len;
            } else {
                break;
            }
        }
        return replies;
    }

    private byte[] answer(int cmd, byte[] body) {
        int sub = body.length > 0 ? body[0] & 0xFF : 0xFF;
        requests.add(new int[]{cmd, sub});
        if (unansweredOnce.remove(cmd << 8 | sub)) {
            return null;
        }
        switch (cmd) {
            case 0xAA:
                // No passthrough: the app goes on with the protocol version.
                return sub == 0 ? frame(cmd, 0, 0, 0, 0, 0) : frame(cmd, sub, 0);
            case 0x01:
                return frame(cmd, 0xFF, protocolVersion);
            case 0x03:
                return frame(cmd, 0xFF, maxPayload & 0xFF, (maxPayload >> 8) & 0xFF);
            case 0x0C:
                // its connection mode (0x01), or it leaves connection mode
                if (sub != 1) {
                    connectionMode = 0;
                }
                return frame(cmd, sub, sub == 1 ? connectionMode : 0);
            case 0x71:
                if (sub == 1) {
                    // relayed devices: status, then one byte for each slot, 1 connected
                    return frame(cmd, java.util.stream.IntStream.concat(java.util.stream.IntStream.of(1, 0),
                            relaySlots.stream().mapToInt(connected -> connected ? 1 : 0)).toArray());
                }
                // relay control support mask: bit 1 the connection state, with relayed devices
                return frame(cmd, sub, relaySlots.isEmpty() ? 0 : 0x02);
            case 0x72:
                // Only the enable-state query is supported, and multi-packet is off.
                return sub == 0 ? frame(cmd, 0, 0x01) : frame(cmd, sub, 0);
            case 0x10:
                return frame(cmd, 0xFF, malcolmFeatures);
            case 0x12:
                takeGains(body);
                return frame(cmd, 0xFF, 0);
            case 0x6F:
                return sxfi(sub, body);
            case 0x09:
                return info(sub);
            case 0x60: {
                // Bluetooth MAC address: status, six bytes
                String[] parts = btAddress.split(":");
                int[] reply = new int[2 + parts.length];
                reply[0] = sub;
                for (int i = 0; i < parts.length; i++) {
                    reply[2 + i] = Integer.parseInt(parts[i], 16);
                }
                return sub == 2 ? frame(cmd, reply) : frame(cmd, sub, 1);
            }
            case 0x26:
                return button(sub, body);
            case 0x98:
                return transfer(sub, body);
            default:
                return frame(cmd, sub, 1);
        }
    }

    private byte[] sxfi(int sub, byte[] body) {
        switch (sub) {
            case 0x00:
                if (++capabilityQueries == unansweredCapabilityQuery) {
                    return null;
                }
                // capabilities: length, first (0x10 would be HW plus), second, third, fourth
                return frame(0x6F, 0, modes.isEmpty() ? channels : 0x80, 0, 0, 0, 0);
            case 0x03: {
                // enabled multi-mode formats: count, then four bytes each
                byte[] codes = String.join("", modes).getBytes(StandardCharsets.US_ASCII);
                int[] reply = new int[2 + codes.length];
                reply[0] = 3;
                reply[1] = modes.size();
                for (int i = 0; i < codes.length; i++) {
                    reply[2 + i] = codes[i];
                }
                return frame(0x6F, reply);
            }
            case 0x01:
                return frame(0x6F, java.util.stream.IntStream.concat(java.util.stream.IntStream.of(1),
                        sxfiControls.stream().mapToInt(Integer::intValue)).toArray());
            case 0x09:
                return frame(0x6F, 0x09, 0, synchronousMode ? 1 : 0);
            case 0x0A:
                synchronousMode = body.length > 1 && body[1] != 0;
                return frame(0x6F, 0x0A, 0);
            case 0x0B: {
                // of the mode channels asked (count, ten characters each): status, then each with its flag,
                // 1 for those of its formats
                int count = body.length > 1 ? body[1] : 0;
                int[] reply = new int[2 + count * 11];
                reply[0] = 0x0B;
                for (int i = 0; i < count && 2 + i * 10 + 10 <= body.length; i++) {
                    String channel = new String(body, 2 + i * 10, 10, StandardCharsets.US_ASCII);
                    for (int c = 0; c < 10; c++) {
                        reply[2 + i * 11 + c] = channel.charAt(c);
                    }
                    reply[2 + i * 11 + 10] = modes.contains(channel.substring(0, 4)) ? 1 : 0;
                }
                return frame(0x6F, reply);
            }
            case 0x06:
                // active headphone: status, id
                return text(0x6F, 6, "\0" + headphoneId);
            case 0x0C:
                // active multi-mode head profile: its name after the subcode
                activeMode = new String(body, 1, body.length - 1, StandardCharsets.UTF_8).trim();
                return frame(0x6F, 0x0C, 0);
            case 0x18:
                return frame(0x6F, 0x18, sxfiEnabled ? 1 : 0);
            case 0x19:
                sxfiEnabled = body.length > 1 && body[1] != 0;
                return frame(0x6F, 0x19, 0, sxfiEnabled ? 1 : 0);
            default:
                return frame(0x6F, sub, 0);
        }
    }

    private byte[] info(int sub) {
        switch (sub) {
            case 0:
                // device id, hardware revision, firmware count, vendor id 0x041E, id table
                return frame(0x09, 0, 0x72, 0x32, 1, 1, 0x1E, 0x04, 0);
            case 1:
                return frame(0x09, 1, 0, 0, firmwareMajor, firmwareMinor);
            case 2:
                return text(0x09, 2, firmwareString);
            case 3:
                return text(0x09, 3, serial);
            case 4:
                return frame(0x09, 4, deviceClass);
            case 5:
                return text(0x09, 5, authId);
            case 0x0A: {
                // SXFI certificate: status, the certificate's bytes
                int[] reply = new int[2 + certificate.length];
                reply[0] = sub;
                for (int i = 0; i < certificate.length; i++) {
                    reply[2 + i] = certificate[i] & 0xFF;
                }
                return frame(0x09, reply);
            }
            default:
                return frame(0x09, sub, 0);
        }
    }

    /** The headset's buttons, in the order its support reply lists them (start index 0). */
    public static final int[] BUTTON_CODES = {30, 10, 12, 11};

    private byte[] button(int sub, byte[] body) {
        if (sub == 5) {
            // status, start index, count, then each button's code (two bytes, little-endian)
            int[] reply = new int[4 + BUTTON_CODES.length * 2];
            reply[0] = 5;
            reply[3] = BUTTON_CODES.length;
            for (int i = 0; i < BUTTON_CODES.length; i++) {
                reply[4 + i * 2] = BUTTON_CODES[i] & 0xFF;
                reply[5 + i * 2] = BUTTON_CODES[i] >> 8;
            }
            return frame(0x26, reply);
        }
        if (sub == 7 && body.length >= 5) {
            // button code and press state, two bytes each, little-endian
            buttons.put(le(body, 1, 2), le(body, 3, 2));
            return frame(0x26, 7, 0, body[1], body[2], body[3], body[4]);
        }
        if (sub == 8) {
            // status, the button asked for, then the state mask: bit i for the i-th listed button
            int mask = 0;
            for (int i = 0; i < BUTTON_CODES.length; i++) {
                Integer state = buttons.get(BUTTON_CODES[i]);
                if (state != null && state != 0) {
                    mask |= 1 << i;
                }
            }
            return frame(0x26, 8, 0, body.length > 1 ? body[1] : 0, body.length > 2 ? body[2] : 0,
                    mask & 0xFF, (mask >> 8) & 0xFF, (mask >> 16) & 0xFF, (mask >> 24) & 0xFF);
        }
        return frame(0x26, sub, 1, 0);
    }

    /** Slots the app sends before it waits for the headset's send-complete. */
    public static final int BATCH = 4;
    /** The last set-result status sent: 3 (success) once a whole file came in. */
    public int transferResult;

    private byte[] transfer(int sub, byte[] body) {
        int chunk = maxPayload - 8;
        switch (sub) {
            case 2:
                currentTransfer.reset();
                transferLength = body.length >= 5 ? le(body, 1, 4) : 0;
                // setup: status, segment size (slots a batch acknowledges), batch size, packet
                // count, sent count, bytes held, packet size
                int packets = (transferLength + chunk - 1) / chunk;
                return frame(0x98, 2, 0, BATCH, 0, BATCH, packets & 0xFF, (packets >> 8) & 0xFF, 0, 0, 0, 0, 0, 0,
                        maxPayload & 0xFF, (maxPayload >> 8) & 0xFF);
            case 3:
                return frame(0x98, 3, 0, chunk & 0xFF, (chunk >> 8) & 0xFF);
            case 4:
                // op, slot tag, length(1), data; the batch's last slot is answered with a send-complete
                if (body.length >= 3) {
                    int len = body[2] & 0xFF;
                    currentTransfer.write(body, 3, Math.min(len, body.length - 3));
                }
                boolean lastOfFile = currentTransfer.size() >= transferLength;
                return body.length > 1 && body[1] == BATCH - 1 && !lastOfFile ? sendComplete(chunk) : null;
            case 6:
                // the end command follows the file's last slot
                return sendComplete(chunk);
            case 5: {
                // shift window: status, file status, the slot size of the next batch; with the
                // whole file in, the set result (3: success) follows
                int n = currentTransfer.size();
                byte[] shift = frame(0x98, 5, 0, 0, chunk & 0xFF, (chunk >> 8) & 0xFF, 0, 0);
                if (n < transferLength) {
                    return shift;
                }
                transfers.add(currentTransfer.toByteArray());
                currentTransfer.reset();
                transferResult = 3;
                followUps.add(frame(0x98, 9, transferResult, n & 0xFF, (n >> 8) & 0xFF, (n >> 16) & 0xFF, (n >> 24) & 0xFF));
                return shift;
            }
            default:
                return frame(0x98, sub, 0);
        }
    }

    /** Send complete: status, file status, bytes a slot holds, next byte, missing offset. */
    private byte[] sendComplete(int chunk) {
        int n = currentTransfer.size();
        return frame(0x98, 4, 0, 0, chunk & 0xFF, (chunk >> 8) & 0xFF, 0, 0,
                n & 0xFF, (n >> 8) & 0xFF, (n >> 16) & 0xFF, (n >> 24) & 0xFF, 0, 0, 0, 0);
    }

    private void takeGains(byte[] body) {
        if (body.length < 1) {
            return;
        }
        int count = body[0] & 0xFF;
        for (int i = 0; i < count && 1 + i * 6 + 6 <= body.length; i++) {
            int at = 1 + i * 6;
            int id = ((body[at] & 0xFF) << 8) | (body[at + 1] & 0xFF);
            float value = ByteBuffer.wrap(body, at + 2, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            eqGains.put(id, value);
        }
    }

    private static int le(byte[] b, int offset, int length) {
        int v = 0;
        for (int i = length - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xFF);
        }
        return v;
    }

    private static byte[] text(int cmd, int sub, String value) {
        byte[] t = value.getBytes(StandardCharsets.UTF_8);
        int[] body = new int[t.length + 1];
        body[0] = sub;
        for (int i = 0; i < t.length; i++) {
            body[i + 1] = t[i] & 0xFF;
        }
        return frame(cmd, body);
    }

    /** A frame as the headset sends it: whole, or in 0xDD fragments of fragmentSize bytes when that is set
     *  (of a payload's size when the frame is longer than one). */
    private List<byte[]> fragmented(byte[] frame) {
        List<byte[]> out = new ArrayList<>();
        if (fragmentSize <= 0 && frame.length <= maxPayload) {
            out.add(frame);
            return out;
        }
        int size = fragmentSize > 0 ? fragmentSize : maxPayload - 3;
        for (int at = 0, index = 0; at < frame.length; at += size, index++) {
            int len = Math.min(size, frame.length - at);
            byte[] f = new byte[3 + len];
            f[0] = (byte) 0xDD;
            f[1] = (byte) (index & 0x3F);
            f[2] = (byte) (len | (at + len >= frame.length ? 0x80 : 0));
            System.arraycopy(frame, at, f, 3, len);
            out.add(f);
        }
        return out;
    }

    /** A reply frame: 0x5A cmd len body, or 0x5B with a two-byte length past 255 bytes. */
    public static byte[] frame(int cmd, int... body) {
        boolean extended = body.length > 255;
        int header = extended ? 4 : 3;
        byte[] f = new byte[header + body.length];
        f[0] = (byte) (extended ? 0x5B : 0x5A);
        f[1] = (byte) cmd;
        f[2] = (byte) (body.length & 0xFF);
        if (extended) {
            f[3] = (byte) ((body.length >> 8) & 0xFF);
        }
        for (int i = 0; i < body.length; i++) {
            f[header + i] = (byte) body[i];
        }
        return f;
    }
}
