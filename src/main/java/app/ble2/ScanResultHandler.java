/*
 * Receives results from the newer LE scanner and forwards each one to BleManager.handleScanResult
 * with 1 as the final argument. The call carries the device, its advertised name, RSSI, service
 * UUIDs and the manufacturer-specific data under id 0x76. Results without a scan record are
 * ignored.
 */
package app.ble2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

public final class ScanResultHandler extends ScanCallback {
    public final BleManager owner;

    public ScanResultHandler(BleManager owner) {
        super();
        this.owner = owner;
    }

    @Override  // android.bluetooth.le.ScanCallback
    public final void onScanResult(int callbackType, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if(record != null) {
            // Null when the advertisement carries no data for that id.
            byte[] manufacturerData = record.getManufacturerSpecificData(0x76);
            String deviceName = record.getDeviceName();
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            List<ParcelUuid> serviceUuids = record.getServiceUuids();
            UUID serviceUuid = BleManager.firstServiceUuid;
            this.owner.handleScanResult(device, deviceName, rssi, serviceUuids, manufacturerData, 1);
        }
    }
}
