package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.CRC32;

import utils.ByteUtils;

/*
 * Constant holders and small value types for device identity, firmware versions,
 * hardware buttons and queued data transfers.
 */
public class CtDevice
{
    public ArrayList<CtDeviceConstant.TVBoxControlEnum> tvBoxControls;
    public ScheduledFuture<?> timeoutFuture = null;
    public int currentChannel = 1;

    public class DataTransfer
    {
        public int checksum = 0;
        public int sentCount = 0;
        public int ackCount = 0;
        public int nakCount = 0;
        public int timeoutCount = 0;
        public int state = 2;
        public int offset = 0;
        public int chunkSize = 0;
        public int totalSize = 0;
        public int sequence = 0;
        public int retries = 0;
        public int lastError = 0;
        public long startTime = 0L;
        public boolean paused = false;
        public List<Double> values = new ArrayList<>();
        public CtDeviceConstant.DataTransferStatus transferStatus = CtDeviceConstant.DataTransferStatus.TRANSMITTING;
        public int progress = 0;
        public int maxRetries = 3;
        public boolean enabled = true;
        public int resultCode = -1;
        public byte[] data;
        public int type;
        public int hash;

        public DataTransfer(byte[] bArr, int type) {
            // The payload is copied so later changes to the caller's array cannot drift from the
            // checksum taken below.
            byte[] bArr2 = new byte[bArr.length];
            this.data = bArr2;
            System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
            this.type = type;
            CRC32 crc32 = new CRC32();
            crc32.update(this.data, 0, this.data.length);
            // CRC32 yields an unsigned 32-bit value in a long, so the int cast can come out
            // negative; compare checksums as ints, not as longs.
            this.checksum = (int) crc32.getValue();
            // DataTransfer does not override hashCode, so this is a per-instance identity value:
            // two transfers of identical bytes get different hashes.
            this.hash = hashCode();
        }

        public boolean isInState(int i) {
            return this.state == i;
        }
    }

    @Keep
    public static class RRDataObj
    {
        public final byte[] m_bytesRRData;
        public final int m_nMetaDataSize;

        public RRDataObj(byte[] bytesRRData)
        {
            // The array is kept without copying and must hold at least 8 bytes for the length read
            // below.
            m_bytesRRData = bytesRRData;

            // Metadata length field at offset 4, plus the two 4-byte header fields
            m_nMetaDataSize = ByteUtils.toInt(m_bytesRRData, 4, 4) + 4 + 4;
        }
    }

    @Keep
    public static class HardwareButtonIDFlag
    {
        public final CtDeviceConstant.HardwareButtonID ButtonID;
        public final int ButtonFlag;

        public HardwareButtonIDFlag(int count)
        {
            // Low 12 bits select the button; e.g. 0x3005 gives ID 0x005 and flag 0x3000.
            int ButtonIDValue = count & 0x0FFF;
            // The flag nibble is kept in place, not shifted down, and bits above 15 are dropped.
            int ButtonFlagValue = count & 0x0000F000;

            ButtonID = CtDeviceConstant.HardwareButtonID.find(ButtonIDValue);
            ButtonFlag = ButtonFlagValue;
        }
    }

    public static class DeviceIdentity
    {
        public final CtDeviceConstant.Model model;
        public final CtDeviceConstant.Vendor vendor;
        public final int channel;
        public final int revision;

        public DeviceIdentity(CtDeviceConstant.Model model, CtDeviceConstant.Vendor vendor, int channel, int revision)
        {
            this.model = model;
            this.vendor = vendor;
            this.channel = channel;
            this.revision = revision;
        }
    }

    @Keep
    public static class FirmwareVersion
    {
        public final int mnFirmwareVersion;
        public final int mnFirmwareFormat;


        public FirmwareVersion(int nFirmwareVersion, int nFirmwareFormat)
        {
            mnFirmwareVersion = nFirmwareVersion;
            mnFirmwareFormat = nFirmwareFormat;
        }

        /**
         * Each getter returns -1 for any format other than 1, 3 or 4.
         */
        public int GetMajor()
        {
            int nMajor = -1;

            // Format 1 packs 8-bit major, 8-bit minor and 16-bit build: 0x01020003 reads as 1.2.3.
            if (mnFirmwareFormat == 1) {
                nMajor = (mnFirmwareVersion & 0xFF000000) >>> 24;
            } else if (mnFirmwareFormat == 3) {
                // Format 3 packs 4-bit major, 6-bit minor and 22-bit build: 0x10400005 reads as
                // 1.1.5.
                nMajor = (mnFirmwareVersion & 0xF0000000) >>> 28;
            } else if (mnFirmwareFormat == 4) {
                // The unsigned shift keeps the top-bit field non-negative.
                nMajor = (mnFirmwareVersion & 0xE0000000) >>> 29;
            }

            return nMajor;
        }

        public int GetMinor()
        {
            int nMinor = -1;

            if (mnFirmwareFormat == 1) {
                nMinor = (mnFirmwareVersion & 0x00FF0000) >> 16;
            } else if (mnFirmwareFormat == 3) {
                nMinor = (mnFirmwareVersion & 0x0FC00000) >> 22;
            } else if (mnFirmwareFormat == 4) {
                nMinor = (mnFirmwareVersion & 0x1F800000) >> 23;
            }

            return nMinor;
        }

        public int GetBuild()
        {
            int nBuild = -1;

            if (mnFirmwareFormat == 1) {
                nBuild = (mnFirmwareVersion & 0x0000FFFF);
            } else if (mnFirmwareFormat == 3) {
                nBuild = (mnFirmwareVersion & 0x003FFFFF);
            } else if (mnFirmwareFormat == 4) {
                // Format 4 carries no build field, so a fixed build is reported.
                nBuild = 9999;
            }

            return nBuild;
        }
    }

    public static class McuInfo
    {
        public final int major;
        public final int minor;
        public final int build;
        public final CtDeviceConstant.MCUType mcuType;

        public McuInfo(int major, int minor, int build, CtDeviceConstant.MCUType mcuType)
        {
            this.major = major;
            this.minor = minor;
            this.build = build;
            this.mcuType = mcuType;
        }
    }

    @Keep
    public static class SuperXFiControlInfo
    {
        public static final int CHANNEL_2_0 = 0;
        public static final int CHANNEL_5_1 = 1;
        public static final int CHANNEL_5_1_2 = 2;
        public static final int CHANNEL_7_1 = 3;
        public byte HeadProfileVersion;
        public int HeadProfileFormatVersion;
        public int HeadProfileTypeSupport;
        public static final int AUDIO_OUTPUT_CONFIG_HEADPHONE = 0;
        public static final int AUDIO_OUTPUT_CONFIG_SPEAKER = 1;
        public static final int AUDIO_OUTPUT_CONFIG_KARAOKE = 2;
        public int HeadProfileChannelSupport;
        /**
         * These values are single bits, so a device can report several formats OR-ed together.
         */
        public static final int HPCFormatSupport_NotAvailable = 0;
        public static final int HPCFormatSupport_Raw = 1;
        public static final int HPCFormatSupport_HCP0 = 2;
        public static final int HPCFormatSupport_HCP1 = 4;
        public static final int HPCFormatSupport_HCP2 = 8;
        public static final int HPCFormatSupport_HCP3 = 16;
        public int HCPFormat;
        /**
         * Channel support is a bit mask, unlike the sequential CHANNEL_ indexes above.
         */
        public static final int RRChannelSupport_2_0 = 1;
        public static final int RRChannelSupport_5_1_2 = 2;
        public static final int RRChannelSupport_7_1 = 4;
        public static final int RRChannelSupport_7_1_2 = 8;
        public static final int RRChannelSupport_MULTI_MODE_RR = 128;
        public byte HCPVersion;
    }

    public static class ControlInfoHolder
    {
        /**
         * ConcurrentHashMap rejects null keys and values.
         */
        public final ConcurrentHashMap<Integer, ControlInfo> controlInfoMap;

        public ControlInfoHolder()
        {
            CtDeviceConstant.QueryProgressType type = CtDeviceConstant.QueryProgressType.NOT_DONE;
            controlInfoMap = new ConcurrentHashMap<>();
        }
    }
}
