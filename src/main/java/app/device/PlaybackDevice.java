/*
 * Playback device adding an effect list, an effect-ready flag and an active mode to SxfiDevice.
 */
package app.device;

import app.transport.BaseDevice;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.ArrayList;

public final class PlaybackDevice extends SxfiDevice {
    public ArrayList effectList;
    public Boolean effectReady;
    public String activeMode;

    /**
     * The ready flag stays null until set; null reads as false.
     */
    public final boolean isEffectReady() {
        Boolean bool = this.effectReady;
        return bool != null ? bool.booleanValue() : false;
    }

    public PlaybackDevice(String deviceName, SXFIProductTransport transportType, BaseDevice productInfo) {
        super(deviceName, transportType, productInfo);
    }
}
