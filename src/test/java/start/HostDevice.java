package start;

import java.util.Map;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's hardware: the phone the program runs on has Bluetooth (classic and LE), USB host and a
 * camera, declared before the Application is created (Common sets up the Bluetooth managers in onCreate).
 * Each test is a fresh start of the program: the device managers a former test's program left in the
 * shared sandbox (singletons holding that test's Context, receivers and devices) are dropped first.
 */
public class HostDevice implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Map<String, Boolean> features = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "systemFeatureList");
        for (String feature : new String[] {"android.hardware.bluetooth", "android.hardware.bluetooth_le",
                "android.hardware.usb.host", "android.hardware.camera", "android.hardware.camera.front"}) {
            features.put(feature, true);
        }
        sxfi.device.SXFIDeviceManager.instance = null;
        sxfi.device.DeviceManager.instance = null;
        sxfi.device.BluetoothManager2.instance = null;
        sxfi.device.BleConnectionManager.instance = null;
        sxfi.device.LeAudioConnectionManager.instance = null;
        sxfi.device.LeAudioConnectionManager.slaveInstance = null;
        app.pelvibex.PacketDispatcher.dispatchers.clear();
        app.pelvibex.PacketDispatcher.fragments.reset();
        a2.ActionClickListener.sharedConfig = null;
    }
}
