/*
 * Represents a detected device by name, unique id and transport. It answers questions about the
 * device by looking up its product mapping in SXFIAccountMgr on each call, with no caching.
 * isHardware, isHardwarePlus and getDisplayName each go through getProductMapping.
 * queryProductMapping asks the account manager for the mapping and hands the answer to a
 * ProductMappingListener. isQuerying is shared with that listener: it is set here when a request
 * starts and cleared by the listener when the response arrives, so one request at most is
 * outstanding per device.
 */
package app.device;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import logging.Logger;

import app.sdk.StringUtils;

import app.transport.BaseDevice;

public class SxfiDevice
{

    public final String upCaseName;
    public final String displayName;
    public final SXFIProductTransport transport;
    public final BaseDevice productInfo;
    public final String originalName;
    public final String uniqueId;

    public boolean isQuerying = false;
    public boolean hasPendingQuery;

    /**
     * With a BaseDevice, originalName, uniqueId and displayName come from it, and the name
     * argument is kept only as upCaseName. With null, originalName falls back to name, while
     * uniqueId and displayName are null.
     */
    public SxfiDevice(String name, SXFIProductTransport transport, BaseDevice product)
    {
        this.upCaseName = name;
        this.displayName = product == null ? null : product.displayName;
        this.transport = transport;
        this.productInfo = product;
        this.originalName = product != null ? product.name : name;
        this.uniqueId = product != null ? product.getUniqueId() : null;
    }

    /**
     * Used when there is no BaseDevice: the single name fills upCaseName, displayName and
     * originalName alike.
     */
    public SxfiDevice(String name, String uniqueId, SXFIProductTransport transport)
    {
        this.upCaseName = name;
        this.displayName = name;
        this.transport = transport;
        this.productInfo = null;
        this.originalName = name;
        this.uniqueId = uniqueId;
    }

    public boolean isHardware()
    {
        final SXFIProductMapping mapping = getProductMapping();
        // A null upCaseName gives false even when a mapping exists, as does a missing mapping.
        if (upCaseName == null || mapping == null)
        {
            return false;
        }

        return mapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE;
    }

    public boolean isHardwarePlus()
    {
        final SXFIProductMapping mapping = getProductMapping();
        if (upCaseName == null || mapping == null)
        {
            return false;
        }

        return mapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE_PLUS;
    }

    public String getDisplayName()
    {
        final SXFIProductMapping mapping = getProductMapping();

        // The mapping's revised name wins; the stored displayName is only the fallback when no
        // mapping is found.
        if (mapping != null)
        {
            return mapping.getRevisedName();
        }

        return displayName;
    }

    public SXFIProductMapping getProductMapping()
    {
        String deviceOriginalName = this.originalName;
        String deviceUniqueId = this.uniqueId;
        SXFIProductTransport transportType = this.transport;
        Logger.logWithTag("Device", "getSXFIProductMapping> mDeviceOriginalName: " + deviceOriginalName + ", mUniqueID: " + deviceUniqueId + ", mTransportType: " + transportType, true);
        SXFIAccountMgr instance = SXFIAccountMgr.getInstance();
        // Each call logs and repeats the lookup, so a caller needing several properties triggers
        // several lookups.
        return instance.getProductMapping(deviceOriginalName, deviceUniqueId, transportType);
    }

    public boolean isUsb()
    {
        return transport == SXFIProductTransport.USB;
    }

    public boolean isBt()
    {
        return transport == SXFIProductTransport.BT;
    }

    public boolean isBle()
    {
        return transport == SXFIProductTransport.BLE;
    }

    public void queryProductMapping(boolean updatePlayback, boolean registerProduct, boolean personalization, boolean addDevice)
    {
        Logger.logWithTag("Device", StringUtils.logAndBuild("Device", "querySXFIProductMapping> isUpdateActivePlaybackDeviceNeeded: " + updatePlayback + ", isRegisterProductNeeded: " + registerProduct + ", isStartSinglePersonalizationNeeded: " + personalization + ", isAddSXFIDeviceToMyDeviceList: " + addDevice, new boolean[0], "querySXFIProductMapping> isQueryingSXFIProductMapping: ").append(this.isQuerying).append(", isStartSinglePersonalizationNeeded: ").append(personalization).toString(), true);

        // A request made while one is in flight is dropped, not queued, along with its flags. For
        // example, asking for personalization during an earlier plain query loses the
        // personalization.
        if (this.isQuerying)
        {
            Logger.logWithTag("Device", "querySXFIProductMapping still querying sxfi product mapping, ignore new request.", true);
        }
        else
        {
            this.isQuerying = true;
            SxfiDevice device = this;
            String deviceName = device.originalName;
            String deviceUniqueId = device.uniqueId;
            SXFIProductTransport transportType = device.transport;

            Logger.logWithTag("Device", "querySXFIProductMapping> name: " + deviceName + ", unique id:" + deviceUniqueId + ", transport:" + transportType, true);
            SXFIAccountMgr manager = SXFIAccountMgr.getInstance();
            ProductMappingListener listener = new ProductMappingListener(this, updatePlayback, registerProduct, addDevice, personalization);
            // The listener's constructor takes addDevice before personalization, the reverse of
            // this method's parameter order.
            manager.getSXFIProductMapping(deviceName, deviceUniqueId, transportType, listener);
        }
    }

    @Override
    public String toString()
    {
        return "upCaseName: " + this.upCaseName + " type: " + this.transport;
    }
}
