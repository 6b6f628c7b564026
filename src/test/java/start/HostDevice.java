package start;

import java.util.Map;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's hardware: the phone the program runs on has Bluetooth (classic and LE), USB host and a
 * camera, declared before the Application is created (Common sets up the Bluetooth managers in onCreate).
 */
public class HostDevice implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Map<String, Boolean> features = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "systemFeatureList");
        for (String feature : new String[] {"android.hardware.bluetooth", "android.hardware.bluetooth_le",
                "android.hardware.usb.host", "android.hardware.camera", "android.hardware.camera.front"}) {
            features.put(feature, true);
        }
    }
}
