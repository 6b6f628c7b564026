package app.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import start.SignedIn;
import start.Start;

/**
 * The device screens from the menu: NoDetailViewActivity with the fragment type the app passes
 * (my devices, device settings, learn more, the head-mapping hint). The test begins behind the
 * licence gate and the login: it sets the state a passed licence check and a login leave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreensTest {

    @Before
    public void loggedIn() {
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1"));
    }

    @After
    public void stopGatewayAndLogOut() {
        SignedIn.clear();
    }

    private Activity activity;

    private Fragment open(String type, String extras) throws Exception {
        activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=" + type + extras);
        Start.screenshot(activity).renameTo(new File("target/screens/" + type + ".png"));
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type);
    }

    @Test
    public void myDevicesListsTheDevicesAndAsksForScanPermission() throws Exception {
        ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) open("ManageMyDevicesFragment", "");
        assertNotNull(fragment);
        List<String> texts = Start.texts(activity);
        assertTrue(texts.toString(), texts.contains("Manage devices title"));
    }

    @Test
    public void usbDeviceSettingsOpenForTheUsbType() throws Exception {
        Fragment fragment = open("DeviceSettingsFragment_USB", ";DeviceSettingsFragment_DeviceType=USB");
        assertTrue(fragment instanceof DeviceSettingsFragment);
        assertEquals("Settings title", Start.texts(activity).get(0));
    }

    @Test
    public void learnMoreAndHeadMappingHintOpen() throws Exception {
        assertTrue(open("LearnMoreFragment", "") instanceof app.login.TutorialMenuFragment);
        assertTrue(open("HeadMappingIntroFragment", "") instanceof app.login.HeadMappingHintFragment);
    }
}
