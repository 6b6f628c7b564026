package app.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.device.CtDeviceWrapper2;
import app.devices.ui.ModeViewHolder;
import app.login.FirmwareVersionListFragment;
import app.pelvibex.HeadProfileCommand;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInHeadset;
import standin.StandInUsb;
import start.SignedIn;
import start.Start;
import sxfi.device.FirmwareUpdateTest;
import sxfi.device.SXFIDeviceManager;
import sxfi.device.UsbHeadsetTest;

/**
 * Job 6 for a USB headset: a signed-in user plugs it in; the app records it in my devices, asks the
 * cloud for its firmware during setup, and its settings screen and firmware version list open as
 * the list of my devices opens them; the synchronous-mode switch, and the button modes Now Playing
 * offers, come from the headset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class DeviceSettingsUsbTest {
    private final StandInHeadset headset = new StandInHeadset();
    /** The cloud the signed-in user's resource URL points at. */
    private cloud.CloudGateway cloud;

    @After
    public void unplug() {
        UsbHeadsetTest.unplug(headset);
        if (cloud != null) cloud.stop();
        SXFIDeviceManager.getInstance().myDevices.clear();
        SXFIDeviceManager.getInstance().firmwareInfo = null;
        SXFIDeviceManager.getInstance().pendingDevice = null;
        SXFIDeviceManager.getInstance().pendingSetupCount = 0;
        SXFIDeviceManager.getInstance().appDataFeatureReceived = false;
        SXFIDeviceDataMgr.getInstance().context = null;
    }

    @Test
    public void pluggedHeadsetHasSettingsAndItsFirmwareList() throws Exception {
        // the cloud has two versions for the headset; a user is signed in there and the phone is online
        cloud = FirmwareUpdateTest.signedInWithFirmware(headset, 1020030, 1030000);

        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.firmwareInfoLoaded && wrapper.supportedCommands != null, 10000);
        // recorded in my devices, so the list of my devices offers its settings
        assertNotNull(SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(wrapper.address));
        assertTrue(wrapper.supportedCommands.contains(HeadProfileCommand.GET_SXFI_FEATURES));

        // the intent its row in the list of my devices starts
        FragmentActivity settingsScreen = FirmwareUpdateTest.open("DeviceSettingsFragment_USB", wrapper.address);
        Start.screenshot(settingsScreen).renameTo(new File("target/screens/DeviceSettingsFragment_USB.png"));
        DeviceSettingsFragment settings = (DeviceSettingsFragment) settingsScreen.getSupportFragmentManager().findFragmentByTag("DeviceSettingsFragment_USB");
        // name, the running firmware, and the button offering the update the cloud listed
        assertEquals(wrapper.deviceName, settings.nameText.getText().toString());
        assertEquals(wrapper.fwVersionString, settings.addressText.getText().toString());
        assertEquals(settingsScreen.getString(R.string.fw_update_update), settings.updateButton.getText().toString());
        // the headset lists no synchronous mode (0x6f/0x09), so the switch stays hidden
        assertEquals(View.GONE, settings.syncSwitch.getVisibility());

        // the firmware version list the app opens from there
        FragmentActivity listScreen = FirmwareUpdateTest.open("FirmwareVersionListFragment", null);
        FirmwareVersionListFragment list = (FirmwareVersionListFragment) listScreen.getSupportFragmentManager().findFragmentByTag("FirmwareVersionListFragment");
        assertEquals(2, list.firmwareAdapter.getItemCount());
    }

    @Test
    public void listedVersionThatBeginsTheRunningOneIsNotTakenForIt() throws Exception {
        // the headset reports its firmware as the text 1.02.300; the cloud lists 1.02.30 for it
        headset.firmwareString = "1.02.300";
        cloud = FirmwareUpdateTest.signedInWithFirmware(headset, 1020030);
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.firmwareInfoLoaded && wrapper.sessionState == 1, 20000);
        wrapper.sendQueryFirmwareVerString();
        UsbHeadsetTest.idleUntil(() -> "1.02.300".equals(SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(wrapper.address).revisedName), 5000);
        FirmwareUpdateTest.open("DeviceSettingsFragment_USB", wrapper.address);
        FirmwareVersionListFragment list = (FirmwareVersionListFragment) FirmwareUpdateTest.open("FirmwareVersionListFragment", null)
                .getSupportFragmentManager().findFragmentByTag("FirmwareVersionListFragment");
        list.firmwareList.measure(0, 0);
        list.firmwareList.layout(0, 0, 1000, 2000);
        View row = list.firmwareList.findViewHolderForAdapterPosition(0).itemView;
        // 1.02.30 is not marked as the running version, and a tap on it offers it in the update dialog
        assertFalse(row.findViewById(2131296651).isActivated());
        row.performClick();
        assertTrue(firmware.FwUpdateDialogHelper.instance.dialog.isShowing());
        firmware.FwUpdateDialogHelper.instance.dialog.dismiss();
    }

    @Test
    public void firmwareListClosesWhenTheHeadsetWasUnpluggedWhileAway() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1"));
        ActivityController<NoDetailViewActivity> list = Robolectric.buildActivity(NoDetailViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoDetailViewActivity.class)
                        .putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "FirmwareVersionListFragment")).setup();
        assertNotNull(list.get().getSupportFragmentManager().findFragmentByTag("FirmwareVersionListFragment"));
        // the user leaves the app, unplugs the headset, and comes back to the list
        list.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, StandInUsb.device(headset.name)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SXFIDeviceManager.getInstance().usbCtDevice);
        list.resume();
        assertTrue(list.get().isFinishing());
    }

    @Test
    public void syncModeSwitchShowsTheHeadsetsModeAndSetsIt() throws Exception {
        // a headset with the synchronous mode, which is on
        headset.sxfiControls.add(0x09);
        headset.synchronousMode = true;
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        // then the user is signed in (the state a login leaves), and opens the headset's settings
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1"));
        DeviceSettingsFragment settings = (DeviceSettingsFragment) FirmwareUpdateTest.open("DeviceSettingsFragment_USB", wrapper.address)
                .getSupportFragmentManager().findFragmentByTag("DeviceSettingsFragment_USB");
        // setup read the mode (0x6f/0x09): the switch shows it (checked means off)
        assertEquals(View.VISIBLE, settings.syncSwitch.getVisibility());
        assertFalse(settings.syncSwitch.isChecked());
        // the user turns it off: the set command (0x6f/0x0a) goes to the headset
        Start.tap(settings.syncSwitch);
        UsbHeadsetTest.idleUntil(() -> !headset.synchronousMode, 5000);
        assertTrue(headset.requests.stream().anyMatch(r -> r[0] == 0x6F && r[1] == 0x0A));
        assertFalse(headset.synchronousMode);
        assertFalse(wrapper.synchronousMode);
    }

    @Test
    public void firmwareWarningLeavesTheVersionOnTheSettingsScreen() throws Exception {
        // a headset with a multi-mode format whose SXFI features query (0x6f/0x24) lists none: setup ends with the warning
        headset.modes.add("MV  ");
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.fwWarningShown && wrapper.sessionState == 1, 20000);
        assertTrue(wrapper.fwWarningShown);
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1"));
        DeviceSettingsFragment settings = (DeviceSettingsFragment) FirmwareUpdateTest.open("DeviceSettingsFragment_USB", wrapper.address)
                .getSupportFragmentManager().findFragmentByTag("DeviceSettingsFragment_USB");
        // the installed firmware still reads the running version, the device ID the serial, each under its label
        assertEquals(Arrays.asList(settings.getString(R.string.device_settings_device_id), headset.serial,
                settings.getString(R.string.device_settings_firmware), wrapper.fwVersionString),
                Start.texts(settings.getActivity()).subList(2, 6));
    }

    @Test
    public void buttonModesOfTheHeadsetAreOfferedOnNowPlaying() throws Exception {
        NowPlayingActivity nowPlaying = nowPlayingWithTwoModes();
        try {
            // a long press on the SXFI button offers the headset's modes, then off
            assertTrue(nowPlaying.sxfiButton.performLongClick());
            assertEquals(Arrays.asList("MV  ", "PCG ", "SXFI_OFF"), nowPlaying.playlistAdapter.modes);
            RecyclerView grid = nowPlaying.playlistRecycler;
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 600);
            // choosing one sets it on the headset (0x6f/0x0c)
            ((ModeViewHolder) grid.findViewHolderForAdapterPosition(1)).image.performClick();
            UsbHeadsetTest.idleUntil(() -> headset.activeMode != null, 5000);
            assertEquals("PCG", headset.activeMode);
            assertFalse(nowPlaying.playlistAdapter.popupWindow.isShowing());
        } finally {
            Start.controller.pause().stop().destroy();
        }
    }

    @Test
    public void aModeChosenInTheSxfiPopupIsTheOneItsNextLongPressMarks() throws Exception {
        NowPlayingActivity nowPlaying = nowPlayingWithTwoModes();
        try {
            // a finger held on the SXFI button opens the modes; a tap on the first sets it on the headset
            longPress(nowPlaying.sxfiButton);
            Start.tap(((ModeViewHolder) nowPlaying.playlistRecycler.findViewHolderForAdapterPosition(0)).image);
            UsbHeadsetTest.idleUntil(() -> "MV".equals(headset.activeMode), 5000);
            // held again: the popup marks that mode as the active one
            longPress(nowPlaying.sxfiButton);
            assertTrue(nowPlaying.playlistAdapter.popupWindow.isShowing());
            assertEquals("MV  ", nowPlaying.playlistAdapter.selectedMode);
        } finally {
            Start.controller.pause().stop().destroy();
        }
    }

    /**
     * Now Playing over a headset with two multi-mode head profile formats enabled (0x6f/0x03, no SXFI features
     * query) and a signed-in user with an active head profile.
     */
    private NowPlayingActivity nowPlayingWithTwoModes() throws Exception {
        headset.sxfiControls.remove(Integer.valueOf(0x24));
        headset.sxfiControls.add(0x03);
        headset.modes.addAll(Arrays.asList("MV  ", "PCG "));
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token-1");
        user.updateUserActiveHeadProfile(new SXFIHeadProfileInfo("hp-1", "mine", 1L));
        user.restoreFlagsToUseCachedData();
        user.setReadyToUse(100);
        SignedIn.as(user);
        return (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
    }

    /** A finger down on the middle of the view, held past the long press time, and lifted. */
    private static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
