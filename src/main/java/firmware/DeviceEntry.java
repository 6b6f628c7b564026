package firmware;

import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

/**
 * A firmware update offered for one device: the device, the firmware, and whether the user was
 * told of it and still sees it listed.
 */
public final class DeviceEntry {
    public final String deviceName;
    public final SXFIFirmwareInfo firmwareInfo;
    public final SXFIProductTransport transport;
    public final String address;
    public boolean notified;
    public boolean enabled = true;
    public boolean fwUpdateAvailable = true;

    public DeviceEntry(String deviceName, SXFIFirmwareInfo firmwareInfo, SXFIProductTransport transport, String address) {
        this.deviceName = deviceName;
        this.firmwareInfo = firmwareInfo;
        this.transport = transport;
        this.address = address;
    }
}
