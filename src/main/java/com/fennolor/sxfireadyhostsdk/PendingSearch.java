/*
 * Immutable value holding the five arguments of a product mapping search, with equality over all
 * five, so a set or map of pending searches can detect a repeat. hashCode hashes the same fields
 * that equals compares, which keeps equal searches in the same bucket.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.Objects;

/**
 * A product mapping search parked until the product JSON list status is known; it is retried with
 * the same arguments. Two searches with equal arguments are equal, so one is queued once.
 */
public final class PendingSearch {
    public final String detectedDeviceNames;
    public final SXFIProductMapping triggerCloudSearchFallBack;
    public final String defaultProfileHeadphoneMappingId;
    public final SXFIProductTransport knownSupportedTransport;
    public final SXFIProductMappingListener productMappingListener;

    public PendingSearch(String detectedDeviceNames, SXFIProductMapping mapping, String macAddr,
                         SXFIProductTransport transport, SXFIProductMappingListener listener) {
        this.detectedDeviceNames = detectedDeviceNames;
        this.triggerCloudSearchFallBack = mapping;
        this.defaultProfileHeadphoneMappingId = macAddr;
        this.knownSupportedTransport = transport;
        this.productMappingListener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PendingSearch)) return false;
        PendingSearch p = (PendingSearch) o;
        // Objects.equals allows any argument to be null, and the transport enum is compared by
        // identity because each constant exists once. The listener is compared with its own
        // equals, so unless it overrides that, the same search from two listener instances counts
        // as two.
        return Objects.equals(detectedDeviceNames, p.detectedDeviceNames)
                && Objects.equals(triggerCloudSearchFallBack, p.triggerCloudSearchFallBack)
                && Objects.equals(defaultProfileHeadphoneMappingId, p.defaultProfileHeadphoneMappingId)
                && knownSupportedTransport == p.knownSupportedTransport
                && Objects.equals(productMappingListener, p.productMappingListener);
    }

    @Override
    public int hashCode() {
        return Objects.hash(detectedDeviceNames, triggerCloudSearchFallBack, defaultProfileHeadphoneMappingId,
                knownSupportedTransport, productMappingListener);
    }
}
