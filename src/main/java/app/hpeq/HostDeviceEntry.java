package app.hpeq;

import com.fennolor.sxfireadyhostsdk.SXFIProductInfo;

/**
 * One supported headphone in the selection list, taken from the cloud's product list.
 */
public final class HostDeviceEntry {
    public final String name;
    public final String maker;
    public final String type;
    public final String certification;
    public final SXFIProductInfo productInfo;
    /** The product's own certified flag; it gives the certified icon whatever the status text says. */
    public final boolean hasCustomIcon;

    public HostDeviceEntry(SXFIProductInfo productInfo) {
        this.productInfo = productInfo;
        this.name = productInfo.getName();
        this.maker = productInfo.getMaker();
        this.type = productInfo.getType();
        this.certification = productInfo.getCertificationStatus();
        this.hasCustomIcon = productInfo.isCertified();
    }
}
