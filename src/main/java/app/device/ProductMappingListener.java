/*
 * Receives the answer to one product mapping request issued by SxfiDevice.queryProductMapping and
 * runs the follow-up steps the caller chose through four flags. Every response is logged first.
 * Only status 100 with a non-null mapping triggers the follow-ups, in a fixed order: playback
 * update, product registration, BLE discovery notification, device-list add, then personalization.
 * On every outcome the device's isQuerying flag is cleared at the end, which lets that device
 * issue its next query.
 */
package app.device;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import app.image.MessageFormatter;

import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingListener;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import logging.Logger;

import app.sdk.StringUtils;

// Handles the result of a SxfiDevice product mapping query
public final class ProductMappingListener implements SXFIProductMappingListener
{
    public final SxfiDevice device;
    /**
     * Each flag is fixed at construction and enables one optional step of the status-100 path;
     * with all four false, only logging, the BLE notification and the flag reset remain.
     */
    public final boolean updatePlayback;
    public final boolean registerProduct;
    public final boolean addToDeviceList;
    public final boolean startPersonalization;

    public ProductMappingListener(SxfiDevice device, boolean updatePlayback, boolean registerProduct, boolean addToDeviceList, boolean startPersonalization)
    {
        this.device = device;
        this.updatePlayback = updatePlayback;
        this.registerProduct = registerProduct;
        this.addToDeviceList = addToDeviceList;
        this.startPersonalization = startPersonalization;
    }

    @Override
    public void onSXFIProductMapping(SXFIProductMapping product, int status, SXFIServerErrorInfo errorInfo)
    {
        StringBuilder statusBuilder = MessageFormatter.format("onSXFIProductMapping \nstatusCode:", status, "\nname:");
        statusBuilder.append(device.originalName).append("\nUnique ID:").append(device.uniqueId);
        statusBuilder.append("\ntransport:").append(device.transport);

        Logger.logWithTag("Device", statusBuilder.toString(), true);

        // Any other status, or a null mapping, skips straight to clearing isQuerying, so the
        // caller's flags have no effect then.
        if (status == 100 && product != null)
        {
            String productName = product.getRevisedName();
            String productUniqueId = product.getUniqueID();

            Logger.logWithTag("Device", StringUtils.concat("onSXFIProductMapping> revisedName: ", productName), true);
            Logger.logWithTag("Device", "onSXFIProductMapping> revisedMacAddress: " + productUniqueId, true);

            if (updatePlayback)
            {
                DeviceManager manager = DeviceManager.getInstance();
                manager.updateActivePlaybackDevice(true, true);
            }

            if (registerProduct)
            {
                DeviceManager manager = DeviceManager.getInstance();
                manager.registerProductIfNecessary(device);
            }

            SXFIProductTransport transport = device.transport;

            // BLE devices notify discovery listeners whatever the flags say.
            if (transport == SXFIProductTransport.BLE)
            {
                BleConnectionManager bleManager = BleConnectionManager.getInstance();
                bleManager.notifyDiscoveredListeners();
            }

            if (addToDeviceList)
            {
                SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                // The device is added with the BLE transport constant and a null last argument,
                // whatever transport the device itself has.
                deviceManager.addSxfiDeviceToMyDeviceList(SXFIProductTransport.BLE, device.originalName, device.uniqueId, null);
            }

            if (startPersonalization)
            {
                SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                // Uses the mapping's revised name and unique id, not the device's original ones,
                // with the BT transport constant; personalization then starts for that same unique
                // id.
                SXFIDeviceManager.handlePlaybackDeviceUpdate(productName, productUniqueId, SXFIProductTransport.BT);
                deviceManager = SXFIDeviceManager.getInstance();
                deviceManager.startSinglePersonalizationProcess(productUniqueId);
            }
        }

        // Runs on every path; if it were skipped, queryProductMapping on this device would drop
        // all later requests.
        device.isQuerying = false;
    }
}
