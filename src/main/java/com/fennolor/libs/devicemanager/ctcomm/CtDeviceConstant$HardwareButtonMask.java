package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * One bit per button, bit 0 through bit 23, all within a positive int. The bit for
 * HardwareButtonID value n is 1 << (n - 1), e.g. SPDIF_OPTICAL_IN ID 0x18 gives 1 << 23 =
 * 0x800000. Bits combine with OR, so 0x0600 carries both PLAY_PAUSE and PREV_TRACK, and each
 * button is tested with a bitwise AND. Buttons from HardwareButtonID.XFI onward have no constant
 * here, so their support cannot be read from these masks. New entries would need the same one-bit
 * spacing to avoid overlapping existing buttons.
 */
@Keep
public class CtDeviceConstant$HardwareButtonMask {

    /**
     * SBX hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_SBX = 0x01;
    /**
     * Scout hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_SCOUT = 0x02;
    /**
     * Dialog plus hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_DIALOG_PLUS = 0x04;
    /**
     * Voice focus hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_VOICE_FOCUS = 0x08;
    /**
     * ID mic mute hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MIC_MUTE = 0x10;
    /**
     * Bluetooth connect hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_BLUETOOTH_CONNECT = 0x20;
    /**
     * Bluetooth pickup hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_BLUETOOTH_PICKUP = 0x40;
    /**
     * Master mute hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MASTER_MUTE = 0x80;
    /**
     * Noise reduction hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_NOISE_REDUCTION = 0x100;
    /**
     * Play and pause hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_PLAY_PAUSE = 0x200;
    /**
     * Previous audio track hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_PREV_TRACK = 0x400;
    /**
     * Next audio track hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_NEXT_TRACK = 0x800;
    /**
     * Previous audio track folder hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_PREV_FOLDER = 0x1000;
    /**
     * Next audio track folder hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_NEXT_FOLDER = 0x2000;
    /**
     * MP3 Voice Playback hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_VOICE_PLAYBACK = 0x4000;
    /**
     * MP3 Voice Record hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MP3_VOICE_RECORD = 0x8000;
    /**
     * VIP hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_VIP = 0x10000;
    /**
     * Megaphone hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MEGAPHONE = 0x20000;
    /**
     * Roar hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_ROAR = 0x40000;
    /**
     * Extra voice hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_XVOICE = 0x80000;
    /**
     * Megaphone voice effect shortcut hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_MEGAPHONE_VOICEFX_SHORTCUT = 0x100000;
    /**
     * Scream hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_SCREAM = 0x200000;
    /**
     * Tera Bass hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_TERA_BASS = 0x400000;
    /**
     * SPDIF optical in hardware button mask
     */
    public static final int HARDWARE_BUTTON_MASK_SPDIF_OPTICAL_IN = 0x800000;
}
