/*
 * Holds the state the app tracks for one product. Its identity is fixed: transport, unique id and
 * device class. Mutable flags cover visibility, activation, personalization, readiness, errors,
 * querying and registration. The constructor clears every flag except visible, and enabled starts
 * true. The two methods derive a display name and a combined readiness check from these fields.
 */
package app.device;

import app.util2.MiscUtils;

import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.connection.ConnectionState;

public class ProductConfig
{
    public final SXFIProductMapping.ProdDeviceClass deviceClass;
    public boolean visible;
    public String macAddress;
    public boolean active;
    public boolean personalized;
    public String revisedName;
    public String serialNumber;
    public boolean ready;
    public boolean hasError;
    public ConnectionState pendingTask;
    public boolean queryDone;
    public boolean hidden;
    public final String uniqueId;
    public final SXFIProductTransport transport;
    public String name;
    public boolean enabled = true;
    public boolean registered;

    /**
     * Only name, uniqueId, macAddress, transport and deviceClass come from arguments. revisedName,
     * serialNumber and pendingTask start null, and registered keeps Java's default of false.
     */
    public ProductConfig(SXFIProductTransport type, String originalName, String uniqueId, String macAddress, SXFIProductMapping.ProdDeviceClass deviceClass)
    {
        this.active = false;
        this.personalized = false;
        this.ready = false;
        this.hidden = false;
        this.queryDone = false;
        this.visible = true;
        this.pendingTask = null;
        this.hasError = false;
        this.transport = type;
        this.name = originalName;
        this.uniqueId = uniqueId;
        this.revisedName = null;
        this.macAddress = macAddress;
        this.serialNumber = null;
        this.deviceClass = deviceClass;
    }

    /**
     * Computed on each call from name, uniqueId and transport through MiscUtils; the revisedName
     * field is not consulted.
     */
    public String getDisplayName()
    {
        return MiscUtils.getProductRevisedName(this.name, this.uniqueId, this.transport);
    }

    /**
     * True only when ready, active and personalized are all set; for example, ready and active but
     * not yet personalized gives false.
     */
    public boolean isFullyReady()
    {
        return this.ready && this.active && this.personalized;
    }
}
