/*
 * Walks a raw advertisement as length-type-data structures, collecting the last local name, every
 * 16- and 128-bit service UUID and the payload of manufacturer data whose company id is 0x76, then
 * reports them with the device and RSSI through the handler's owner. A null record gives no name,
 * an empty UUID list and null data.
 */
package app.scan;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.ble2.LeScanHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One result of the legacy LE scan: reads the raw advertisement (length-type-data entries) for
 * the device name, the service UUIDs and the manufacturer data of company 0x76, and hands them to
 * the BleManager as the modern scan callback does.
 */
public final class ScanTask implements Runnable {
    private static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    public final LeScanHandler handler;
    public final byte[] scanRecord;
    public final BluetoothDevice device;
    public final int rssi;

    public ScanTask(LeScanHandler handler, byte[] scanRecord, BluetoothDevice device, int rssi) {
        this.handler = handler;
        this.scanRecord = scanRecord;
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public final void run() {
        String name = null;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        byte[] manufacturerData = null;
        byte[] record = this.scanRecord;
        int offset = 0;
        while (record != null && offset < record.length) {
            int length = record[offset] & 0xFF;
            // A zero length ends the data, as does a structure running past the array; e.g. in a
            // 10-byte record a length of 9 at offset 1 would need index 10, so parsing stops
            // there.
            if (length == 0 || offset + length >= record.length) {
                break;
            }
            int type = record[offset + 1] & 0xFF;
            int dataStart = offset + 2;
            int dataLength = length - 1;
            switch (type) {
                case 0x02:
                case 0x03:
                    for (int i = 0; i + 1 < dataLength; i += 2) {
                        // 16-bit UUIDs are little-endian: bytes 0D 18 give 0x180D, which the
                        // format widens to 0000180d and the Bluetooth base suffix completes; an
                        // odd trailing byte is skipped.
                        int uuid16 = (record[dataStart + i] & 0xFF) | ((record[dataStart + i + 1] & 0xFF) << 8);
                        serviceUuids.add(ParcelUuid.fromString(String.format("%08x", uuid16) + BASE_UUID_SUFFIX));
                    }
                    break;
                case 0x06:
                case 0x07:
                    for (int i = 0; i + 15 < dataLength; i += 16) {
                        // A 128-bit UUID is stored least significant byte first, so read as
                        // little-endian the first long is the low half.
                        ByteBuffer buffer = ByteBuffer.wrap(record, dataStart + i, 16).order(ByteOrder.LITTLE_ENDIAN);
                        long least = buffer.getLong();
                        long most = buffer.getLong();
                        serviceUuids.add(new ParcelUuid(new UUID(most, least)));
                    }
                    break;
                case 0x08:
                case 0x09:
                    // If both a short and a complete name appear, the later one in the record is
                    // kept.
                    name = new String(record, dataStart, dataLength, StandardCharsets.UTF_8);
                    break;
                case 0xFF:
                    if (dataLength >= 2 && ((record[dataStart] & 0xFF) | ((record[dataStart + 1] & 0xFF) << 8)) == 0x76) {
                        manufacturerData = new byte[dataLength - 2];
                        System.arraycopy(record, dataStart + 2, manufacturerData, 0, dataLength - 2);
                    }
                    break;
                default:
                    break;
            }
            offset += length + 1;
        }
        // 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES, as the modern scan reports it.
        this.handler.owner.handleScanResult(this.device, name, this.rssi, serviceUuids, manufacturerData, 1);
    }
}
