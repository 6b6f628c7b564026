/*
 * Parses the payloads of device responses into typed objects. The base class stores a command ID
 * and a minimum payload size, and its three-argument constructor rejects a short payload before a
 * nested subclass reads any byte. Each subclass then decodes its own fixed byte layout with the
 * little-endian helpers at the end or with ByteParser. Many subclasses choose a layout from the
 * first payload byte, and two static fromPayload methods pick the subclass from that byte. Some
 * parsing shares state across instances: the sensor-fusion version set by one response decides how
 * a later one is read, and mode-channel parsing consumes lists from SuperXFiControlRequest in
 * order.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import android.util.SparseArray;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.LibraryConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import bytes.ByteParser;
import codec.ByteTransform;
import protocol.CtPacket;
import protocol.ExtendedPlaybackDeviceSlave;
import protocol.request.HardwareStateRequest;
import protocol.request.PairRequest;
import protocol.request.SuperXFiControlRequest;

/**
 * Base of every response type. It holds the command ID and the minimum payload length. The
 * subclasses below fill their public fields in their own constructors, so a response is fully
 * parsed once it has been constructed.
 */
public class CtResponse
{
    public static final String TAG = "CtResponse";

    public static final boolean DBG = LibraryConfig.COMMON;

    /**
     * Command byte. The constructor rejects anything above 0xFF.
     */
    public final int commandID;

    /**
     * Minimum payload length in bytes, checked by validatePayload. A value of -1 lets any length
     * through, so the subclasses that pass -1 check lengths themselves or rely on array bounds.
     */
    public final int payloadSize;




    /**
     * Two-byte payload holding an index and a value. The pair is handed to PairRequest.validate
     * together, after both bytes are read.
     */
    public static class PairResponse extends CtResponse
    {

        public final int pairValue;

        public PairResponse(byte[] payload)
        {
            super(0x01, 2, payload);

            // toInt(byte) masks to 0..255, so a byte of 0xFF gives 255 rather than -1 before
            // validation.
            int pairIndex = toInt(payload[0x0]);

            pairValue = toInt(payload[0x1]);

            PairRequest.validate(pairIndex, pairValue);
        }
    }

    /**
     * One unsigned byte, read after the base has checked that at least one byte exists.
     */
    public static class SingleByteResponse extends CtResponse
    {

        public final int byteValue;

        public SingleByteResponse(byte[] payload)
        {
            super(0x04, 1, payload);

            byteValue = toInt(payload[0x0]);
        }
    }

    public static class ShortResponse extends CtResponse
    {
        public final int shortValue;

        public ShortResponse(byte[] payload)
        {
            super(0x03, 2, payload);

            // Little-endian: payload[0] is the low byte, so bytes 0x34, 0x12 give 0x1234, which is
            // 4660.
            shortValue = toInt(payload[0x0], payload[0x1]);
        }
    }

    public static class ArrayValueResponse extends CtResponse
    {
        public final int count;
        public final int mode;
        public final int[] values;

        /**
         * Layout: byte 1 is the count, byte 2 is the mode, then count two-byte values from offset
         * 3. Byte 0 is never read here, and payloadMaxSize is only the minimum length the base
         * enforces.
         */
        public ArrayValueResponse(byte[] payload, int payloadMaxSize)
        {
            super(0x26, payloadMaxSize, payload);

            // count and mode keep Java's signed byte value, so 0x80 and above become negative. A
            // negative count gives a negative length, which requireRange rejects.
            count = payload[0x1];
            mode = payload[0x2];

            // Makes sure every value is present: a count of 3 needs bytes 3 through 8, so the
            // payload must be at least 9 bytes long.
            requireRange(payload, 3, count * 2);

            values = new int[count];

            // i indexes values while j walks the payload two bytes at a time, so value i comes
            // from offsets 3 + 2i and 4 + 2i.
            for (int i = 0, j = 3; i < count; ++i, j += 2)
            {
                values[i] = ByteParser.readInt(payload, j, 2);
            }
        }
    }

    public static class PairValueResponse extends CtResponse
    {
        public final int firstValue;
        public final int secondValue;

        /**
         * Two two-byte values at offsets 1 and 3; byte 0 is skipped. payloadMaxSize must be at
         * least 5 for the base check to cover both reads.
         */
        public PairValueResponse(byte[] payload, int payloadMaxSize)
        {
            super(0x26, payloadMaxSize, payload);

            firstValue = ByteParser.readInt(payload, 0x1, 2);
            secondValue = ByteParser.readInt(payload, 0x3, 2);
        }
    }

    public static class CapabilityResponse extends CtResponse
    {
        public final boolean flagA;
        public final boolean flagB;
        public final boolean flagC;
        public final boolean flagD;
        public final boolean flagE;

        public CapabilityResponse(byte[] payload)
        {
            // Four bytes are required, but only the low five bits of byte 0 are decoded.
            super(0x05, 4, payload);

            // Each flag tests one bit of byte 0. For example, 0x13 sets flagA, flagB and flagE and
            // clears flagC and flagD.
            flagA = (payload[0] & 0x01) == 0x01;
            flagB = (payload[0] & 0x02) == 0x02;
            flagC = (payload[0] & 0x04) == 0x04;
            flagD = (payload[0] & 0x08) == 0x08;
            flagE = (payload[0] & 0x10) == 0x10;
        }
    }

    public static class ControlResponse extends CtResponse
    {
        public final int controlValue;

        public ControlResponse(byte[] payload)
        {
            super(0x06, 1, payload);

            controlValue = toInt(payload[0]);

            // Only 0 and 1 are accepted. Any other value throws after the base length check has
            // passed.
            if(controlValue != 0x01 && controlValue != 0x00)
            {
                throw new IllegalArgumentException("invalid argument, unhandled control: " + controlValue);
            }
        }
    }

    /**
     * Base for command 0x98 responses whose first payload byte selects the layout. The concrete
     * subclasses pass that byte in as operationCode.
     */
    public static class OperationResponse extends CtResponse
    {
        public final int operationCode;

        protected OperationResponse(int operationCode, int payloadSize, byte[] payload)
        {
            super(0x98, payloadSize, payload);

            this.operationCode = operationCode;
        }

        /**
         * Chooses the subclass from the unsigned first byte: 2, 3, 5, 6 and 7 give
         * CaptureStatusResponse, 4 gives ExtendedStatusResponse, and any other code throws
         * IllegalArgumentException.
         */
        public static OperationResponse fromPayload(byte[] payload)
        {
            // The mask keeps a code such as 0x84 at 132 rather than -124, so high codes land in
            // the default branch as positive numbers.
            int operationCode = payload[0x0] & 0x00FF;

            switch (operationCode)
            {
                case 0x02:
                case 0x03:
                case 0x05:
                case 0x06:
                case 0x07:
                    return new CaptureStatusResponse(payload);

                case 0x04:
                    return new ExtendedStatusResponse(payload);

                default:
                    throw new IllegalArgumentException("invalid argument, unhandled operation: " + operationCode);
            }
        }
    }

    public static class CaptureStatusResponse extends OperationResponse
    {
        public final byte flagByte;
        public final int countValue;

        public CaptureStatusResponse(byte[] payload)
        {
            // The operation code is byte 0. The base then requires at least 10 bytes.
            super(payload[0x0] & 0x00FF, 10, payload);

            int val1 = ByteParser.readInt(payload, 0x1, 4);
            int val2 = ByteParser.readInt(payload, 0x5, 4);
            byte raw1 = payload[0x9];
            // Keeps only the low five bits of byte 9, so 0xE5 becomes 0x05.
            flagByte = (byte) (payload[0x9] & 0x1F);
            // The count sits at bytes 10 and 11, past the 10 bytes the base guarantees. An 11-byte
            // payload therefore throws here instead of being read out of bounds.
            requireRange(payload, 10, 2);
            countValue = ByteParser.readInt(payload, 10, 2);
        }
    }

    public static class ExtendedStatusResponse extends OperationResponse
    {
        /**
         * Byte 1 of the payload, stored unchanged.
         */
        public final byte subcommandByte;
        public final int inverseValue;
        public final int secondValue;

        public ExtendedStatusResponse(byte[] payload)
        {
            super(payload[0x0] & 0x00FF, 10, payload);

            subcommandByte = payload[0x1];

            // The 4-byte value at offset 2 is stored bitwise-inverted, so ~x equals -x - 1: a read
            // value of 5 is stored as -6, and 0 as -1.
            inverseValue = ~ByteParser.readInt(payload, 0x2, 4);
            secondValue = ByteParser.readInt(payload, 0x6, 4);
        }
    }

    public static class TransferTypeResponse extends CtResponse
    {
        public final CtDeviceConstant.DataTransferTypeIDEnum transferType;
        public final int sizeValue;

        public TransferTypeResponse(byte[] payload)
        {
            // Requires 7 bytes, but the range check further down requires 11 before the
            // constructor completes.
            super(0x98, 7, payload);

            int operationCode = payload[0x0];

            // Byte 1 becomes the transfer type through DataTransferTypeIDEnum.find.
            transferType = CtDeviceConstant.DataTransferTypeIDEnum.find(payload[0x1]);
            // Masked so that a size byte of 0xC8 reads as 200, not -56.
            sizeValue = (payload[0x2] & 0x00FF);
            int startTime = ByteParser.readInt(payload, 0x3, 4);
            requireRange(payload, 0x7, 4);
            int endTime = ByteParser.readInt(payload, 0x7, 4);
        }
    }

    public static class DualValueResponse extends CtResponse
    {
        public final int firstByte;
        public final int secondByte;

        public DualValueResponse(byte[] payload)
        {
            // The two-argument super call does no length check on payload.
            super(0x98, 2);

            // Both fields keep the signed byte value, so 0xFF is stored as -1.
            firstByte = payload[0x0];
            secondByte = payload[0x1];
        }
    }

    public static class TransferAckResponse extends CtResponse
    {
        public TransferAckResponse(byte[] payload)
        {
            super(0x98, 5);

            int operationCode = payload[0x0];

            int value = ByteParser.readInt(payload, 0x1, 4);
        }
    }

    public static class ReadBlockResponse extends CtResponse
    {
        public final int copiedLength;

        /**
         * Copies one data block from a packet into the caller's buffer at bufOffset. The packet
         * header is 3 bytes, or 4 when the packet is extended, because the length field then takes
         * two bytes.
         */
        public ReadBlockResponse(CtPacket packet, byte[] buffer, int bufOffset)
        {
            super(0x98, packet.isExtended() ? 4 : 3);

            byte[] packetData = packet.data;

            byte sector1 = packetData[0x00];
            byte sector2 = packetData[0x01];

            // The data starts right after the header, so the offset must match the header size
            // chosen for the length field below.
            int dataOffset = packet.isExtended() ? 4 : 3;

            // extended packets carry a 2-byte length, others a single byte
            copiedLength = packet.isExtended() ? ByteParser.readInt(packetData, 0x2, 2) : packetData[0x2];

            // Clamps the copy to the space left in the buffer. With a 100-byte buffer, bufOffset
            // 90 and an announced length of 20, only 10 bytes are copied. copiedLength still
            // reports 20.
            int copyLength = copiedLength + bufOffset > buffer.length ? buffer.length - bufOffset : copiedLength;

            // The packet itself must hold copyLength bytes after the header, or requireRange
            // throws before any byte is copied.
            requireRange(packetData, dataOffset, copyLength);

            System.arraycopy(packetData, dataOffset,
                    buffer, bufOffset, copyLength);
        }
    }

    public static class DeviceInfoResponse extends CtResponse
    {
        public final int valueA;

        public final byte flagByte;

        public DeviceInfoResponse(byte[] payload)
        {
            // No payload length check is made. The reads below need at least 15 bytes (offsets up
            // to 0xe), or array indexing throws.
            super(0x98, 0xF);

            int operationCode = payload[0x0];

            // valueA comes from bytes 1 through 4, and flagByte is byte 13.
            valueA = ByteParser.readInt(payload, 0x1, 4);

            int valueB = ByteParser.readInt(payload, 0x5, 4);
            int valueC = ByteParser.readInt(payload, 0x9, 4);

            flagByte = payload[0xd];

            byte valueD = payload[0xe];
        }
    }

    public static class TimestampResponse extends CtResponse
    {
        public final long startTime;
        public final long endTime;

        public TimestampResponse(byte[] payload)
        {
            // Byte 0 is an operation byte. Two 6-byte little-endian values follow at offsets 1 and
            // 7, so 13 bytes are required.
            super(0x9E, 13, payload);

            int operationCode = payload[0x0];

            // The two high bytes are forced to zero, so each value lies in 0..2^48-1. For example,
            // 01 00 00 00 00 00 gives 1.
            startTime = toLong(payload[0x1], payload[0x2], payload[0x3], payload[0x4], payload[0x5], payload[0x6], (byte)0, (byte)0);
            endTime = toLong(payload[0x7], payload[0x8], payload[0x9], payload[0xa], payload[0xb], payload[0xc], (byte)0, (byte)0);
        }
    }

    public static class CounterValueResponse extends CtResponse
    {
        public final int value;

        public CounterValueResponse(byte[] payload)
        {
            super(0x10, 4, payload);

            // Little-endian 32-bit value. A top byte of 0x80 or higher makes it negative, for
            // example 00 00 00 80 gives Integer.MIN_VALUE.
            value = toInt(payload[0x0], payload[0x1], payload[0x2], payload[0x3]);
        }
    }

    public static class VersionResponse extends CtResponse
    {
        public final int version;

        public VersionResponse(byte[] payload)
        {
            // A size of -1 disables the base length check. The two-byte little-endian read then
            // needs at least 2 bytes, or array indexing throws.
            super(0x65, -1, payload);

            version = toInt(payload[0x0], payload[0x1]);
        }
    }

    public static class HardwareStateResponse extends CtResponse
    {
        public final int stateValue;

        public HardwareStateResponse(byte[] payload)
        {
            // The base requires 2 bytes, but the range check below raises that to 5: one validated
            // state byte plus a 4-byte value.
            super(0x26, 2, payload);

            // Byte 0 is validated by HardwareStateRequest before any other byte is read.
            HardwareStateRequest.validate(toInt(payload[0x0]));

            requireRange(payload, 0x1, 4);
            // Little-endian 4-byte value from offsets 1 through 4.
            stateValue = toInt(payload[0x1], payload[0x2], payload[0x3], payload[0x4]);
        }
    }

    public static class ButtonListResponse extends CtResponse
    {
        public final int extraByte;
        public final CtDevice.HardwareButtonIDFlag[] buttons;


        /**
         * Layout: bytes 0 and 1 are read but not stored, byte 2 is the button count, byte 3 is
         * extraByte, then two-byte button flags start at offset 4.
         */
        public ButtonListResponse(byte[] payload, int payloadMaxSize)
        {
            super(0x26, payloadMaxSize, payload);

            byte valueA = payload[0];
            byte valueB = payload[1];
            byte count = payload[2];

            extraByte = payload[3];

            // Number of two-byte entries that fit after the 4-byte header within payloadMaxSize: a
            // size of 12 allows 4 entries.
            int arraySize = (payloadMaxSize - 4) / 2;

            // Counts of 0x80 or higher are negative as signed bytes and are rejected here, before
            // the array is sized.
            if (count < 0)
            {
                throw new IllegalArgumentException("payload malformed, invalid count: " + count);
            }

            // The array has count slots, but the loop fills at most arraySize of them. With count
            // 6 and payloadMaxSize 12, slots 4 and 5 stay null.
            buttons = new CtDevice.HardwareButtonIDFlag[count];

            for (int i = 0; i < arraySize && i < count; ++i)
            {
                // Entry i occupies offsets 4 + 2i and 5 + 2i.
                int buttonIndex = i * 2 + 4;

                int flagVal = ByteParser.readInt(payload, buttonIndex, 2);

                CtDevice.HardwareButtonIDFlag buttonObj = new CtDevice.HardwareButtonIDFlag(flagVal);

                buttons[i] = buttonObj;
            }


        }
    }

    public static class LongValueResponse extends CtResponse
    {
        public final long value;

        public LongValueResponse(byte[] payload, int maxPayloadSize)
        {
            super(0x26, maxPayloadSize, payload);

            // An 8-byte value read from offset 1. payloadMaxSize must be at least 9 for the base
            // check to cover the read.
            value = ByteParser.readLong(payload, 1, 8);
        }
    }

    public static class ExtendedLongResponse extends CtResponse
    {
        public final int typeId;
        public final long longValue;

        public ExtendedLongResponse(byte[] payload, int maxPayloadSize)
        {
            super(0x26, maxPayloadSize, payload);

            typeId = ByteParser.readInt(payload, 1, 2);

            // typeId 0xffff selects an 8-byte value at offset 3 (an 11-byte payload). Any other
            // typeId selects a 2-byte value there (5 bytes).
            longValue = typeId == 0xffff ? ByteParser.readLong(payload, 3, 8) : ByteParser.readLong(payload, 3, 2);
        }
    }

    public static class ProductNameResponse extends StringValueResponse
    {
        /**
         * Uses StringValueResponse parsing unchanged. This and the following small subclasses
         * differ only in their type.
         */
        public ProductNameResponse(byte[] payload)
        {
            super(payload);
        }
    }

    /**
     * Uses IntValueResponse parsing unchanged, as do the counter and number variants below.
     */
    public static class RevisionResponse extends IntValueResponse
    {
        public RevisionResponse(byte[] payload)
        {
            super(payload);
        }
    }

    public static class CounterResponse extends IntValueResponse
    {
        public CounterResponse(byte[] payload)
        {
            super(payload);
        }
    }

    public static class NumberResponse extends IntValueResponse
    {
        public NumberResponse(byte[] payload)
        {
            super(payload);
        }
    }

    public static class TitleResponse extends StringValueResponse
    {
        public TitleResponse(byte[] payload)
        {
            super(payload);
        }
    }

    public static class LabelResponse extends StringValueResponse
    {
        public LabelResponse(byte[] payload)
        {
            super(payload);
        }
    }

    public static class NameResponse extends StringValueResponse
    {

        public NameResponse(byte[] payload)
        {
            super(payload);
        }
    }

    public static class StatusResponse extends CtResponse
    {

        public final int value;

        public StatusResponse(byte[] payload)
        {
            super(0x31, 1, payload);

            value = toInt(payload[0x0]);
        }

        /**
         * Only exactly 1 counts as enabled; 2 or 0xFF both return false.
         */
        public boolean isEnabled()
        {
            return value == 0x01;
        }
    }

    public static class MalcolmParamsResponse extends CtResponse
    {
        public final int count;
        public final boolean flag;
        public final List<MalcolmParam> params;

        /**
         * Layout: byte 0 is the count, byte 1 the flag, then count records of 6 bytes each: two ID
         * bytes and a little-endian float.
         */
        public MalcolmParamsResponse(byte[] payload)
        {
            super(0x11, -1, payload);

            params = new ArrayList<MalcolmParam>();

            count = toInt(payload[0x0]);
            flag = toInt(payload[0x1]) == 0x01;

            // For example, a count of 3 needs 2 + 18 = 20 bytes. The base passes any length
            // because the size is -1, so this is the only length check.
            int minimumSize = 2 + count * 6;
            if (payload.length < minimumSize)
            {
                throw new IllegalArgumentException(
                        "payload malformed (" + payload.length + " bytes), need to be at least (bytes): " + minimumSize);
            }

            for (int i = 0; i < count; ++i)
            {
                final int idx = 2 + i * 6;
                final byte loByte = payload[idx];
                final byte hiByte = payload[idx+1];
                // Bytes idx+2 to idx+5 are decoded as an IEEE 754 little-endian float by the
                // four-byte toFloat.
                final float param = toFloat(payload[idx+2], payload[idx+3], payload[idx+4], payload[idx+5]);
                try
                {
                    // If the ID lookup or the MalcolmParam constructor throws
                    // IllegalArgumentException, only that record is skipped and parsing continues,
                    // so params can hold fewer than count entries.
                    final MalcolmParam.ParamID id = MalcolmParam.ParamID.find(MalcolmParam.makeID(loByte, hiByte));

                    params.add(new MalcolmParam(id, param));
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class VersionInfoResponse extends PayloadResponse
    {
        public final int majorVersion;
        public final int patchVersion;
        public final int buildNumber;
        public final int revision;

        public VersionInfoResponse(byte[] payload)
        {
            // Through PayloadResponse this is command 0x09 with an 8-byte minimum: byte 1 is the
            // major version, bytes 2 to 5 the build number, byte 6 the patch and byte 7 the
            // revision.
            super(8, payload);

            byte idValue = payload[0x0];

            // majorVersion and patchVersion keep the signed byte value, so 0x80 and above become
            // negative.
            majorVersion = payload[0x1];

            buildNumber = ByteParser.readInt(payload, 0x2, 4);

            patchVersion = payload[0x6];

            if (payload.length > 6)
            {
                revision = payload[0x7];
            }
            else
            {
                revision = 0;
            }
        }
    }

    public static class ProfileResponse extends MessageBaseResponse
    {
        public final int valueA;

        public final int valueB;
        public final int valueC;
        public final int valueD;

        public final int valueE;

        public ProfileResponse(byte[] payload)
        {
            // Command 0x07 with a 6-byte minimum. Bytes 0 to 2 and 5 are unsigned single bytes,
            // and bytes 3 and 4 form a little-endian value.
            super(0x06, payload);

            valueA = toInt(payload[0x0]);
            valueB = toInt(payload[0x1]);
            valueC = toInt(payload[0x2]);
            valueD = toInt(payload[0x3], payload[0x4]);
            valueE = toInt(payload[0x5]);
        }
    }

    public static class ExtendedProfileResponse extends BaseProfileResponse
    {
        public final int heightValue;

        public final int flagValue;

        public ExtendedProfileResponse(byte[] payload)
        {
            // Requires 16 bytes. BaseProfileResponse decodes bytes 0 to 3 first, and this class
            // adds the two-byte height at 4 to 5 and the flag at 6.
            super(0x10, payload);

            heightValue = toInt(payload[0x4], payload[0x5]);

            flagValue = toInt(payload[0x6]);
        }
    }

    public static class BaseProfileResponse extends MessageBaseResponse
    {
        public final int valueA;
        public final int valueB;
        public final int valueC;

        /**
         * valueA is a little-endian value from bytes 0 and 1. valueB and valueC keep the signed
         * byte values of bytes 2 and 3.
         */
        public BaseProfileResponse(int payloadSize, byte[] payload)
        {
            super(payloadSize, payload);

            valueA = toInt(payload[0x0], payload[0x1]);
            valueB = payload[0x2];
            valueC = payload[0x3];
        }
    }

    public static class MessageBaseResponse extends CtResponse
    {

        /**
         * Fixes the command ID at 0x07 and takes the minimum length from the subclass.
         */
        protected MessageBaseResponse(int payloadSize, byte[] payload)
        {
            super(0x07, payloadSize, payload);
        }
    }

    public static class MeterResponse extends PayloadResponse
    {
        public final int index;
        public final int gain;
        public final int offset;
        public final int rate;
        public final int limit;

        public MeterResponse(byte[] payload)
        {
            // Command 0x09 with a minimum of 0x11 (17) bytes. The decoded fields lie in bytes 1
            // through 7, and byte 0 is not stored.
            super(0x11, payload);

            byte idValue = payload[0x0];

            index = ByteParser.readInt(payload, 0x1, 2);
            // gain, offset and limit keep signed byte values; index and rate are two-byte reads.
            gain = payload[0x3];
            offset = payload[0x4];
            rate = ByteParser.readInt(payload, 0x5, 2);
            limit = payload[0x7];
        }
    }

    public static class StringPayloadResponse extends MessageBaseResponse
    {
        public final String text;

        public StringPayloadResponse(byte[] payload)
        {
            // Requires 0x40 (64) bytes, and the text is taken from the start of the payload.
            super(0x40, payload);

            // Counts bytes up to the first zero. For example, 'A', 'B', 0 gives length 2 and the
            // text "AB". With no zero byte the whole payload becomes the text.
            int length = getStringLen(payload, 0x0);
            byte[] selectedPayload = new byte[length];
            System.arraycopy(payload, 0, selectedPayload, 0, length);

            text = new String(selectedPayload, StandardCharsets.UTF_8);
        }
    }

    public static class DeviceNameResponse extends PayloadResponse
    {
        public final String name;

        public DeviceNameResponse(byte[] payload)
        {
            // Requires 0x41 bytes. Byte 0 is an ID, and the name starts at byte 1.
            super(0x41, payload);

            int p1 = 0;

            byte idValue = payload[p1];

            int k = p1;

            // k ends at the index of the last name byte before a zero byte, the end of the
            // payload, or index 0x40. Since the name starts at index 1, that index equals the
            // name's length. For 'id', 'X', 'Y', 0 the loop moves k from 0 to 2 and stops.
            for (int l = k + 1; k < 0x40 && l < payload.length && payload[l] != 0; l = k + 1)
            {
                k = l;
            }

            String deviceName = ByteParser.readString(payload, p1 + 1, k);

            name = deviceName;
        }
    }

    public static class PayloadValueResponse extends PayloadResponse
    {
        public final int value;

        public PayloadValueResponse(byte[] payload)
        {
            // Requires 2 bytes, and value keeps the signed value of byte 1.
            super(2, payload);

            byte idValue = payload[0x0];

            value = payload[0x1];
        }
    }

    public static class TVBoxStatusResponse extends CtResponse
    {
        public CtDeviceConstant.TVBoxAudioDelayMode audioDelayMode;

        public CtDeviceConstant.TVBoxInputSource inputSource;

        public CtDeviceConstant.TVBoxPlaybackFormat playbackFormat;

        public CtDeviceConstant.TVBoxVideoResolution resolution;

        public int levelValue;

        public String firmwareVersion;

        public int refreshRate;

        public int sampleCount;

        public int delayMs;

        public String deviceName;

        public String extraString;

        /**
         * Command 0x73. Byte 0 chooses which fields are filled: codes 0, 1, 2, 4 and 6 each set
         * their own subset. Every other field, and every field for other codes, keeps its default
         * of null or 0.
         */
        public TVBoxStatusResponse(byte[] payload, int maxPayloadSize)
        {
            super(0x73, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 0:
                {
                    // Signed byte, so 0xFF is stored as -1.
                    levelValue = payload[0x1];
                }
                break;

                case 1:
                {
                    byte value = payload[1];

                    CtDeviceConstant.TVBoxPlaybackFormat format = CtDeviceConstant.TVBoxPlaybackFormat.UNKNOWN;

                    // Codes 1 through 8 map to a format. Any other value leaves UNKNOWN.
                    switch (value)
                    {
                        case 1:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.PCM;
                        }
                        break;

                        case 2:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.LPCM;
                        }
                        break;

                        case 3:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.DOLBY_DIGITAL;
                        }
                        break;

                        case 4:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.DOLBY_DIGITAL_PLUS;
                        }
                        break;

                        case 5:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.TRUE_HD;
                        }
                        break;

                        case 6:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.MAT;
                        }
                        break;

                        case 7:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.ATMOS;
                        }
                        break;

                        case 8:
                        {
                            format = CtDeviceConstant.TVBoxPlaybackFormat.ENCODED;
                        }
                        break;

                        default:
                        {
                        }
                    }

                    playbackFormat = format;

                    // Width and height are two-byte reads at offsets 2 and 4, and the resolution
                    // is chosen from the exact pair.
                    int width = ByteParser.readInt(payload, 0x2, 2);
                    int height = ByteParser.readInt(payload, 0x4, 2);

                    CtDeviceConstant.TVBoxVideoResolution resolution = CtDeviceConstant.TVBoxVideoResolution.UNKNOWN;

                    if (width == 1280 && height == 720)
                    {
                        resolution = CtDeviceConstant.TVBoxVideoResolution.RES_HD;
                    }
                    else if (width == 1920 && height == 1080)
                    {
                        resolution = CtDeviceConstant.TVBoxVideoResolution.RES_FHD;
                    }
                    else if (width == 2560 && height == 1440)
                    {
                        resolution = CtDeviceConstant.TVBoxVideoResolution.RES_QHD;
                    }
                    else if ((width == 3840 && height == 2160) || (width == 7680 && height == 4320))
                    {
                        resolution = CtDeviceConstant.TVBoxVideoResolution.RES_UHD_4K;
                    }

                    this.resolution = resolution;

                    // The refresh rate comes from bytes 6 and 7 and the sample count from bytes 8
                    // to 11. The five trailing bytes at 12 to 16 need at least 17 bytes, or
                    // System.arraycopy throws IndexOutOfBoundsException.
                    refreshRate = ByteParser.readInt(payload, 6, 2);

                    sampleCount = ByteParser.readInt(payload, 0x8, 4);

                    int extraLength = 5;
                    int extraOffset = 12;

                    byte[] extraBytes = new byte[5];
                    System.arraycopy(payload, extraOffset, extraBytes, 0, extraLength);
                    // Decoded with the platform default charset, unlike the UTF-8 strings in case
                    // 6.
                    String extra = new String(extraBytes);
                    this.extraString = extra;
                }
                break;

                case 2:
                {
                    byte value = payload[1];

                    CtDeviceConstant.TVBoxInputSource inputSource = CtDeviceConstant.TVBoxInputSource.UNKNOWN;

                    // Codes 1 to 3 map to HDMI, ARC and EARC. Other values leave UNKNOWN.
                    switch (value)
                    {
                        case 1:
                        {
                            inputSource = CtDeviceConstant.TVBoxInputSource.HDMI;
                        }
                        break;

                        case 2:
                        {
                            inputSource = CtDeviceConstant.TVBoxInputSource.ARC;
                        }
                        break;

                        case 3:
                        {
                            inputSource = CtDeviceConstant.TVBoxInputSource.EARC;
                        }
                        break;
                    }

                    this.inputSource = inputSource;
                }
                break;

                case 4:
                {
                    byte value = payload[1];

                    // Values other than 0 and 1 leave the mode null rather than an UNKNOWN
                    // constant.
                    CtDeviceConstant.TVBoxAudioDelayMode mode = null;

                    switch (value)
                    {
                        case 0:
                        {
                            mode = CtDeviceConstant.TVBoxAudioDelayMode.AUTO;
                        }
                        break;

                        case 1:
                        {
                            mode = CtDeviceConstant.TVBoxAudioDelayMode.MANUAL;
                        }
                        break;
                    }

                    audioDelayMode = mode;

                    // The delay is read from byte 12 as a signed byte. Bytes 2 to 11 are not read
                    // for this code.
                    delayMs = payload[0xc];
                }
                break;

                case 6:
                {
                    // Layout: a two-byte length, a UTF-8 device name, then another two-byte length
                    // and a UTF-8 firmware version. Each length is range-checked before its bytes
                    // are copied.
                    requireRange(payload, 1, 2);

                    int length = ByteParser.readInt(payload, 1, 2);

                    requireRange(payload, 3, length);

                    byte[] deviceNameBytes = new byte[length];

                    int offset = 3;

                    System.arraycopy(payload, offset, deviceNameBytes, 0, length);

                    String deviceName = new String(deviceNameBytes, StandardCharsets.UTF_8);

                    this.deviceName = deviceName;

                    // Points just past the name. A name length of 4 puts the name at bytes 3 to 6,
                    // the second length at 7 and 8, and the firmware from byte 9.
                    offset = length + 3;

                    requireRange(payload, offset, 2);

                    length = ByteParser.readInt(payload, offset, 2);

                    requireRange(payload, offset + 2, length);

                    byte[] firmwareVersionBytes = new byte[length];

                    offset += 2;

                    System.arraycopy(payload, offset, firmwareVersionBytes, 0, length);

                    String firmwareVersion = new String(firmwareVersionBytes, StandardCharsets.UTF_8);

                    this.firmwareVersion = firmwareVersion;
                }
                break;
            }
        }
    }

    public static class DeviceListResponse extends CtResponse
    {
        public HashMap<String, String> deviceNames;
        public int listIndex;
        public int deviceCount;
        public int stateValue;
        public int statusValue;

        public DeviceListResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0x76. Byte 0 selects the status, state or device-list layout.
            super(0x76, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 0:
                {
                    statusValue = payload[1];
                }
                break;

                case 1:
                {
                    stateValue = payload[1];
                }
                break;

                case 2:
                {
                    deviceNames = new HashMap<>();

                    // Entries are parsed only when byte 1 equals 1. Otherwise deviceNames is left
                    // as an empty map.
                    if (payload[1] == 1)
                    {
                        // Both are signed bytes. A deviceCount of 0x80 or more is negative, so the
                        // loop does not run.
                        listIndex = payload[2];
                        deviceCount = payload[3];

                        int offset = 4;

                        // each entry: 6-byte address, 1-byte name length, name
                        for (int i = 0; i < deviceCount; ++i)
                        {
                            // Checks the 6-byte address and the name-length byte together before
                            // either is read.
                            requireRange(payload, offset, 7);

                            byte[] addressBytes = new byte[6];
                            System.arraycopy(payload, offset, addressBytes, 0, 6);
                            // Whitespace in the hex text of the six address bytes is replaced with
                            // colons to form the map key.
                            String address = ByteTransform.toHexString(addressBytes, 6).replaceAll("\\s", ":");

                            offset += 6;
                            // A signed length: values of 0x80 and above are negative and make the
                            // following requireRange throw.
                            byte nameLength = payload[offset];
                            offset += 1;

                            requireRange(payload, offset, nameLength);

                            byte[] nameBytes = new byte[nameLength];
                            System.arraycopy(payload, offset, nameBytes, 0, nameLength);

                            String name = null;
                            // When ByteTransform.isEmpty reports the name bytes as empty, the
                            // address maps to null. A repeated address overwrites the earlier
                            // entry.
                            if (!ByteTransform.isEmpty(nameBytes))
                            {
                                name = new String(nameBytes, StandardCharsets.UTF_8);
                            }

                            offset += nameLength;

                            deviceNames.put(address, name);
                        }
                    }
                }
                break;
            }
        }
    }

    public static class SensorDataResponse extends CtResponse
    {
        public boolean isVersionOk;
        public int version;
        public boolean isOperation7Ok;
        public boolean isOperation6Ok;
        public boolean isOperation5Ok;
        public boolean isOperation4Ok;
        public boolean isOperation3Ok;
        public boolean isOperation3Enabled;
        public CtSensorFusionData fusionData;
        public HashMap<CtDeviceConstant.SensorType, CtSensorRawData> rawData;
        public int rawTimestamp;
        public boolean isOperation16Ok;

        public SensorDataResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0xD0, with byte 0 selecting the layout. Code 8 stores the fusion version in
            // CtSensorFusionData, and code 2 reads it back, so a version response must be parsed
            // before fusion data is decoded with the right layout.
            super(0xD0, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 1:
                {
                    rawData = new HashMap<>();

                    // 2-byte values after the operation byte, followed by a 4-byte timestamp
                    int dataSize = payload.length - 4 - 1;
                    int valueCount = dataSize / 2;
                    int groupCount = dataSize / 8;

                    int x = 0;
                    int y = 0;
                    int z = 0;

                    for (int i = 0; i < valueCount; ++i)
                    {
                        // Value i is at offset 1 + 2i, and every four consecutive values form one
                        // sensor's record.
                        int offset = i * 2 + 1;
                        int sensorIndex = i / 4;

                        // x, y and z are kept across iterations until the fourth value of the
                        // group completes the record.
                        switch (i % 4)
                        {
                            case 0:
                                x = ByteParser.readShort(payload, offset);
                                break;

                            case 1:
                                y = ByteParser.readShort(payload, offset);
                                break;

                            case 2:
                                z = ByteParser.readShort(payload, offset);
                                break;

                            case 3:
                            {
                                int w = ByteParser.readShort(payload, offset);
                                CtSensorRawData data = new CtSensorRawData(x, y, z, w);

                                CtDeviceConstant.SensorType type;
                                if (sensorIndex == 0)
                                {
                                    type = CtDeviceConstant.SensorType.ACC;
                                }
                                else if (sensorIndex == 1)
                                {
                                    type = CtDeviceConstant.SensorType.GYRO;
                                }
                                else if (sensorIndex == 2)
                                {
                                    type = CtDeviceConstant.SensorType.MAG;
                                }
                                else
                                {
                                    // Groups after the third have no sensor type. The continue
                                    // skips the put, so they are dropped.
                                    continue;
                                }

                                rawData.put(type, data);
                            }
                            break;
                        }
                    }

                    // The timestamp directly follows the value bytes, at offset dataSize + 1.
                    rawTimestamp = ByteParser.readInt(payload, dataSize + 1, 4);
                }
                break;

                case 2:
                {
                    float[] values = new float[4];

                    int fusionVersion = CtSensorFusionData.getVersion();

                    if (fusionVersion == 1)
                    {
                        // Byte 1 is scaled from 0..255 to 10..100 and truncated: 0 gives 10, 255
                        // gives 100, and 128 gives 45 + 10 = 55.
                        int scaledValue = (int) ((payload[1] & 0xFF) / 255.0f * 90.0f) + 10;

                        for (int i = 0; i < 4; ++i)
                        {
                            // Versions 1 and 2 place the four floats after the scaled byte, at
                            // offsets 2 to 17. Byte 18, and byte 19 in version 2, follow them.
                            values[i] = ByteParser.readFloat(payload, i * 4 + 1 + 1, 4);
                        }

                        int lastValue = payload[18] & 0xFF;

                        fusionData = new CtSensorFusionData(values, scaledValue, 0, lastValue);
                    }
                    else if (fusionVersion == 2)
                    {
                        int scaledValue = (int) ((payload[1] & 0xFF) / 255.0f * 90.0f) + 10;

                        for (int i = 0; i < 4; ++i)
                        {
                            values[i] = ByteParser.readFloat(payload, i * 4 + 1 + 1, 4);
                        }

                        int firstValue = payload[18] & 0xFF;
                        int secondValue = payload[19] & 0xFF;

                        fusionData = new CtSensorFusionData(values, scaledValue, firstValue, secondValue);
                    }
                    else
                    {
                        // Any other version, including 0 after a failed version query, reads four
                        // floats at 1 to 16, three more at 17 to 28, and a timestamp from the last
                        // four bytes.
                        float[] extraValues = new float[3];

                        for (int i = 0; i < 4; ++i)
                        {
                            values[i] = ByteParser.readFloat(payload, i * 4 + 1, 4);
                        }

                        for (int i = 0; i < 3; ++i)
                        {
                            extraValues[i] = ByteParser.readFloat(payload, i * 4 + 1 + 16, 4);
                        }

                        int timestamp = ByteParser.readInt(payload, payload.length - 4, 4);

                        fusionData = new CtSensorFusionData(values, extraValues, timestamp);
                    }
                }
                break;

                case 3:
                {
                    // A status of 0 means success. The enabled byte is read only then, and
                    // otherwise stays false.
                    isOperation3Ok = payload[1] == 0;

                    if (isOperation3Ok)
                    {
                        isOperation3Enabled = payload[2] == 1;
                    }
                }
                break;

                case 4:
                    isOperation4Ok = payload[1] == 0;
                    break;

                case 5:
                    isOperation5Ok = payload[1] == 0;
                    break;

                case 6:
                    isOperation6Ok = payload[1] == 0;
                    break;

                case 7:
                    isOperation7Ok = payload[1] == 0;
                    break;

                case 8:
                {
                    // On a nonzero status the version stays 0, and that 0 is still stored
                    // globally, so later fusion data uses the layout without a version.
                    isVersionOk = payload[1] == 0;

                    version = 0;

                    if (isVersionOk)
                    {
                        version = payload[2];
                    }

                    CtSensorFusionData.setVersion(version);
                }
                break;

                case 16:
                {
                    // A status of 3 returns before the assignment, leaving isOperation16Ok false,
                    // just as any other nonzero status does.
                    if (payload[1] == 3)
                    {
                        return;
                    }

                    isOperation16Ok = payload[1] == 0;
                }
                break;
            }
        }
    }

    public static class ToggleResponse extends CtResponse
    {
        public int flagValue;
        public boolean levelValue;

        public ToggleResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0x72. Code 0 stores byte 1 as a signed value, and code 1 sets levelValue
            // only when byte 1 is exactly 1.
            super(0x72, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 0:
                {
                    flagValue = payload[0x1];
                }
                break;

                case 1:
                {
                    byte value = payload[1];

                    levelValue = value == 0x01;
                }
                break;
            }
        }
    }

    public static class ModeResponse extends CtResponse
    {
        public int stateValue;
        public int rawValue;

        public ModeResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0x70. Code 0 fills rawValue and code 3 fills stateValue, both from the
            // signed byte 1; other codes leave both at 0.
            super(0x70, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 0:
                {
                    byte value = payload[1];

                    rawValue = value;
                }
                break;

                case 3:
                {
                    byte value = payload[1];

                    stateValue = value;
                }
                break;
            }
        }
    }

    @Keep
    public static class SuperXFiControl extends CtResponse
    {
        public final static int COMMAND_ID = 0x6F;

        public final static int PAYLOAD_SIZE_GET_MULTI_RR_MODE_ENABLED = 2;
        public final static int PAYLOAD_SIZE_GET_ENABLE_EU_VOLUME_LIMIT = 2;

        public final static int PAYLOAD_SIZE_GET_GET_CHANNEL_CONFIGURATION = 2;
        public final static int PAYLOAD_SIZE_GET_SYNCHRONOUS_MODE = 2;
        public final static int PAYLOAD_SIZE_GET_SUPPORTED_FEATURES_MODE= 2;
        public final static int PAYLOAD_SIZE_GET_SUPPORTED_AUDIO_OUTPUT_CONFIG = 2;
        public final static int PAYLOAD_SIZE_GET_ACTIVE_AUDIO_OUTPUT_CONFIG = 3;
        public final static int PAYLOAD_SIZE_EXCHANGE_APP_DEVICE_DESCRIPTOR = 2;
        public final static int PAYLOAD_SIZE_GET_SXFI_CONTROL_SUPPORT = 2;
        public final static int PAYLOAD_SIZE_GET_SUPPORTED_MODE_CHANNEL = 2;
        public final static int PAYLOAD_SIZE_GET_ACTIVE_MULTI_RR_MODE_CHANNEL = 11;
        public final static int PAYLOAD_SIZE_GET_ACTIVE_FEATURE_MODE = 8;
        public final static int PAYLOAD_SIZE_GET_ACTIVE_HEADPHONE_INFORMATION = 65;
        public final static int PAYLOAD_SIZE_QUERY_CAPABILITIES = 7;


        /**
         * Widths of the two IDs in the layout with code 6: the HP ID at bytes 1 to 32, then the
         * file ID at 33 to 64.
         */
        public final static int FILE_ID_BYTE_LENGTH = 32;
        public final static int HP_ID_BYTE_LENGTH = 32;
        public boolean isEUVolumeLimitEnabled;
        public boolean isActiveFeatureModeEnabled;
        public boolean isSynchronousMode = false;
        public boolean isSetBefore = false;
        public byte HeadProfileVersion = 0;
        public byte HeadProfileChannelSupportFieldSize = 0;
        public byte HeadProfileChannelSupport = 0;
        /**
         * These two default to 1 and keep it unless a code-0 payload declares enough size to carry
         * bytes 7 and 8.
         */
        public byte HeadProfileFormatVersion = 1;
        public byte HeadProfileTypeSupport = 1;
        public byte HCPVersion = 0;
        public byte HCPFormatSupportFieldSize = 0;
        public byte HCPFormatSupport = 0;

        public int activeChannel = 0;
        public int NumOperationSupported;
        public byte OperationType;
        public String activeFeatureMode;
        public ArrayList<String> modeFormatsEnabled;
        public CtAudioOutputConfig activeAudioOutputConfig;
        public String deviceDescriptor;
        public ArrayList<CtAudioOutputConfig> audioOutputConfigSupported;
        /**
         * Static and never cleared here, so entries from every code-11 response build up in one
         * sorted map for the whole process.
         */
        public static TreeMap<String, Boolean> supportedModeChannelFormatMap;
        public static ArrayList<String> activeSupportedModeChannel;
        public String activeMultiRRModeModeChannel;
        public String fileID;
        public String hpID;
        public ArrayList<String> supportedFeatureModes;

        public SuperXFiControl(byte[] payload, int maxPayloadSize)
        {
            super(COMMAND_ID, maxPayloadSize, payload);

            OperationType = payload[0];

            switch (OperationType)
            {
                case 0:
                {
                    HeadProfileVersion = payload[1];
                    HeadProfileChannelSupportFieldSize = payload[2];
                    HeadProfileChannelSupport = payload[3];
                    HCPVersion = payload[4];
                    HCPFormatSupportFieldSize = payload[5];
                    HCPFormatSupport = payload[6];
                    // The optional bytes are tested against the declared maxPayloadSize, not
                    // payload.length. The base check guarantees that the payload is at least that
                    // long.
                    if (maxPayloadSize > 7)
                    {
                        HeadProfileFormatVersion = payload[7];
                    }
                    if (maxPayloadSize > 8)
                    {
                        HeadProfileTypeSupport = payload[8];
                    }
                }
                break;

                case 3:
                {
                    // Signed count of 4-byte records starting at offset 2. For example, a count of
                    // 2 needs bytes 2 to 9, and a negative count is rejected by requireRange.
                    int count = (int)payload[1];

                    requireRange(payload, 2, count * 4);

                    modeFormatsEnabled = new ArrayList<String>();

                    for (int i = 0; i < count; ++i) {
                        byte[] modeFormatBytes = new byte[4];
                        System.arraycopy(payload, i * 4 + 2, modeFormatBytes, 0, modeFormatBytes.length);
                        // Each 4-byte chunk is decoded with the platform default charset.
                        modeFormatsEnabled.add(new String(modeFormatBytes));
                    }
                }
                break;

                case 16 :
                    // prepare parameter
                    byte rawIsEUVolumeLimitEnabledByte = payload[1];
                    // Only a byte exactly equal to 1 enables the limit.
                    isEUVolumeLimitEnabled = rawIsEUVolumeLimitEnabledByte == (byte) 0x0001;

                    break;

                case 18 :
                {
                    // Signed size. A value of 0x80 or more is negative and makes requireRange
                    // throw.
                    byte nameSize = payload[1];

                    requireRange(payload, 2, nameSize);

                    byte[] descriptorBytes = new byte[nameSize];
                    System.arraycopy(payload, 2, descriptorBytes, 0, nameSize);

                    deviceDescriptor = (new String(descriptorBytes, StandardCharsets.UTF_8));
                }
                break;
                case 1 :
                {
                    NumOperationSupported = (int)payload[1];
                }
                break;

                case 11 :
                {
                    if (supportedModeChannelFormatMap == null) {
                        supportedModeChannelFormatMap = new TreeMap<>();
                    }
                    if (activeSupportedModeChannel == null) {
                        activeSupportedModeChannel = new ArrayList<>();
                    }

                    // Takes the list at SuperXFiControlRequest.modeChannelIndex, then increments
                    // that shared index. Each code-11 response therefore consumes the next list,
                    // and responses must be parsed in the same order as those lists.
                    List<String> list = SuperXFiControlRequest.modeChannelLists.get(SuperXFiControlRequest.modeChannelIndex++);
                    int length = list.size();
                    for (int i = 0; i < length; ++i) {
                        String modeChannel = list.get(i);
                        // Entries 0 to 7 take their bit from byte 1 and entries from 8 on take it
                        // from byte 2. For example, entry 10 tests bit 2 of byte 2, with mask 4.
                        byte raw = (i < 8) ? payload[1] : payload[2];
                        // For bit 7 the byte cast gives 0x80, which is -128. The test still works
                        // because both raw and mask are sign-extended the same way before the AND.
                        byte mask = (byte) Math.pow(2, i < 8 ? i : i - 8);
                        if (i == 0) {
                            mask = 0x1;
                        }
                        boolean isSupport = (raw & mask) == mask;
                        supportedModeChannelFormatMap.put(modeChannel, isSupport);

                        // Groups formats by their first four characters, and a group is added
                        // once, on its first supported format. Each name must be at least four
                        // characters long, or substring throws.
                        String modeChannelWithoutFormat = modeChannel.substring(0,4);
                        if (isSupport && !activeSupportedModeChannel.contains(modeChannelWithoutFormat))
                        {
                            activeSupportedModeChannel.add(modeChannelWithoutFormat);
                        }
                    }
                }
                break;

                case 13 :
                {
                    // Ten bytes from offset 1, decoded with the platform default charset.
                    byte[] activeChannelBytes = new byte[10];
                    System.arraycopy(payload, 1, activeChannelBytes, 0, activeChannelBytes.length);

                    activeMultiRRModeModeChannel = (new String(activeChannelBytes));
                }
                break;

                case 19 :
                {
                    // Each feature mode is a 7-byte string. The count is checked so that all count
                    // * 7 bytes after offset 2 exist.
                    int count = (int)payload[1];

                    requireRange(payload, 2, count * 7);

                    supportedFeatureModes = new ArrayList<String>();

                    for (int i = 0; i < count; ++i) {
                        byte[] supportedFeatureModeBytes = new byte[7];
                        System.arraycopy(payload, i * 7 + 2, supportedFeatureModeBytes, 0, supportedFeatureModeBytes.length);
                        String featureMode = (new String(supportedFeatureModeBytes));
                        supportedFeatureModes.add(featureMode);
                    }
                }
                break;

                case 21 :
                {
                    // Seven bytes at offsets 1 to 7 give the mode name, and byte 8 is its enabled
                    // flag, true only when it equals 1.
                    byte[] activeFeatureModeBytes = new byte[7];
                    System.arraycopy(payload, 1, activeFeatureModeBytes, 0, activeFeatureModeBytes.length);
                    activeFeatureMode = (new String(activeFeatureModeBytes));

                    byte rawIsActiveFeatureModeEnabledByte = payload[8];
                    isActiveFeatureModeEnabled = rawIsActiveFeatureModeEnabledByte == (byte) 0x0001;
                }
                break;

                case 6 :
                {
                    byte[] hpIDBytes = new byte[HP_ID_BYTE_LENGTH];
                    System.arraycopy(payload, 1, hpIDBytes, 0, hpIDBytes.length);
                    String ret = null;
                    // An ID whose bytes ByteTransform.isEmpty reports as empty is stored as null
                    // rather than as a string. The two reads need a 65-byte payload.
                    if(!ByteTransform.isEmpty(hpIDBytes))
                    {
                        ret = new String(hpIDBytes);
                    }
                    hpID = ret;

                    byte[] fileIDBytes = new byte[FILE_ID_BYTE_LENGTH];
                    // Offset 1 + 32 skips the code byte and the 32-byte HP ID.
                    System.arraycopy(payload, 1 + FILE_ID_BYTE_LENGTH, fileIDBytes, 0, fileIDBytes.length);
                    ret = null;
                    if(!ByteTransform.isEmpty(fileIDBytes))
                    {
                        ret = new String(fileIDBytes);
                    }
                    fileID = ret;
                }
                break;

                case 9 :
                {
                    // prepare parameter
                    byte isActiveChannelEnabledByte = payload[1];
                    // Byte 1 sets isSynchronousMode and byte 2 sets isSetBefore, each true only
                    // for exactly 1. The local isSetBefore shadows the field, so the field is
                    // assigned through this.
                    boolean isChannelEnabled = isActiveChannelEnabledByte == (byte) 0x0001;
                    boolean isSetBefore;
                    isSynchronousMode = isChannelEnabled;
                    byte rawIsSetBefore = payload[2];
                    isSetBefore = rawIsSetBefore == (byte) 0x0001;
                    this.isSetBefore = isSetBefore;
                }
                break;

                case 4:
                {
                    int activeChannel = payload[1];
                    this.activeChannel = activeChannel;
                }
                break;
                case 14: {
                    byte audioOutputNum = payload[1];
                    // Signed count of (output type, EQ) byte pairs starting at offset 2,
                    // range-checked before the copy.
                    requireRange(payload, 2, 2 * audioOutputNum);
                    byte[] activeAudioOutPutConfigBytes = new byte[2 * audioOutputNum];
                    System.arraycopy(payload, 2, activeAudioOutPutConfigBytes, 0, activeAudioOutPutConfigBytes.length);
                    audioOutputConfigSupported = new ArrayList<CtAudioOutputConfig>();
                    for (int i = 0; i < audioOutputNum; ++i) {
                        byte rawOutputType = activeAudioOutPutConfigBytes[2 * i];
                        byte eqPresent = activeAudioOutPutConfigBytes[2 * i + 1];
                        CtDeviceConstant.AudioOutputConfigEnum audioOutputConfigEnum = null;
                        // Types 0, 1 and 2 map to HEADPHONE, SPEAKER and KARAOKE. Any other type
                        // gives a config with a null enum.
                        switch (rawOutputType) {
                            case 0:
                                audioOutputConfigEnum = CtDeviceConstant.AudioOutputConfigEnum.HEADPHONE;
                                break;
                            case 1:
                                audioOutputConfigEnum = CtDeviceConstant.AudioOutputConfigEnum.SPEAKER;
                                break;
                            case 2:
                                audioOutputConfigEnum = CtDeviceConstant.AudioOutputConfigEnum.KARAOKE;
                                break;
                        }
                        CtAudioOutputConfig ctAudioOutputConfig = new CtAudioOutputConfig(audioOutputConfigEnum, eqPresent);
                        audioOutputConfigSupported.add(ctAudioOutputConfig);
                    }
                }
                break;
                case 15: {
                    // A single (output type, EQ) pair at bytes 1 and 2, mapped the same way as in
                    // code 14.
                    byte rawOutputType = payload[1];
                    byte raweqPresent = payload[2];
                    CtDeviceConstant.AudioOutputConfigEnum audioOutputTypeEnum = null;
                    switch (rawOutputType) {
                        case 0:
                            audioOutputTypeEnum = CtDeviceConstant.AudioOutputConfigEnum.HEADPHONE;
                            break;
                        case 1:
                            audioOutputTypeEnum = CtDeviceConstant.AudioOutputConfigEnum.SPEAKER;
                            break;
                        case 2:
                            audioOutputTypeEnum = CtDeviceConstant.AudioOutputConfigEnum.KARAOKE;
                            break;
                    }
                    activeAudioOutputConfig = new CtAudioOutputConfig(audioOutputTypeEnum, raweqPresent);
                }
                break;
            }
        }
    }

    public static class PlaybackDeviceResponse extends CtResponse
    {
        public int volumeLevel;
        public String label;

        public int modeValue;

        public boolean bit0Set;

        public boolean bit1Set;

        public int outputIndex;

        public boolean enabledFlag;
        public HashMap<Integer, String> labelMap;

        public int slaveCount;

        public ArrayList<PlaybackDeviceSlave> slaves;

        public PlaybackDeviceResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0x71. Byte 0 selects the layout, and fields of the layouts not chosen keep
            // their defaults.
            super(0x71, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 0:
                {
                    byte value = payload[1];

                    modeValue = value;
                }
                break;

                case 1:
                {
                    byte value = payload[1];

                    slaveCount = value;

                    // Each slave takes two bytes from offset 2: its value, then a flag byte. A
                    // signed count of 0x80 or more is rejected here.
                    requireRange(payload, 2, slaveCount * 2);

                    slaves = new ArrayList<>();

                    PlaybackDeviceSlave slave;

                    for (int i = 0; i < slaveCount; ++i)
                    {
                        byte slaveValue = payload[2 + i * 2];

                        byte flagByte = payload[3 + i * 2];

                        boolean bit0set = ((flagByte & 0x01) == 0x01);
                        boolean bit1set = ((flagByte & 0x02) == 0x02);

                        // Bit 1 of the flag byte picks ExtendedPlaybackDeviceSlave, and bit 0 is
                        // passed to either type. For example, flag 0x03 gives an extended slave
                        // with true.
                        if (bit1set)
                        {
                            slave = new ExtendedPlaybackDeviceSlave(slaveValue, bit0set);

                            slaves.add(slave);
                        }
                        else
                        {
                            slave = new PlaybackDeviceSlave(slaveValue, bit0set);

                            slaves.add(slave);
                        }
                    }
                }
                break;

                case 2:
                {
                    byte value = payload[1];

                    volumeLevel = value;

                    // The byte count of a UTF-16LE label at offset 3, so a length of 6 gives three
                    // characters.
                    byte length = payload[2];

                    int labelLength = length;

                    int labelOffset = 3;

                    requireRange(payload, labelOffset, labelLength);

                    byte[] buffer = new byte[labelLength];

                    System.arraycopy(payload, labelOffset, buffer, 0, labelLength);

                    String str = new String(buffer, StandardCharsets.UTF_16LE);

                    label = str;
                }
                break;

                case 3:
                {
                    byte value = payload[1];

                    outputIndex = value;
                }
                break;

                case 4:
                {
                    byte value = payload[1];

                    boolean flag = value == 0x01;

                    enabledFlag = flag;
                }
                break;

                case 7:
                {
                    byte value = payload[1];

                    boolean bit0set = (value & 0x01) == 0x01;
                    boolean bit1set = (value & 0x02) == 0x02;

                    bit0Set = bit0set;
                    bit1Set = bit1set;
                }
                break;

                case 8:
                {
                    byte value = payload[1];

                    // Byte 1 gives the number of bytes to walk. Each record is read as a key at i
                    // + 1, a length at i + 2 and a UTF-8 label from i + 3.
                    int totalLength = value;

                    int i = 0;

                    labelMap = new HashMap<Integer, String>();

                    while (i < totalLength)
                    {
                        requireRange(payload, i + 1, 2);

                        byte key = payload[i + 1];

                        byte length = payload[i + 2];

                        int labelLength = length;

                        int labelOffset = i + 3;

                        requireRange(payload, labelOffset, labelLength);

                        byte[] buffer = new byte[labelLength];

                        System.arraycopy(payload, labelOffset, buffer, 0, labelLength);

                        String str = new String(buffer, StandardCharsets.UTF_8);

                        labelMap.put((int) key, str);

                        // Moves past the label plus its two header bytes. A repeated key replaces
                        // the earlier label in the map.
                        i += (labelLength + 2);
                    }
                }
                break;
            }
        }
    }

    public static class FlagResponse extends CtResponse
    {
        public byte byteValue = 0x0;

        public FlagResponse(byte[] payload, int maxPayloadSize)
        {
            super(0x0C, maxPayloadSize, payload);

            byte flag1 = payload[0];

            // Byte 1 is read only when byte 0 is exactly 1. Otherwise byteValue stays 0.
            if (flag1 == (byte) 0x01)
            {
                byteValue = payload[1];
            }
        }
    }

    public static class ModeInfoResponse extends CtResponse
    {
        public final int modeId;
        public final int flagByte;
        public int extraValue = 0;

        public ModeInfoResponse(byte[] payload)
        {
            super(0x02, 2, payload);

            modeId = toInt(payload[0]);
            flagByte = toInt(payload[1]);

            // Only a flag byte of exactly 1 carries two extra bytes, a little-endian value at
            // offsets 2 and 3, which requireRange demands.
            if(flagByte == 0x01)
            {
                requireRange(payload, 2, 2);
                extraValue = toInt(payload[2], payload[3]);
            }
        }

        public boolean isUnlocked()
        {
            // Unlocked means bit 7 of the flag byte is clear. For example, 0x80 and 0x81 are
            // locked, while 0x01 is unlocked.
            return (flagByte & 0x80) == 0x0;
        }

        public String getHexString()
        {
            // Lowercase with no padding: a modeId of 26 gives "0x1a".
            return "0x" + Integer.toHexString(modeId);
        }
    }

    public static class ShortValueResponse extends ActionResponse
    {
        public final int value;

        public ShortValueResponse(byte[] payload)
        {
            // The ActionResponse constructor accepts code 1 or 2, so constructing this class
            // directly does not restrict it to code 1. The value is byte 1, unsigned.
            super(payload[0x0] & 0x00FF, 2, payload);

            value = toInt(payload[0x1]);
        }
    }

    public static class TripleValueResponse extends ActionResponse
    {
        public final int valueA;
        public final int valueB;
        public final int valueC;

        public TripleValueResponse(byte[] payload)
        {
            // Requires 4 bytes. The three values are bytes 1 to 3, unsigned.
            super(payload[0x0] & 0x00FF, 4, payload);

            valueA = toInt(payload[0x1]);
            valueB = toInt(payload[0x2]);
            valueC = toInt(payload[0x3]);
        }
    }

    public static class ActionResponse extends CtResponse
    {

        /**
         * Private, so only classes nested in CtResponse can call it. The base length check runs
         * before the operation code is tested.
         */
        private ActionResponse(int operationCode, int payloadSize, byte[] payload)
        {
            super(0x27, payloadSize, payload);

            if (operationCode != 0x02
                    && operationCode != 0x01)
            {
                throw new IllegalArgumentException("invalid argument, unhandled operation: " + operationCode);
            }
        }

        public static ActionResponse fromPayload(byte[] payload)
        {
            // Code 1 gives ShortValueResponse and code 2 TripleValueResponse. Any other code
            // throws before a subclass is built.
            int operationCode = payload[0x0] & 0x00FF;

            switch (operationCode)
            {
                case 1:
                    return new ShortValueResponse(payload);
                case 2:
                    return new TripleValueResponse(payload);

                default:
                    throw new IllegalArgumentException("invalid argument, unhandled operation: " + operationCode);
            }
        }
    }

    public static class IdResponse extends CtResponse
    {

        public final int value;

        public IdResponse(byte[] payload)
        {
            super(0x30, 4, payload);

            value = toInt(payload[0x0], payload[0x1], payload[0x2], payload[0x3]);
        }
    }

    public static class ParameterValueResponse extends CtResponse
    {

        public final int value;

        public ParameterValueResponse(byte[] payload)
        {
            // Command 0x3B. Byte 0 is not checked, and the value is a little-endian 32-bit integer
            // from bytes 1 to 4.
            super(0x3B, 5, payload);

            int operationCode = payload[0x0];

            value = toInt(payload[0x1], payload[0x2], payload[0x3], payload[0x4]);
        }
    }

    public static class OperationValueResponse extends CtResponse
    {

        public final int operationCode;
        public final int value;

        public OperationValueResponse(byte[] payload)
        {
            super(0x28, 5, payload);

            // The mask makes a byte of 0x81 read as 129, which the check then rejects instead of
            // treating it as a negative number.
            operationCode = payload[0x0] & 0x00FF;

            if (operationCode != 0x02
                    && operationCode != 0x01)
            {
                throw new IllegalArgumentException("invalid argument, unhandled operation: " + operationCode);
            }

            value = toInt(payload[0x1], payload[0x2], payload[0x3], payload[0x4]);
        }
    }

    public static class ModeStatusResponse extends CtResponse
    {

        public final int valueA;
        public final int flag;

        public ModeStatusResponse(byte[] payload)
        {
            super(0x24, 2, payload);

            valueA = toInt(payload[0x0]);
            flag = toInt(payload[0x1]);
        }

        public boolean isEnabled()
        {
            return flag == 0x1;
        }
    }

    public static class WordResponse extends CtResponse
    {

        public final int value;

        public WordResponse(byte[] payload)
        {
            super(0x20, 4, payload);

            value = toInt(payload[0x0], payload[0x1], payload[0x2], payload[0x3]);
        }
    }

    public static class SerialNumberResponse extends ValuePairResponse
    {
        public final int serialNumber;

        public SerialNumberResponse(byte[] payload)
        {
            // Requires 9 bytes. ValuePairResponse first decodes bytes 0 to 4, and the serial
            // number is the little-endian value at 5 to 8.
            super(0x09, payload);

            serialNumber = toInt(payload[0x5], payload[0x6], payload[0x7], payload[0x8]);
        }
    }

    public static class ValuePairResponse extends CtResponse
    {
        public final int firstValue;
        public final int secondValue;

        public ValuePairResponse(int payloadSize, byte[] payload)
        {
            super(0x90, payloadSize, payload);

            // Signed byte 0, so 0xFF is stored as -1. secondValue is the little-endian 32-bit
            // value at 1 to 4.
            firstValue = payload[0x0];
            secondValue = toInt(payload[0x1], payload[0x2], payload[0x3], payload[0x4]);
        }
    }

    public static class ControlInfoListResponse extends CtResponse
    {
        public final int count;
        public final boolean flag;
        public final List<ControlInfo> controls;
        public final int value;

        public ControlInfoListResponse(byte[] payload)
        {
            super(0x21, -1, payload);

            controls = new ArrayList<ControlInfo>();

            int unused = toInt(payload[0x0]);
            count = toInt(payload[0x1]);
            flag = toInt(payload[0x2]) == 0x01;
            value = toInt(payload[0x3]);

            // Four header bytes plus two per control. For example, a count of 5 needs 14 bytes.
            int minimumSize = 4 + 2 * count;
            if (payload.length < minimumSize)
            {
                throw new IllegalArgumentException(
                        "payload malformed (" + payload.length + " bytes), need to be at least (bytes): " + minimumSize);
            }

            // byte1 holds the type in its low six bits plus two flags in bits 6 and 7. byte2 holds
            // four flags in bits 0 to 3 and a 0..15 value in the high nibble. For example, 0x45
            // gives type 5 with bit 6 set, and byte2 0x31 gives bit 0 set and value 3.
            for (int i = 0, byte1, byte2; i < count; ++i)
            {
                byte1 = toInt(payload[4 + i * 2]);
                byte2 = toInt(payload[5 + i * 2]);
                controls.add(new ControlInfo(
                        ControlInfo.Type.find(byte1 & 0x3F),
                        (byte1 & 0x40) == 0x40,
                        (byte1 & 0x80) == 0x80,
                        (byte2 & 0x01) == 0x01,
                        (byte2 & 0x02) == 0x02,
                        (byte2 & 0x04) == 0x04,
                        (byte2 & 0x08) == 0x08,
                        (byte2 & 0xF0) >> 4));
            }
        }
    }

    public static class SparseEntriesResponse extends CtResponse
    {
        public final int count;
        public final boolean enabled;
        public final SparseArray<Entry> entries;

        public SparseEntriesResponse(byte[] payload)
        {
            super(0x22, -1, payload);
            entries = new SparseArray<>();

            // Both header bytes are masked, so a count of 0x80 is 128 records rather than
            // negative.
            count = payload[0x0] & 0x00FF;
            enabled = (payload[0x1] & 0x00FF) == 0x01;

            final int minimumSize = 2 + 7 * count;
            if (payload.length < minimumSize)
            {
                throw new IllegalArgumentException(
                        "payload malformed (" + payload.length + " bytes), need to be at least (bytes): " + minimumSize);
            }

            for (int i = 0, idx, index, max, stepSize; i < count; ++i)
            {
                // Record i occupies offsets 2 + 7i through 8 + 7i: one index byte, then max, min
                // and step as two-byte pairs.
                idx = i * 7;

                index = toInt(payload[idx + 2]);
                max = toInt(payload[idx + 3], payload[idx + 4]);
                // The same two bytes are kept both as a little-endian integer and as an 8.8
                // fixed-point value. For example, bytes 0x80, 0x03 give 896 and 3.5.
                float max_dB = toFloat(payload[idx + 3], payload[idx + 4]);
                int min = toInt(payload[idx + 5], payload[idx + 6]);
                float min_dB = toFloat(payload[idx + 5], payload[idx + 6]);
                stepSize = toInt(payload[idx + 7], payload[idx + 8]);
                float stepSize_dB = toFloat(payload[idx + 7], payload[idx + 8]);

                // Keyed by the index byte, so a repeated index keeps only the last record.
                entries.put(index, new Entry(index, max, min, stepSize, max_dB, min_dB, stepSize_dB));
            }
        }

        public static class Entry
        {
            public final int index;
            public final int maxValue;
            public final int minValue;
            public final int stepSize;
            public final float stepSizeDb;

            public final float maxDb;

            public final float minDb;

            /**
             * The three float arguments come after stepSize in the order max, min, step, which
             * differs from the field order.
             */
            public Entry(int index, int maxValue, int minValue, int stepSize, float maxDb, float minDb, float stepSizeDb)
            {
                this.index = index;
                this.maxValue = maxValue;
                this.minValue = minValue;
                this.stepSize = stepSize;
                this.maxDb = maxDb;
                this.minDb = minDb;

                this.stepSizeDb = stepSizeDb;
            }

            @Override
            public String toString()
            {
                return "index: " + index + ", max: " + maxValue + ", min: " + minValue + ", stepSize: " + stepSize+ ", max_dB: " + maxDb + ", min_dB: " + minDb+ ", stepSize_dB: " + stepSizeDb;
            }
        }
    }

    public static class ModelNameResponse extends PayloadResponse
    {
        public final String modelName;

        public ModelNameResponse(byte[] payload)
        {
            // Command 0x09 with a minimum of 8 bytes. Byte 0 is skipped, and the rest is read as
            // one string and then trimmed.
            super(0x08, payload);

            int idx = 0;

            byte validNum = payload[idx++];

            String info = ByteParser.readString(payload, idx, payload.length - idx);

            // cut the string after its last printable character
            int length = info.length();
            // Scans back from the end for the last character at or above 0x20 and cuts after it.
            // "ABC\0\0" becomes "ABC". If no such character is found after index 0, the string is
            // left unchanged.
            while (length > 1)
            {
                length--;
                if (info.charAt(length) >= 0x20)
                {
                    info = info.substring(0, length + 1);
                    break;
                }
            }

            modelName = info;
        }
    }

    public static class ReadStringResponse extends PayloadResponse
    {
        public final String text;

        public ReadStringResponse(byte[] payload)
        {
            // The required size is the payload's own length, so the base check passes for any
            // non-null payload.
            super(payload.length, payload);

            byte readStringCommandId = payload[0x0];
            int hardcodedStringLen = ByteParser.readInt(payload, 1, 4);

            // If the 4-byte length at offset 1 is less than the payload length, that many bytes
            // are read from offset 5. Otherwise byte 1 is taken as the length and the string
            // starts at offset 2. A 20-byte payload with a length of 10 reads from offset 5.
            text = hardcodedStringLen < payload.length
                    ? ByteParser.readString(payload, 5, hardcodedStringLen)
                    : ByteParser.readString(payload, 2, payload[1]);
        }
    }

    public static class PayloadResponse extends CtResponse
    {

        protected PayloadResponse(int payloadSize, byte[] payload)
        {
            // Fixes the command ID at 0x09 for the model-name, version, meter and string
            // subclasses, which supply their own minimum length.
            super(0x09, payloadSize, payload);
        }
    }

    public static class IntValueResponse extends FlaggedResponse
    {
        public final int intValue;

        public IntValueResponse(byte[] payload)
        {
            // Requires 5 bytes and always passes false as the flag. The value is the little-endian
            // 32-bit integer at bytes 1 to 4.
            super(5, payload, false);

            intValue = toInt(payload[0x1], payload[0x2], payload[0x3], payload[0x4]);
        }
    }

    public static class SDCardModeResponse extends FlaggedResponse
    {
        public final CtDeviceConstant.SDCardPlaybackMode playbackMode;

        public SDCardModeResponse(byte[] payload)
        {
            super(2, payload, false);

            // Byte 1 becomes the playback mode through SDCardPlaybackMode.find.
            playbackMode = CtDeviceConstant.SDCardPlaybackMode.find(payload[0x1]);
        }
    }

    public static class FlaggedResponse extends CtResponse
    {
        public final boolean flagValue;

        protected FlaggedResponse(int payloadSize, byte[] payload, boolean expectedFlag)
        {
            // Command 0x9D. flagValue is set from the caller's argument, not read from the payload
            // here.
            super(0x9D, payloadSize, payload);

            flagValue = expectedFlag;
        }
    }

    public static class StringValueResponse extends FlaggedResponse
    {
        public final String stringValue;

        public StringValueResponse(byte[] payload)
        {
            // The flag is true when byte 1 is exactly 1. A size of -1 skips the base length check,
            // so the string length is taken from whatever bytes follow.
            super(-1, payload, payload[1] == (byte)0x01);

            // Everything after the two header bytes is UTF-16LE. For example, 'H', 0, 'i', 0 gives
            // "Hi", and a two-byte 0x0000 body gives "".
            int stringSize = payload.length - 2;

            String value;

            if (stringSize == 2 && payload[2] == 0 && payload[3] == 0)
            {
                // an unexpected 0x0000 string value is replaced with ""
                value = "";
            }
            else
            {
                byte[] stringValueBytes = new byte[stringSize];
                System.arraycopy(payload, 2, stringValueBytes, 0, stringSize);

                value = new String(stringValueBytes, StandardCharsets.UTF_16LE);
            }

            stringValue = value;
        }
    }

    public static class MuteLevelResponse extends CtResponse
    {
        public int level;

        public boolean muteFlag;

        public int sourceValue;

        public MuteLevelResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0x6D. Code 1 stores byte 1 as a signed value, and code 2 splits byte 2 into
            // a mute bit and a level.
            super(0x6D, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 1:
                {
                    byte value = payload[1];

                    sourceValue = value;
                }
                break;

                case 2:
                {
                    byte first = payload[1];

                    byte levelByte = payload[2];

                    // Bit 7 is the mute flag and the low seven bits are the level, so 0x85 gives
                    // muted level 5 and 0x05 gives unmuted level 5.
                    boolean muted = ((toInt(levelByte) & 0x80) >> 7) == 0x01;
                    int level = toInt(levelByte) & 0x7F;

                    this.muteFlag = muted;

                    this.level = level;

                    byte last = payload[3];
                }
                break;
            }
        }
    }

    public static class DeviceModeResponse extends CtResponse
    {
        public final int deviceId;
        public final CtDeviceConstant.DeviceModeID deviceMode;

        public DeviceModeResponse(byte[] payload)
        {
            super(0x9C, 6, payload);

            int idValue = payload[0x0];

            // Requires 6 bytes: byte 1 goes through DeviceModeID.find, and the device ID is the
            // little-endian value at 2 to 5.
            deviceMode = CtDeviceConstant.DeviceModeID.find(payload[0x1]);
            deviceId = toInt(payload[0x2], payload[0x3], payload[0x4], payload[0x5]);
        }
    }

    public static class PromptStateResponse extends CtResponse
    {
        public final CtDeviceConstant.AudioPromptState promptState;

        public PromptStateResponse(byte[] payload)
        {
            super(0x99, 1, payload);

            // One byte mapped through AudioPromptState.find.
            promptState = CtDeviceConstant.AudioPromptState.find(payload[0x0]);
        }
    }

    public static class SpeakerTargetResponse extends CtResponse
    {
        public ArrayList<CtDeviceConstant.SpeakerOutputTargetSelectionControl> targetList;

        public SpeakerTargetResponse(byte[] payload, int maxPayloadSize)
        {
            // Command 0x2C. Only code 1 fills targetList, and for other codes the list stays null.
            super(0x2C, maxPayloadSize, payload);

            int operationCode = payload[0x0];

            switch (operationCode)
            {
                case 1:
                {
                    byte[] bytes = new byte[4];

                    System.arraycopy(payload, 1, bytes, 0, 4);

                    ArrayList<CtDeviceConstant.SpeakerOutputTargetSelectionControl> targetList = new ArrayList<>();

                    byte maskByte;

                    CtDeviceConstant.SpeakerOutputTargetSelectionControl target;

                    for (int i = 0; i < CtDeviceConstant.SpeakerOutputTargetSelectionControl.values().length; ++i)
                    {
                        // Target i is tested against byte i / 8, so targets 0 to 7 use byte 0 and
                        // 8 to 15 use byte 1. A target is added only when every bit of its value
                        // is set. An enum with more than 32 constants would index past the four
                        // bytes.
                        maskByte = bytes[i / 8];
                        target = CtDeviceConstant.SpeakerOutputTargetSelectionControl.values()[i];

                        if ((maskByte & target.value) == target.value)
                        {
                            targetList.add(target);
                        }
                    }

                    this.targetList = targetList;
                }
                break;
            }
        }
    }

    // -------------------------------------------------------

    public CtResponse(int commandID, int payloadSize)
    {
        // Only upper bounds are checked. Negative values, such as the -1 size some subclasses
        // pass, are accepted.
        if (commandID > 0xFF)
        {
            throw new IllegalArgumentException("payload malformed, invalid commandID: " + commandID);
        }

        if (payloadSize > 0xFF)
        {
            throw new IllegalArgumentException("payload malformed, invalid payloadSize: " + payloadSize);
        }

        this.commandID = commandID;
        this.payloadSize = payloadSize;
    }

    public CtResponse(int commandID, int payloadSize, byte[] payload)
    {
        // Runs before the subclass body, so a payload shorter than payloadSize throws before any
        // subclass field is read.
        this(commandID, payloadSize);

        validatePayload(payload);
    }

    private void validatePayload(byte[] payload)
    {
        // A null payload counts as 0 bytes, so it passes when payloadSize is 0 or negative.
        int actualSize = payload != null ? payload.length : 0;

        if (actualSize < payloadSize)
        {
            throw new IllegalArgumentException(
                    "payload malformed (" + actualSize + " bytes), need to be at least (bytes): " + payloadSize);
        }
    }

    private static void requireRange(byte[] payload, int offset, int length)
    {
        // Written as offset > length - count so the check cannot overflow int. With a 10-byte
        // payload, offset 8 and length 3 give 8 > 7 and throw, while offset 7 passes.
        if (offset < 0 || length < 0 || offset > payload.length - length)
        {
            throw new IllegalArgumentException(
                    "payload malformed (" + payload.length + " bytes), invalid range: offset " + offset + ", length " + length);
        }
    }

    public String getCommandIDHexString()
    {
        // Lowercase without padding: 0x9d gives "0x9d" and 0x07 gives "0x7".
        return "0x" + Integer.toHexString(commandID);
    }

    public int getStringLen(byte[] payload, int startIndex)
    {
        // Returns the distance to the first zero byte after startIndex. With no zero byte it
        // returns payload.length.
        int length = payload.length;
        for (int i = startIndex; i < payload.length; ++i) {
            if (payload[i] == 0) {
                length = i - startIndex;
                break;
            }
        }
        return length;
    }

    public static int toInt(byte b1, byte b2)
    {
        // Unsigned little-endian 16-bit value in 0..65535: 0x34, 0x12 gives 0x1234.
        return (b1 & 0x00FF) | ((b2 & 0x00FF) << 8);
    }

    public int toInt(byte b1)
    {
        // Masks the byte to 0..255, so 0xFF gives 255.
        return b1 & 0x00FF;
    }

    public int toInt(byte b1, byte b2, byte b3, byte b4)
    {
        // b4 is the most significant byte, so 00 00 00 80 gives Integer.MIN_VALUE.
        return (b1 & 0x00FF) | ((b2 & 0x00FF) << 8) | ((b3 & 0x00FF) << 16) | ((b4 & 0x00FF) << 24);
    }

    public long toLong(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8)
    {
        // Each byte is cast to long before shifting, so the 32- to 56-bit shifts keep their bits
        // instead of wrapping as they would on an int.
        return (((long)(b1 & 0x00FF)) ) | (((long)(b2 & 0x00FF)) << 8) | (((long)(b3 & 0x00FF)) << 16) | (((long)(b4 & 0x00FF)) << 24)
               | (((long)(b5 & 0x00FF)) << 32) | (((long)(b6 & 0x00FF)) << 40) | (((long)(b7 & 0x00FF)) << 48) | (((long)(b8 & 0x00FF)) << 56)
                ;
    }

    // 8.8 fixed point: b2 holds the signed integer part, b1 the fraction
    public float toFloat(byte b1, byte b2)
    {
        // Sums the bits of b2 with bit 7 worth -128, which reads it as a two's-complement integer:
        // 0xFA gives -6 and 0x03 gives 3.
        float integerPart = ((b2 & 0x80) == 0x80 ? -128.0f : 0.0f) + ((b2 & 0x40) == 0x40 ? 64.0f : 0.0f)
                + ((b2 & 0x20) == 0x20 ? 32.0f : 0.0f) + ((b2 & 0x10) == 0x10 ? 16.0f : 0.0f)
                + ((b2 & 0x08) == 0x08 ? 8.0f : 0.0f) + ((b2 & 0x04) == 0x04 ? 4.0f : 0.0f)
                + ((b2 & 0x02) == 0x02 ? 2.0f : 0.0f) + ((b2 & 0x01) == 0x01 ? 1.0f : 0.0f);
        // Each bit of b1 is worth a power of one half from 0.5 down to 1/256, so 0x80 gives 0.5
        // and 0xC0 gives 0.75.
        float fractionPart = ((b1 & 0x80) == 0x80 ? 0.5f : 0.0f) + ((b1 & 0x40) == 0x40 ? 0.25f : 0.0f)
                + ((b1 & 0x20) == 0x20 ? 0.125f : 0.0f) + ((b1 & 0x10) == 0x10 ? 0.0625f : 0.0f)
                + ((b1 & 0x08) == 0x08 ? 0.03125f : 0.0f) + ((b1 & 0x04) == 0x04 ? 0.015625f : 0.0f)
                + ((b1 & 0x02) == 0x02 ? 0.0078125f : 0.0f) + ((b1 & 0x01) == 0x01 ? 0.00390625f : 0.0f);
        // The fraction is added when the integer part is non-negative and subtracted otherwise.
        // 0x80, 0x03 gives 3.5, and 0x80, 0xFA gives -6.5.
        return integerPart >= 0.0f ? integerPart + fractionPart : integerPart - fractionPart;
    }

    public float toFloat(byte b1, byte b2, byte b3, byte b4)
    {
        // IEEE 754 single precision in little-endian order: 00 00 80 3F gives 1.0.
        return ByteBuffer.wrap(new byte[]{b1, b2, b3, b4}).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public boolean isMSBSet(byte b)
    {
        // True when bit 7 is set, so 0x85 gives true and 0x05 false.
        return (b & 0x80) == 0x80;
    }

    public int lower7BitsToInt(byte b)
    {
        // Drops bit 7: 0x85 gives 5, in the range 0..127.
        return b & 0x7F;
    }
}
