/*
 * Maps 16-bit button IDs to named constants; find() scans the constants in order and returns
 * UNDEFINED for any value not listed, so an unknown ID never throws.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$HardwareButtonID {
    UNDEFINED(0x0000),
    SBX(0x0001),
    SCOUT(0x0002),
    DIALOG_PLUS(0x0003),
    VOICE_FOCUS(0x0004),
    ID_MIC_MUTE(0x0005),
    BLUETOOTH_CONNECT(0x0006),
    BLUETOOTH_PICKUP(0x0007),
    MASTER_MUTE(0x0008),
    NOISE_REDUCTION(0x0009),
    MP3_PLAY_PAUSE(0x000A),
    MP3_PREV_TRACK(0x000B),
    MP3_NEXT_TRACK(0x000C),
    MP3_PREV_FOLDER(0x000D),
    MP3_NEXT_FOLDER(0x000E),
    MP3_VOICE_PLAYBACK(0x000F),
    MP3_VOICE_RECORD(0x0010),
    VIP(0x0011),
    MEGAPHONE(0x0012),
    ROAR(0x0013),
    XVOICE(0x0014),
    MEGAPHONE_VOICEFX_SHORTCUT(0x0015),
    SCREAM(0x0016),
    TERA_BASS(0x0017),
    /**
     * For IDs 0x0001 to 0x0018, ID n pairs with the HardwareButtonMask bit 1 << (n - 1); for
     * example TERA_BASS, 0x17 or 23, pairs with 0x400000.
     */
    SPDIF_OPTICAL_IN(0x0018),
    XFI(0x0019),
    XFI_SUPERWIDE(0x001A),
    NIGHT(0x001B),
    XFI_NIGHT(0x001C),
    POWER(0x001D),
    SUPERXFI(0x001E),
    AMBIENT_MIC_MONITOR_ON_OFF(0x001F),
    LED_ON_OFF(0x0020),
    LINK_ON_PAIR_OFF_SEARCHING(0x0021),
    STOP(0x0022),
    FORWARD(0x0023),
    REWIND(0x0024),
    PARTY_MODE(0x0025),
    /**
     * All sixteen bits are set here, so find(0xFFFF) returns this constant rather than UNDEFINED.
     */
    BUTTONMASK(0xFFFF);

    public final int value;

    CtDeviceConstant$HardwareButtonID(int value){
        this.value = value;
    }

    /**
     * Find the respective hardware button ID by using its value
     *
     * @param value integer value to match
     * @return hardware button ID
     */
    public static CtDeviceConstant$HardwareButtonID find(int value) {
        for (CtDeviceConstant$HardwareButtonID hardwareButtonID : values()) {
            if (hardwareButtonID.value == value) {
                return hardwareButtonID;
            }
        }
        // UNDEFINED also owns 0x0000, so find(0) and an unlisted value such as 0x0026 give the
        // same result.
        return UNDEFINED;
    }
}
