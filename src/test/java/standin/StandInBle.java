package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Puts the stand-in headset behind Robolectric's Bluetooth LE shadows as a GATT peripheral (test
 * helper, not a product): it advertises service B7860001-…, has a write characteristic and a notify
 * characteristic with its 0x2902 descriptor, answers service discovery, the descriptor write and
 * the MTU exchange and the disconnection, and answers each packet written with notifications
 * carrying the headset's replies. GATT callbacks come on one thread of their own, in order, as the system's do.
 */
public final class StandInBle {
    public static final UUID SERVICE = UUID.fromString("B7860001-11B8-B681-6343-5A6C2286633F");
    public static final UUID WRITE = UUID.fromString("B7860002-11B8-B681-6343-5A6C2286633F");
    public static final UUID NOTIFY = UUID.fromString("B7860003-11B8-B681-6343-5A6C2286633F");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String ADDRESS = "00:11:22:33:44:55";

    public static StandInHeadset headset = new StandInHeadset();
    /** The address of the headset's classic (A2DP) side, whose last three bytes the advertisement carries; null: none. */
    public static String classicAddress;
    static final ExecutorService binder = Executors.newSingleThreadExecutor();

    private StandInBle() {
    }

    public static void reset(StandInHeadset newHeadset) {
        headset = newHeadset;
        classicAddress = null;
    }

    /**
     * The headset advertises: each LE scan running on the phone hears its address, name and service UUID,
     * and with classicAddress its manufacturer data (id 0x0076) naming its classic side.
     */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        Shadows.shadowOf(device).setName(headset.name);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        ad.write(17);
        ad.write(0x07);
        long lsb = SERVICE.getLeastSignificantBits();
        long msb = SERVICE.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            ad.write((int) (lsb >> (8 * i)));
        }
        for (int i = 0; i < 8; i++) {
            ad.write((int) (msb >> (8 * i)));
        }
        byte[] name = headset.name.getBytes(StandardCharsets.UTF_8);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        if (classicAddress != null) {
            // the classic side's last three address bytes, least significant first, and three more
            String[] octets = classicAddress.split(":");
            ad.write(9);
            ad.write(0xFF);
            ad.write(0x76);
            ad.write(0x00);
            for (int i = 5; i >= 0; i--) {
                ad.write(i >= 3 ? Integer.parseInt(octets[i], 16) : 0);
            }
        }
        for (BluetoothAdapter.LeScanCallback scan : Shadows.shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, ad.toByteArray());
        }
    }

    /** The headset accepts the GATT connection the app asked for. */
    public static void accept(BluetoothGatt gatt) {
        binder.execute(() -> Shadows.shadowOf(gatt).getGattCallback()
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** The GATT client's link to the stand-in: the system's callbacks come on the binder thread. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt real;
        BluetoothGattCharacteristic notify;

        @Implementation
        protected boolean discoverServices() {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            addDiscoverableService(service);
            allowCharacteristicNotification(notify);
            binder.execute(super::discoverServices);
            return true;
        }

        @Implementation
        protected void disconnect() {
            super.disconnect();
            binder.execute(() -> getGattCallback().onConnectionStateChange(real, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED));
        }

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            binder.execute(() -> getGattCallback().onDescriptorWrite(real, descriptor, BluetoothGatt.GATT_SUCCESS));
            return true;
        }

        @Implementation
        protected boolean requestMtu(int mtu) {
            // the exchange takes a few connection intervals on the air before the answer comes
            binder.execute(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                getGattCallback().onMtuChanged(real, mtu, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            binder.execute(() -> {
                getGattCallback().onCharacteristicWrite(real, characteristic, BluetoothGatt.GATT_SUCCESS);
                for (byte[] reply : headset.receive(data)) {
                    notify.setValue(reply);
                    getGattCallback().onCharacteristicChanged(real, notify);
                }
            });
            return true;
        }
    }
}
