package app.pelvibex;

import app.dallevo.ResponseDispatcher;
import app.dallevo.SxfiDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Base of the parsed device responses, and the reader of raw frames from a transport.
 *
 * <p>A frame is 0x5A cmd len payload, or 0x5B cmd lenLo lenHi payload. Transports may carry it
 * in 0xDD fragments (conn&lt;&lt;6|index, last&lt;&lt;7|len, bytes), behind the two-byte 0xDC
 * slave wrap, or with the 0x6A four-byte header. The payload's first byte is the subcode.
 * Parsed responses go to the ResponseDispatcher of the device whose session is
 * {@link a2.ActionClickListener#sharedConfig} (registered by {@link #register}).
 */
public abstract class PacketDispatcher {
    /** The first two bytes of a passthrough (slave) wrapped frame. */
    public static final byte[] header = {(byte) 0xDC, (byte) 0x00};

    public static final ArrayList<ResponseDispatcher> dispatchers = new ArrayList<>();
    public static final ByteArrayOutputStream fragments = new ByteArrayOutputStream();

    public final int commandId;
    public final byte[] payload;
    public final int length;

    public PacketDispatcher(int length) {
        this.commandId = -1;
        this.payload = null;
        this.length = length;
    }

    public PacketDispatcher(int commandId, byte[] payload, int length) {
        if (payload == null || payload.length < length) {
            throw new IllegalArgumentException("payload malformed, command " + commandId + " shorter than " + length);
        }
        this.commandId = commandId;
        this.payload = payload;
        this.length = length;
    }

    public static synchronized void register(ResponseDispatcher dispatcher) {
        if (!dispatchers.contains(dispatcher)) {
            dispatchers.add(dispatcher);
        }
    }

    public static synchronized void unregister(ResponseDispatcher dispatcher) {
        dispatchers.remove(dispatcher);
    }

    /**
     * A command goes through the passthrough wrap when the connected device said it uses passthrough
     * for specific commands and the command is not one of the passthrough queries themselves.
     */
    public static boolean usesPassthrough(CommandCode command, DeviceRecord record) {
        if (command == null || record == null || command.opcode == (byte) 0xaa) {
            return false;
        }
        return record.isConnected() && record.passthrough;
    }

    public static void handleRawFrame(int size, byte[] data) {
        int offset = 0;
        while (offset < size) {
            byte start = data[offset];
            if (start == (byte) 0xDD) {
                if (offset + 3 > size) {
                    return;
                }
                int len = data[offset + 2] & 0x7F;
                boolean last = (data[offset + 2] & 0x80) != 0;
                synchronized (fragments) {
                    fragments.write(data, offset + 3, Math.min(len, size - offset - 3));
                    if (last) {
                        byte[] whole = fragments.toByteArray();
                        fragments.reset();
                        handleRawFrame(whole.length, whole);
                    }
                }
                offset += len + 3;
            } else if (start == (byte) 0xDC) {
                offset += 2;
            } else if (start == (byte) 0x6A) {
                if (offset + 4 > size) {
                    return;
                }
                byte[] body = new byte[size - offset - 4];
                System.arraycopy(data, offset + 4, body, 0, body.length);
                dispatch(data[offset + 1], body);
                return;
            } else if (start == (byte) 0x5A || start == (byte) 0x5B) {
                int sizeBytes = start == (byte) 0x5A ? 1 : 2;
                if (offset + 2 + sizeBytes > size) {
                    return;
                }
                int len = (int) ByteUtils.readUnsigned(offset + 2, data, sizeBytes);
                int begin = offset + 2 + sizeBytes;
                byte[] body = new byte[Math.max(0, Math.min(len, size - begin))];
                System.arraycopy(data, begin, body, 0, body.length);
                dispatch(data[offset + 1], body);
                offset = begin + len;
            } else {
                return;
            }
        }
    }

    public static ResponseDispatcher findDispatcher() {
        DeviceRecord session = a2.ActionClickListener.sharedConfig;
        synchronized (PacketDispatcher.class) {
            for (ResponseDispatcher d : dispatchers) {
                if (d.device.session == session) {
                    return d;
                }
            }
            return dispatchers.isEmpty() ? null : dispatchers.get(dispatchers.size() - 1);
        }
    }

    public static void dispatch(byte cmd, byte[] body) {
        ResponseDispatcher target = findDispatcher();
        // a device whose command link is closed (disconnected) waits for no reply
        if (target == null || body.length == 0 || target.device.commandThread == null) {
            return;
        }
        SxfiDevice device = target.device;
        DeviceRecord session = a2.ActionClickListener.sharedConfig;
        byte sub = body[0];
        switch (cmd & 0xFF) {
            case 0x01:
                device.onProtocolVersion(body.length > 1 ? body[1] & 0xFF : body[0] & 0xFF, session);
                return;
            case 0x03:
                device.onMaxPayloadSize(body.length > 2 ? (int) ByteUtils.readUnsigned(1, body, 2) : body[body.length - 1] & 0xFF, session);
                return;
            case 0xaa: {
                FlagsPacket packet = new FlagsPacket(body.length, body);
                if (sub == 0) {
                    target.onCommandPassthroughSupport(packet.options, session);
                } else if (sub == 2) {
                    session.passthrough = packet.enabled;
                }
                return;
            }
            case 0x72:
                if (sub == 0) {
                    ArrayList<MultiPacketCommand> supported = new ArrayList<>();
                    int mask = body.length > 1 ? body[1] & 0xFF : 0;
                    MultiPacketCommand[] all = MultiPacketCommand.values();
                    for (int i = 0; i < all.length; i++) {
                        if ((mask & (1 << i)) != 0) {
                            supported.add(all[i]);
                        }
                    }
                    target.onMultiPacketCommandControlSupport(supported, session);
                } else if (sub == 1) {
                    target.onMultiPacketCommandEnabledState(body.length > 1 && body[1] == 1, session);
                }
                return;
            case 0x10:
                target.onMalcolmFeatureSupport(true, body.length > 1 ? body[1] & 0xFF : 0, session);
                return;
            case 0x6f:
                if (sub == 0) {
                    ParsedPacket pkt = new ParsedPacket();
                    pkt.command = cmd;
                    pkt.type = sub;
                    pkt.length = body.length > 1 ? body[1] & 0xFF : 0;
                    pkt.first = body.length > 2 ? body[2] & 0xFF : 0;
                    pkt.second = body.length > 3 ? body[3] & 0xFF : 0;
                    pkt.third = body.length > 4 ? body[4] & 0xFF : 0;
                    pkt.fourth = body.length > 5 ? body[5] & 0xFF : 0;
                    target.onSxfiCapabilities(pkt, session);
                } else if (sub == 0x18) {
                    target.onSxfiEnabledState(true, body.length > 1 && body[1] == 1, session);
                } else if (sub == 1) {
                    ArrayList supported = new ArrayList();
                    // each byte a supported 0x6f subcode, listed under its HeadProfileCommand name
                    for (int i = 1; i < body.length; i++) {
                        for (CommandCode code : CommandCode.values()) {
                            if (code.opcode == 0x6f && code.subcode == body[i]) {
                                for (HeadProfileCommand command : HeadProfileCommand.values()) {
                                    if (command.name().equals(code.name())) {
                                        supported.add(command);
                                    }
                                }
                            }
                        }
                    }
                    target.onSxfiSupported(supported, session);
                } else if (sub == 0x09) {
                    // synchronous mode: status, state
                    target.onSynchronousMode(ok(body), body.length > 2 && body[2] == 1, session);
                } else if (sub == 6) {
                    // active headphone: status, then the headphone id as text
                    target.onActiveHpInfo(body.length > 1 && body[1] == 0, body.length > 2 ? text(body, 2) : null, null, session);
                } else if (sub == 0x03) {
                    // multi-mode head profile enable: count, then the enabled formats ("MV  ", "PCG "), four bytes each
                    int count = body.length > 1 ? body[1] : -1;
                    ArrayList modes = new ArrayList();
                    for (int i = 0; i < count && 2 + i * 4 + 4 <= body.length; i++) {
                        modes.add(new String(body, 2 + i * 4, 4, StandardCharsets.US_ASCII));
                    }
                    target.onMultiModeHeadProfileEnable(session, modes, count >= 0 && modes.size() == count);
                } else if (sub == 0x0b) {
                    // supported mode channels: status, then (mode channel as 10 characters, e.g. "MV  0002.0",
                    // supported flag) pairs; the listener reads a map of mode channel to flag
                    ArrayList modes = new ArrayList();
                    java.util.TreeMap channels = new java.util.TreeMap();
                    for (int i = 2; i + 10 < body.length; i += 11) {
                        String mode = new String(body, i, 10, StandardCharsets.US_ASCII);
                        modes.add(mode);
                        channels.put(mode, body[i + 10] == 1);
                    }
                    target.onSupportedHeadProfileModeChannel(ok(body), modes, channels, session);
                } else if (sub == 0x0d) {
                    // active multi-mode channel: status, channel format text
                    target.onActiveMultiModeHeadProfileChannel(session, body.length > 2 ? text(body, 2) : null, ok(body));
                } else if (sub == 0x0f) {
                    // active audio output config: status, output device code
                    target.onActiveAudioOutputConfig(ok(body), body.length > 2
                            ? new app.ui.callbacks.TaggedDelegate(21, OutputDevice.fromValue(body[2])) : null, session);
                } else if (sub == 0x1c) {
                    target.onDefaultHeadProfileExist(ok(body), body.length > 2 && body[2] == 1, session);
                } else if (sub == 0x20) {
                    // earbuds: status, flags (1 left, 2 right, 4 single-earbud personalization)
                    int flags = body.length > 2 ? body[2] : 0;
                    target.onEarbudConnectionInfo(ok(body), (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, session);
                } else if (sub == 0x21) {
                    // head profile metadata: status, flags (1 left, 2 right), active head profile id text
                    int flags = body.length > 2 ? body[2] : 0;
                    target.onHeadProfileMetaData(ok(body), (flags & 1) != 0, (flags & 2) != 0, body.length > 3 ? text(body, 3) : null, null, session);
                } else if (sub == 0x23 || sub == 0x24) {
                    // multi-mode selection or SXFI features: status, then four-character codes ("MV  ", "PCG ");
                    // the result task reads them as text and the flag as success
                    ArrayList values = new ArrayList();
                    for (int i = 2; i + 4 <= body.length; i += 4) {
                        values.add(new String(body, i, 4, StandardCharsets.US_ASCII));
                    }
                    if (sub == 0x23) {
                        target.onMultiModeHeadProfileSelection(session, values, ok(body));
                    } else {
                        target.onSxfiFeatures(session, values, ok(body));
                    }
                } else {
                    acknowledge(device, cmd, body);
                }
                return;
            case 0x71:
                // relay control support: a mask of RelayCommand, bit i for the i-th
                if (sub == 0) {
                    ArrayList supported = new ArrayList();
                    int mask = body.length > 1 ? body[1] & 0xFF : 0;
                    for (int i = 0; i < RelayCommand.values().length && i < 8; i++) {
                        if ((mask & (1 << i)) != 0) {
                            supported.add(RelayCommand.values()[i]);
                        }
                    }
                    target.onRelayDeviceControlSupport(supported, session);
                } else if (sub == 1) {
                    // relayed devices: status, one connected byte each; a slot is its place in the list
                    ArrayList<SlotState> states = new ArrayList<>();
                    for (int i = 2; i < body.length; i++) {
                        states.add(new SlotState(i - 2, body[i] == 1));
                    }
                    target.onRelayConnectedDevices(states, session);
                } else if (sub == 7) {
                    // charging: status, flags (1 the SXFI device needs charging, 2 the phone charges)
                    int flags = body.length > 2 ? body[2] : 0;
                    target.onChargingStatus(ok(body), (flags & 1) != 0, (flags & 2) != 0, session);
                } else {
                    acknowledge(device, cmd, body);
                }
                return;
            case 0x26: {
                // hardware buttons, little-endian after the subcode and a status byte:
                // 5 support: start index(1), count(1), button codes(2 each); 7 set: button(2), press
                // state(2); 8 get: button(2), state mask(4)
                int status = body.length > 1 ? body[1] & 0xFF : 1;
                if (sub == 5) {
                    int count = u(body, 3, 1);
                    app.device.model.TypedWrapper[] buttons = new app.device.model.TypedWrapper[Math.max(0, Math.min(count, (body.length - 4) / 2))];
                    for (int i = 0; i < buttons.length; i++) {
                        buttons[i] = new app.device.model.TypedWrapper(0, ButtonFunction.fromValue(u(body, 4 + i * 2, 2)));
                    }
                    target.onHwButtonSupport(u(body, 2, 1), buttons, session);
                } else if (sub == 7) {
                    target.setHwButton(status == 0, u(body, 2, 2), u(body, 4, 2), session);
                } else if (sub == 8) {
                    target.onHwButton(u(body, 2, 2), u(body, 4, 4) & 0xFFFFFFFFL, session);
                } else {
                    acknowledge(device, cmd, body);
                }
                return;
            }
            case 0x09:
                // 0 general info: device id(2), hardware revision, firmware count, vendor id(2), id table
                if (sub == 0 && body.length >= 8) {
                    target.onGeneralInfo(u(body, 1, 2), body[3] & 0xFF, body[4] & 0xFF, u(body, 5, 2), body[7] & 0xFF, session);
                } else if (sub == 1 && body.length >= 5) {
                    target.onFirmwareVersion(body[1], body[2], body[3], body[4], session);
                } else if (sub == 2) {
                    target.onFirmwareVersionString(text(body), session);
                } else if (sub == 3) {
                    target.onSerialNumber(text(body), session);
                } else if (sub == 4 && body.length > 1) {
                    target.onDeviceClass(body[1], session);
                } else if (sub == 5) {
                    target.onAuthId(text(body), session);
                } else if (sub == 0x0A) {
                    // SXFI certificate: status, certificate bytes
                    target.onSxfiCert(ok(body), java.util.Arrays.copyOfRange(body, Math.min(2, body.length), body.length), session);
                }
                return;
            case 0x0c:
                if (sub == 1) {
                    target.onConnectionMode(body.length > 1 ? body[1] & 0xFF : 0, session);
                } else {
                    acknowledge(device, cmd, body);
                }
                return;
            case 0x2c:
                // speaker output targets: status, one output code each
                if (sub == 1) {
                    ArrayList<Integer> targets = new ArrayList<>();
                    for (int i = 2; i < body.length; i++) {
                        targets.add(body[i] & 0xFF);
                    }
                    target.onSpeakerOutputTarget(session, targets, !ok(body));
                }
                return;
            case 0x60:
                // Bluetooth MAC address: status, six bytes
                if (sub == 2) {
                    StringBuilder mac = new StringBuilder();
                    for (int i = 2; i < body.length && i < 8; i++) {
                        mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", body[i] & 0xFF));
                    }
                    target.onBtMacAddress(session, mac.toString(), ok(body));
                }
                return;
            case 0x76:
                // wireless audio: control support (a mask of WirelessCommand), device type
                if (sub == 0) {
                    ArrayList supported = new ArrayList();
                    int mask = body.length > 1 ? body[1] & 0xFF : 0;
                    for (int i = 0; i < WirelessCommand.values().length && i < 8; i++) {
                        if ((mask & (1 << i)) != 0) {
                            supported.add(WirelessCommand.values()[i]);
                        }
                    }
                    target.onAudioWirelessControlSupport(supported, session);
                } else if (sub == 1) {
                    target.onAudioWirelessDeviceType(u(body, 2, 1), session);
                } else if (sub == 2) {
                    // connection info: status, mode, then per connected device its MAC (6) and name (length, text)
                    java.util.HashMap<String, String> devices = new java.util.HashMap<>();
                    int at = 3;
                    while (at + 7 <= body.length) {
                        StringBuilder mac = new StringBuilder();
                        for (int i = 0; i < 6; i++) {
                            mac.append(i > 0 ? ":" : "").append(String.format("%02X", body[at + i] & 0xFF));
                        }
                        int len = Math.min(body[at + 6] & 0xFF, body.length - at - 7);
                        devices.put(mac.toString(), new String(body, at + 7, len, StandardCharsets.UTF_8));
                        at += 7 + len;
                    }
                    target.onDeviceConnectionInfo(u(body, 2, 1), devices, session);
                }
                return;
            case 0x77:
                // production operations (a byte each), licence version, personal MAC text, licence check
                if (sub == 0) {
                    ArrayList<Integer> operations = new ArrayList<>();
                    for (int i = 2; i < body.length; i++) {
                        operations.add(body[i] & 0xFF);
                    }
                    target.onProductionSupportedOperations(operations, session);
                } else if (sub == 1) {
                    target.onLicenseVersion(u(body, 2, 1), session);
                } else if (sub == 2) {
                    target.onPersonalMacAddress(body.length > 2 ? text(body, 2) : null, session);
                } else if (sub == 3) {
                    target.verifyLicense(ok(body), u(body, 2, 4), session);
                }
                return;
            case 0x98: {
                // Replies of the file transfer, little-endian after subcode and status byte:
                // 2 setup: segment size(2), batch size(1), packet count(2), sent count(2), bytes
                //   held(4), packet size(2) - or, failed, the next byte number(4);
                // 3 send slot: chunk size(2); 4 send complete: file status(1), data length(4),
                // next byte(4), missing offset(4); 5 shift window: file status(1), the slot size of the next
                // batch(4) (what BaseCtDevice.sendDataSlots sends it with);
                // 9 set result: next byte(4).
                CommandCode code = CommandCode.fromCodes((byte) 0x98, sub);
                int status = body.length > 1 ? body[1] & 0xFF : 1;
                boolean ok = status == 0;
                if (sub == 2 && ok) {
                    target.onTransferResponse(true, code, status, session, u(body, 2, 2), u(body, 4, 1),
                            u(body, 5, 2), u(body, 7, 2), u(body, 9, 4), Integer.valueOf(u(body, 13, 2)));
                } else if (sub == 2) {
                    target.onTransferResponse(false, code, status, session, u(body, 2, 4));
                } else if (sub == 3) {
                    target.onTransferResponse(ok, code, status, session, u(body, 2, 2));
                } else if (sub == 4) {
                    target.onTransferResponse(ok, code, status, session, Byte.valueOf(body.length > 2 ? body[2] : 0),
                            u(body, 3, 4), u(body, 7, 4), u(body, 11, 4));
                } else if (sub == 5) {
                    target.onTransferResponse(ok, code, status, session, u(body, 2, 1), u(body, 3, 4));
                } else if (sub == 8) {
                    // transfer types the device takes: status, one type byte each
                    ArrayList<Integer> types = new ArrayList<>();
                    for (int i = 2; i < body.length; i++) {
                        types.add(body[i] & 0xFF);
                    }
                    target.onFileTransferTypeSupport(types, session);
                } else if (sub == 9) {
                    target.onTransferResponse(ok, code, status, session, u(body, 2, 4));
                } else {
                    target.onTransferResponse(ok, code, status, session);
                }
                return;
            }
            default:
                acknowledge(device, cmd, body);
        }
    }

    /**
     * A reply no ResponseDispatcher handler reads (a set command's status byte, 0 for success):
     * it answers the command waiting for it, and the set commands' results go to the same tasks
     * their timeouts post (BaseCtDevice.handleCommandTimeout), here as answered.
     */
    static void acknowledge(SxfiDevice device, byte cmd, byte[] body) {
        CommandCode code = CommandCode.fromCodes(cmd, body[0]);
        if (code == null) {
            code = CommandCode.fromCodes(cmd, (byte) 0xff);
        }
        if (code == null || device.commandThread == null || device.commandThread.pendingCommand == null
                || !device.isCommandResponseMatched(code)) {
            return;
        }
        boolean ok = body.length < 2 || body[1] == 0;
        Runnable task;
        switch (code) {
            case SET_MALCOLM_PARAM:
            case SET_SXFI_PROCESSING_STATE:
                task = new app.dallevo.ConnectionTask(0, device.listeners, ok, false);
                break;
            case EXIT_CONNECTION_MODE:
                task = new app.dallevo.ConnectionTask(1, device.listeners, ok, false);
                break;
            case SET_ACTIVE_MULTI_MODE_HEAD_PROFILE:
                task = new app.dallevo.ConnectionTask(2, device.listeners, ok, false);
                break;
            case SET_SXFI_ENABLED_STATE:
                task = new app.dallevo.NotifyTask(0, device.listeners, ok, body.length > 2 && body[2] == 1, false);
                break;
            case SET_SYNCHRONOUS_MODE:
                task = new app.dallevo.CommandResultTask(device.listeners, ok, false);
                break;
            default:
                task = null;
        }
        if (task != null && device.mainHandler != null) {
            device.mainHandler.post(task);
        }
    }

    /** The status byte after the subcode is 0: the command succeeded. */
    static boolean ok(byte[] body) {
        return body.length > 1 && body[1] == 0;
    }

    /** An unsigned little-endian field of body; 0 when the body is too short. */
    public static int u(byte[] body, int offset, int length) {
        return (int) ByteUtils.readUnsigned(offset, body, length);
    }

    /** The bytes after the subcode as text, without trailing zero bytes. */
    public static String text(byte[] body) {
        return text(body, 1);
    }

    /** The bytes from offset on as text, without trailing zero bytes. */
    public static String text(byte[] body, int offset) {
        int end = body.length;
        while (end > offset && body[end - 1] == 0) {
            end--;
        }
        return new String(body, offset, end - offset, StandardCharsets.UTF_8);
    }
}
