/*
 * Tracks connected LE audio devices and maps the active one to a headphone equalizer setting. Two
 * lazily created singletons come from the same constructor. Kind 0 (getInstance) uses a
 * ConcurrentHashMap for connectedDevices and a DeviceListener callback. Kind 1 (getSlaveInstance)
 * uses an ArrayList, a main-looper Handler and an LeAudioDeviceCallback. updateActiveHeadphone
 * casts connectedDevices to ArrayList, so it needs a kind-1 instance. Its result passes to
 * applyActiveHeadphone, which compares the chosen name with the device manager's active playback
 * device.
 */
package sxfi.device;

import android.os.Handler;
import android.os.Looper;

import app.device.SxfiDevice;
import app.hpeq.HpeqEffectManager;
import app.usb.UsbDeviceManager;
import app.usb.UsbDeviceTransport;

import logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class LeAudioConnectionManager {
    public static LeAudioConnectionManager instance;
    public static LeAudioConnectionManager slaveInstance;
    /**
     * The concrete type depends on the constructor kind: ArrayList for kind 1, ConcurrentHashMap
     * otherwise. Code that reads it casts it to the type it expects.
     */
    public final Serializable connectedDevices;
    public final Object eventCallback;
    public final HashSet listeners;
    /**
     * Kind 1 stores a main-looper Handler here and kind 0 leaves it null. releaseUsbInterfaces
     * reads it as a UsbDeviceManager and does nothing while it is null.
     */
    public Object usbOwner;

    public LeAudioConnectionManager(int i) {
        switch (i) {
            case 1:
                this.listeners = new HashSet();
                this.usbOwner = new Handler(Looper.getMainLooper());
                this.connectedDevices = new ArrayList();
                this.eventCallback = new LeAudioDeviceCallback(this);
                return;
            default:
                this.connectedDevices = new ConcurrentHashMap();
                this.listeners = new HashSet();
                this.eventCallback = new DeviceListener(2, this);
                return;
        }
    }

    public static void updateActiveHeadphone(LeAudioConnectionManager leAudioConnectionManager) {
        ArrayList arrayList = (ArrayList) leAudioConnectionManager.connectedDevices;
        Logger.info("LeAudioConnectionManager", "updateActiveHeadphone> connect device list size: " + arrayList.size());
        // More than one connected device counts as one-to-many, and the last device in the list is
        // taken as current. With 3 devices the flag is true and index 2's name is used. With none,
        // size is -1, the name stays null and nothing is applied.
        boolean isOneToMany = arrayList.size() > 1;
        int size = arrayList.size() - 1;
        String str = null;
        if (size >= 0) {
            str = ((SxfiDevice) arrayList.get(size)).upCaseName;
        }
        // The same name is passed as both the host name and the slave name.
        applyActiveHeadphone(str, str, isOneToMany);
    }

    public static LeAudioConnectionManager getInstance() {
        if (instance == null) {
            instance = new LeAudioConnectionManager(0);
        }
        return instance;
    }

    public static LeAudioConnectionManager getSlaveInstance() {
        if (slaveInstance == null) {
            slaveInstance = new LeAudioConnectionManager(1);
        }
        return slaveInstance;
    }

    /**
     * Does something only when the active playback device's name equals the host name, ignoring
     * case. A null host name never matches. On a match it sets the equalizer's active device to
     * str2, or to "Universal Headphone" when z is true.
     */
    public static void applyActiveHeadphone(String str, String str2, boolean z) {
        Logger.getInstance().debug("updateActiveHeadphone> isOneToMany: " + z + ", connectedHostDeviceName> " + str + ", connectedSlaveDeviceName: " + str2);
        SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
        if (sxfiDevice == null) {
            return;
        }
        Logger logger = Logger.getInstance();
        String str3 = sxfiDevice.upCaseName;
        logger.debug("updateActiveHeadphone> activePlaybackDeviceName: " + str3 + ", connectedHostDeviceName: " + str);
        if (str3 != null && str3.equalsIgnoreCase(str)) {
            if (z) {
                str2 = "Universal Headphone";
            }
            HpeqEffectManager.getInstance().setActiveDevice(str2, false);
        }
    }

    public void registerLeAudioConnectionListener(DeferredAction listener) {
        // The HashSet is not thread-safe, so checking and adding happen under its lock. A
        // duplicate registration is only logged and the set is left unchanged.
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            } else {
                Logger.warn("LeAudioConnectionManager", "registerLeAudioConnectionListener> client is already registered before.");
            }
        }
    }

    public void releaseUsbInterfaces() {
        UsbDeviceManager usbDeviceManager = (UsbDeviceManager) this.usbOwner;
        if (usbDeviceManager != null) {
            Iterator it = ((ArrayList) usbDeviceManager.devices).iterator();
            while (it.hasNext()) {
                UsbDeviceTransport usbDeviceTransport = (UsbDeviceTransport) it.next();
                // Releases the control interface only for type-3 transports that have an open
                // connection, are not ready and are not already in state 2. Setting state 2
                // afterwards makes a repeat call skip them.
                if (usbDeviceTransport.deviceType == 3 && usbDeviceTransport.lastState != 2 && usbDeviceTransport.connection != null && !usbDeviceTransport.ready) {
                    usbDeviceTransport.connection.releaseInterface(usbDeviceTransport.controlInterface);
                    usbDeviceTransport.lastState = 2;
                }
            }
        }
    }
}
