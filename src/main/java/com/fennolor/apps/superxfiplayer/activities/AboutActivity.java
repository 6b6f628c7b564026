/*
 * Hosts the About screen: onCreate sets up the toolbar with an up arrow, puts an AboutFragment
 * into main_frame and records the snackbar container. The five listener fields are built once per
 * activity. They are registered with the DeviceManager and SXFIDeviceManager singletons in
 * onResume and removed in onPause, so they get callbacks only while the screen is in the
 * foreground. The USB device listener is added only when a device is connected and the manager
 * holds a usbCtDevice, and the same test guards its removal.
 */
package com.fennolor.apps.superxfiplayer.activities;

import androidx.appcompat.app.AlertDialog;

import app.device.CtDeviceWrapper2;

import app.login.AboutFragment;

import app.sdk.AppUtils;

import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.PersonalizationListener;
import app.ui.callbacks.SxfiEventDispatcher;

import androidx.appcompat.app.ActionBar;


import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.apps.superxfiplayer.R;

public class AboutActivity extends BaseActivity {

    /**
     * Each listener is final and keeps one identity, so onPause can hand the same instance back to
     * the matching unregister call.
     */
    public final DeviceStateListener connectionListener = new DeviceStateListener(0, this);
    public final ActivityHolder playerListener = new ActivityHolder(this, 0);
    public final PersonalizationListener personalizationListener = new PersonalizationListener(0, this);
    public final OutputRouter activeDeviceListener = new OutputRouter(0, this);
    public final SxfiEventDispatcher fragmentListener = new SxfiEventDispatcher(0, this);

    public AlertDialog settingUpDeviceDialog;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.main_frame);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so main_frame ends up holding a single fragment tagged
        // "AboutFragment".
        ft.replace(R.id.main_frame, new AboutFragment(), "AboutFragment");
        ft.commit();

        snackbarContainer = (RelativeLayout) findViewById(R.id.snackbarContainer);
    }

    @Override
    public final void onResume() {
        super.onResume();

        DeviceManager.getInstance().registerDeviceInfoListener(connectionListener);
        SXFIDeviceManager.getInstance().registerActiveCtDeviceListener(activeDeviceListener);
        SXFIDeviceManager.getInstance().registerSettingUpListener(playerListener);
        SXFIDeviceManager.getInstance().registerPersonalizationListener(personalizationListener);
        CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
        // The null check guards the call on usbCtDevice; the connection check also skips
        // registration when DeviceManager reports no connected device.
        if (DeviceManager.getInstance().hasConnectedDevice() && usbCtDevice != null) {
            usbCtDevice.registerCtDeviceInfoListener(fragmentListener);
        }

        // Logged on every resume, so each return to this screen records another "AboutView".
        AppUtils.logScreenView(this, "AboutView");
    }

    @Override
    public final void onPause() {
        SXFIDeviceManager.getInstance().unregisterPersonalizationListener(personalizationListener);
        SXFIDeviceManager.getInstance().unregisterSettingUpListener(playerListener);
        SXFIDeviceManager.getInstance().unregisterActiveCtDeviceListener(activeDeviceListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(connectionListener);

        CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
        if (DeviceManager.getInstance().hasConnectedDevice() && usbCtDevice != null) {
            usbCtDevice.unregisterCtDeviceInfoListener(fragmentListener);
        }
        // super.onPause runs last, after every listener has been removed.
        super.onPause();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate behaves like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
