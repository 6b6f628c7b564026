/*
 * Turns a list of downloaded head-profile records into binary device-data packets and a short
 * summary blob, then hands both to an OnGetDataCompleteListener. onDevicesResult maps the HTTP
 * result code. Only mapped code 100 builds output; any other code reports a null blob and a null
 * list. Each record's type picks one of three fixed layouts. Each layout holds a four-byte tag, a
 * big-endian header length, padded text fields, a 64-byte key area, a second tag, the profile size
 * and the profile bytes fetched from SXFICacheMgrLib. The summary holds the head profile ID, the
 * default flag and the record count.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;

import app.image.MessageFormatter;

import java.util.ArrayList;

public final class HeadProfileDataCallback implements OnDevicesListener {
    public final OnGetDataCompleteListener listener;
    public final SXFIHeadProfileInfo profileInfo;
    /**
     * Copied into byte 32 of the summary blob as 1 or 0.
     */
    public final boolean isDefault;
    /**
     * Only its context is used here, for mapping the result code.
     */
    public final SXFIDeviceDataMgr request;

    public HeadProfileDataCallback(SXFIDeviceDataMgr request, SXFIHeadProfileInfo headProfile, boolean isDefault, OnGetDataCompleteListener listener) {
        this.request = request;
        this.profileInfo = headProfile;
        this.isDefault = isDefault;
        this.listener = listener;
    }

    @Override
    public final void onDevicesResult(int i, ArrayList arrayList, boolean z) {
        SXFIDeviceData sXFIDeviceData;
        StringBuilder t2 = MessageFormatter.newBuilder("getHeadProfileData.onHeadProfileDownloadDone> httpResCode: ", i, ", headprofileID ");
        SXFIHeadProfileInfo sXFIHeadProfileInfo = this.profileInfo;
        t2.append(sXFIHeadProfileInfo.getID());
        SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", t2.toString(), true);

        byte[] blob;
        // The listener is given this mapped value, not the raw HTTP code.
        int mapErrorCode = MiscUtils.mapErrorCode(this.request.context, i, z);
        if (mapErrorCode != 100) {
            // Failure path: the listener gets the mapped code with a null blob and a null list,
            // and the incoming records are dropped.
            blob = null;
            arrayList = null;
        } else {
            ArrayList arrayList2 = new ArrayList();
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                DownloadRequest downloadRequest = (DownloadRequest) arrayList.get(i2);
                int i3 = downloadRequest.type;
                // The first four characters of pathTokenD become the tag that sits right before
                // the profile size in every layout.
                char[] cArr = SdkUtils.pathTokenD;
                byte[] bArr = null;
                // The HEAD_PROFILE rank is the profile type passed to getProfile; only a rank of
                // zero or more fetches bytes, otherwise the array stays null.
                HeadProfileType headProfileType = HeadProfileType.HEAD_PROFILE;
                // Type 3 uses the 154-byte header layout in the else branch below, type 4 the
                // 158-byte one, and every other type the 124-byte one.
                if (i3 != 3) {
                    if (i3 != 4) {
                        String sn = downloadRequest.serialNumber;
                        int o2 = headProfileType.rank;
                        if (o2 >= 0) {
                            String country = downloadRequest.regionCode;
                            int version = downloadRequest.version;
                            String headProfileId = downloadRequest.profileId;
                            bArr = SXFICacheMgrLib.getProfile(headProfileId, o2, version, country);
                        }

                        // Layout for other types: tag A at 0-3, header length at 4-7, profile ID
                        // at 8-39, pairing code at 40-47, four zero bytes at 48-51, key at 52-115,
                        // tag D at 116-119, profile size at 120-123 and profile bytes from 124.
                        int length = bArr.length;
                        byte[] bArr2 = new byte[length + 124];
                        for (int i6 = 0; i6 < 4; i6++) {
                            bArr2[i6] = (byte) SdkUtils.pathTokenA[i6];
                        }

                        // 108 is the span from byte 8 up to tag D at 116, that is, the fields
                        // between the two tags.
                        SdkUtils.writeBigEndianInt(108, bArr2, 4);

                        String headProfileId = downloadRequest.profileId;
                        // Profile IDs are right-padded with '0' characters or cut to 32, so "ab12"
                        // becomes "ab12" followed by 28 zeros; exactly 32 bytes of the encoding
                        // are copied.
                        if (headProfileId.length() < 32) {
                            int length2 = 32 - headProfileId.length();
                            for (int j3 = 0; j3 < length2; j3++) {
                                headProfileId = (headProfileId + "0");
                            }
                        } else if (headProfileId.length() > 32) {
                            headProfileId = headProfileId.substring(0, 32);
                        }
                        System.arraycopy(headProfileId.getBytes(), 0, bArr2, 8, 32);

                        String pairingCode = downloadRequest.pairingCode;
                        // Pairing codes shorter than 8 are left-padded with '0', so "4321" becomes
                        // "00004321".
                        if (pairingCode.length() < 8) {
                            int length3 = 8 - pairingCode.length();
                            for (int key3 = 0; key3 < length3; key3++) {
                                pairingCode = ("0" + pairingCode);
                            }
                        } else if (pairingCode.length() > 8) {
                            pairingCode = pairingCode.substring(pairingCode.length() - 9);
                        }
                        System.arraycopy(pairingCode.getBytes(), 0, bArr2, 40, 8);

                        SdkUtils.writeBigEndianInt(0, bArr2, 48);

                        String keyHex = downloadRequest.profileData;
                        if (keyHex != null) {
                            // The hex key is decoded into the area starting at 52; without a key,
                            // bytes 52-115 are zero.
                            SdkUtils.hexStringToBytes(keyHex, bArr2, 52);
                        } else {
                            for (int j3 = 52; j3 < 116; j3++) {
                                bArr2[j3] = 0;
                            }
                        }

                        for (int j3 = 116; j3 < 120; j3++) {
                            bArr2[j3] = (byte) cArr[j3 - 116];
                        }

                        // The profile size is written big-endian just before the profile bytes, so
                        // the packet ends at 124 plus that size.
                        SdkUtils.writeBigEndianInt(length, bArr2, 120);
                        System.arraycopy(bArr, 0, bArr2, 124, length);

                        // In this layout the raw, unpadded serial number goes into SXFIDeviceData.
                        sXFIDeviceData = new SXFIDeviceData(bArr2, sn, downloadRequest.timestamp, downloadRequest.keyName, downloadRequest.samplingRate);
                    } else {
                        String deviceName2 = downloadRequest.channelLayout;
                        String sn2 = downloadRequest.serialNumber;
                        int o3 = headProfileType.rank;
                        byte[] bArr3 = null;
                        if (o3 >= 0) {
                            String country2 = downloadRequest.regionCode;
                            int version2 = downloadRequest.version;
                            String headProfileId2 = downloadRequest.profileId;
                            bArr3 = SXFICacheMgrLib.getProfile(headProfileId2, o3, version2, country2);
                        }

                        // Type 4 layout: tag C, header length 142, profile ID at 8-39, serial at
                        // 40-49, sampling rate at 50-53, key at 54-117, channel layout at 118-149,
                        // tag D at 150-153, profile size at 154-157 and profile from 158.
                        int length4 = bArr3.length;
                        byte[] bArr4 = new byte[length4 + 158];
                        for (int j3 = 0; j3 < 4; j3++) {
                            bArr4[j3] = (byte) SdkUtils.pathTokenC[j3];
                        }

                        SdkUtils.writeBigEndianInt(142, bArr4, 4);

                        String headProfileId3 = downloadRequest.profileId;
                        if (headProfileId3.length() < 32) {
                            int length5 = 32 - headProfileId3.length();
                            for (int j4 = 0; j4 < length5; j4++) {
                                headProfileId3 = (headProfileId3 + "0");
                            }
                        } else if (headProfileId3.length() > 32) {
                            headProfileId3 = headProfileId3.substring(0, 32);
                        }
                        System.arraycopy(headProfileId3.getBytes(), 0, bArr4, 8, 32);

                        // Serials shorter than 10 are left-padded with '0', so "12345" becomes
                        // "0000012345"; the padded value is also the one stored in SXFIDeviceData.
                        if (sn2.length() < 10) {
                            int length6 = 10 - sn2.length();
                            for (int j4 = 0; j4 < length6; j4++) {
                                sn2 = ("0" + sn2);
                            }
                        } else if (sn2.length() > 10) {
                            sn2 = sn2.substring(sn2.length() - 11);
                        }
                        System.arraycopy(sn2.getBytes(), 0, bArr4, 40, 10);

                        char[] cArr2 = MiscUtils.ALPHANUMERIC;
                        byte[] bArr5 = new byte[4];
                        int flags = downloadRequest.samplingRate;
                        // Example: 48000 is 0x0000BB80, split here as 00 00 BB 80 and swapped
                        // below into 80 BB 00 00 before being copied to bytes 50-53.
                        bArr5[0] = (byte) (flags >>> 24);
                        bArr5[1] = (byte) (flags >>> 16);
                        bArr5[2] = (byte) (flags >>> 8);
                        bArr5[3] = (byte) flags;

                        // reverse to little-endian byte order
                        for (int i7 = 0; i7 < 2; i7++) {
                            int i8 = 3 - i7;
                            byte b2 = bArr5[i8];
                            bArr5[i8] = bArr5[i7];
                            bArr5[i7] = b2;
                        }

                        System.arraycopy(bArr5, 0, bArr4, 50, 4);

                        String keyHex2 = downloadRequest.profileData;
                        if (keyHex2 != null) {
                            SdkUtils.hexStringToBytes(keyHex2, bArr4, 54);
                        } else {
                            for (int j4 = 54; j4 < 118; j4++) {
                                bArr4[j4] = 0;
                            }
                        }

                        // The channel layout is right-padded with '0' or cut to 32 characters, in
                        // the same way as the profile ID.
                        if (deviceName2.length() < 32) {
                            int length7 = 32 - deviceName2.length();
                            for (int j5 = 0; j5 < length7; j5++) {
                                deviceName2 = (deviceName2 + "0");
                            }
                        } else if (deviceName2.length() > 32) {
                            deviceName2 = deviceName2.substring(0, 32);
                        }
                        System.arraycopy(deviceName2.getBytes(), 0, bArr4, 118, 32);

                        for (int j4 = 150; j4 < 154; j4++) {
                            bArr4[j4] = (byte) cArr[j4 - 150];
                        }

                        SdkUtils.writeBigEndianInt(length4, bArr4, 154);
                        System.arraycopy(bArr3, 0, bArr4, 158, length4);

                        sXFIDeviceData = new SXFIDeviceData(bArr4, sn2, downloadRequest.timestamp, downloadRequest.keyName, downloadRequest.samplingRate);
                    }
                } else {
                    // Type 3 layout: like type 4 without the sampling rate, so tag B, header
                    // length 138, key at 50-113, channel layout at 114-145, tag D at 146-149, size
                    // at 150-153 and profile from 154.
                    String deviceName3 = downloadRequest.channelLayout;
                    String sn3 = downloadRequest.serialNumber;
                    int o4 = headProfileType.rank;
                    if (o4 >= 0) {
                        String country3 = downloadRequest.regionCode;
                        int version3 = downloadRequest.version;
                        String headProfileId4 = downloadRequest.profileId;
                        bArr = SXFICacheMgrLib.getProfile(headProfileId4, o4, version3, country3);
                    }

                    int length8 = bArr.length;
                    byte[] bArr6 = new byte[length8 + 154];
                    for (int j4 = 0; j4 < 4; j4++) {
                        bArr6[j4] = (byte) SdkUtils.pathTokenB[j4];
                    }

                    // 138 is 142 minus the four sampling-rate bytes that this layout lacks.
                    SdkUtils.writeBigEndianInt(138, bArr6, 4);

                    String headProfileId5 = downloadRequest.profileId;
                    if (headProfileId5.length() < 32) {
                        int length9 = 32 - headProfileId5.length();
                        for (int j4 = 0; j4 < length9; j4++) {
                            headProfileId5 = (headProfileId5 + "0");
                        }
                    } else if (headProfileId5.length() > 32) {
                        headProfileId5 = headProfileId5.substring(0, 32);
                    }
                    System.arraycopy(headProfileId5.getBytes(), 0, bArr6, 8, 32);

                    if (sn3.length() < 10) {
                        int length10 = 10 - sn3.length();
                        for (int j4 = 0; j4 < length10; j4++) {
                            sn3 = ("0" + sn3);
                        }
                    } else if (sn3.length() > 10) {
                        sn3 = sn3.substring(sn3.length() - 11);
                    }
                    System.arraycopy(sn3.getBytes(), 0, bArr6, 40, 10);

                    String keyHex3 = downloadRequest.profileData;
                    if (keyHex3 != null) {
                        SdkUtils.hexStringToBytes(keyHex3, bArr6, 50);
                    } else {
                        for (int j4 = 50; j4 < 114; j4++) {
                            bArr6[j4] = 0;
                        }
                    }

                    if (deviceName3.length() < 32) {
                        int length11 = 32 - deviceName3.length();
                        for (int j5 = 0; j5 < length11; j5++) {
                            deviceName3 = (deviceName3 + "0");
                        }
                    } else if (deviceName3.length() > 32) {
                        deviceName3 = deviceName3.substring(0, 32);
                    }
                    System.arraycopy(deviceName3.getBytes(), 0, bArr6, 114, 32);

                    for (int j4 = 146; j4 < 150; j4++) {
                        bArr6[j4] = (byte) cArr[j4 - 146];
                    }

                    SdkUtils.writeBigEndianInt(length8, bArr6, 150);
                    System.arraycopy(bArr, 0, bArr6, 154, length8);

                    sXFIDeviceData = new SXFIDeviceData(bArr6, sn3, downloadRequest.timestamp, downloadRequest.keyName, downloadRequest.samplingRate);
                }

                // Packets keep the order of the incoming records.
                arrayList2.add(sXFIDeviceData);
            }

            int size = arrayList.size();
            // Summary blob: 32 bytes of the head profile ID, the default flag at 32 and the record
            // count at 33; the ID must encode to at least 32 bytes or arraycopy throws.
            byte[] bArr7 = new byte[34];
            System.arraycopy(sXFIHeadProfileInfo.getHeadProfileID().getBytes(), 0, bArr7, 0, 32);
            bArr7[32] = this.isDefault ? (byte) 1 : (byte) 0;
            // The count is stored in one byte, so 300 records would read back as 44.
            bArr7[33] = (byte) size;

            blob = bArr7;
            // The listener receives the built packets in place of the raw records.
            arrayList = arrayList2;
        }

        this.listener.onGetData(mapErrorCode, blob, arrayList);
    }
}
