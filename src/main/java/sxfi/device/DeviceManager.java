/*
 * Tracks the audio devices the app knows about and decides which one is the active playback
 * device. Connect and disconnect events arrive through the static handlers. These update the
 * shared devices list, set up or tear down the SXFI USB or BLE device wrappers held by
 * SXFIDeviceManager, register products with the SXFI account, tell the listeners in callbacks, and
 * then call updateActivePlaybackDevice. That method picks activeDevice again and may drop the BLE
 * link of an SXFI HW+ device that is no longer active. It also points the HPEQ effect manager at
 * the new device and reschedules BLE discovery. A BLE device is held apart in bleDevice, and most
 * access to the devices list and callbacks set synchronizes on the collection itself.
 */
package sxfi.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.os.Build;
import android.os.Handler;

import app.ble2.BluzDeviceBase;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import androidx.core.content.ContextCompat;
import app.dallevo.DalleVoManager;
import app.device.CtDeviceWrapper2;
import app.device.PlaybackDevice;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.hpeq.HpeqEffectManager;
import app.transport.BaseDevice;
import logging.Logger;
import app.receiver.MultiplexedReceiver;
import app.enums.EnumMappings;
import app.ui.callbacks.DeviceStateListener;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class DeviceManager {
   /**
    * Created lazily by getInstance; the static handlers take the manager as an argument instead of
    * reading this field.
    */
   public static DeviceManager instance;
   public final MultiplexedReceiver connectionTask;
   /**
    * BLE side of a device, kept out of the devices list. Set by connectBLEDevice, cleared by
    * disconnectBLEDevice; isReconnecting, isDualTransportReady and notifyBleDeviceChanged read it.
    */
   public SxfiDevice bleDevice;
   /**
    * Written only by updateActivePlaybackDevice; null when the devices list is empty.
    */
   public SxfiDevice activeDevice = null;
   public final DeviceDisconnectListener stateCallback;
   /**
    * DeviceStateListener set; register, unregister and every notification loop lock on it, so a
    * listener is not added or removed mid-iteration.
    */
   public final HashSet callbacks = new HashSet<>();
   public final DeferredAction scanTask;
   /**
    * Kept in connection order; the fallback in updateActivePlaybackDevice walks it from the end,
    * so the newest USB or BT entry wins.
    */
   public final ArrayList devices = new ArrayList<>();
   public final ManagerHolder connectionObserver;
   /**
    * Maps a product unique id to a Boolean registration flag; isProductRegistered treats an empty
    * map or a missing key as not registered.
    */
   public final HashMap registeredProducts = new HashMap<>();
   public final HashMap pendingProducts = new HashMap<>();
   /**
    * While non-null, updateActivePlaybackDevice will not drop the BLE link, even when an SXFI HW+
    * device stops being active.
    */
   public String pendingDisconnectAddress = null;

   public DeviceManager() {
      new Handler();
      this.connectionTask = new MultiplexedReceiver(3, this);
      this.stateCallback = new DeviceDisconnectListener(0, this);
      this.scanTask = new DeferredAction(0, this);
      this.connectionObserver = new ManagerHolder(this);
   }

   /**
    * Returns the first device with the same transport and exactly equal upCaseName
    * (case-sensitive; a null name matches a null upCaseName), or null if there is none.
    */
   public static SxfiDevice findDevice(DeviceManager manager, String name, SXFIProductTransport transport) {
      for (SxfiDevice device : (ArrayList<SxfiDevice>) manager.devices) {
         if (device.transport == transport) {
            String deviceName = device.upCaseName;
            if (deviceName == null ? name == null : deviceName.equals(name)) {
               return device;
            }
         }
      }
      return null;
   }

   /**
    * The device leaves the list first, so the recompute at the end can no longer pick it. A null
    * device is only logged; nothing else changes.
    */
   public static void onDeviceDisconnected(DeviceManager manager, SxfiDevice device) {
      if (device != null) {
         Logger.debug("DeviceManager", "handleDeviceDisconnection> device: " + device);
         synchronized (manager.devices) {
            manager.devices.remove(device);
         }

         // Tears down the SXFI USB wrapper: drops its my-device entry, clears the personalizing
         // and busy flags if it was the active USB device, then disconnects it and nulls the field
         // so later checks see no USB wrapper.
         if (device.isUsb()) {
            SXFIDeviceManager dManager = SXFIDeviceManager.getInstance();
            if (dManager.usbCtDevice != null) {
               Logger.debug("SXFIDeviceManager", "deinitUSBCtDevice>", true);
               ProductConfig config = dManager.findMyDeviceByUniqueId(dManager.usbCtDevice.address);
               if (config != null) {
                  dManager.removeDeviceFromMyDeviceList(config, false, false);
               }
               if (dManager.isActiveUsb()) {
                  Logger.debug("SXFIDeviceManager", "deinitUSBCtDevice> reset flags");
                  dManager.personalizing = false;
                  dManager.busy = false;
               }
               dManager.usbCtDevice.disconnectAndCleanupDevice();
               dManager.usbCtDevice = null;
            }
         } else if (device.isBt() && device.isHardwarePlus()) {
            Logger.debug("DeviceManager", "Disconnected classic bt device which is a sxfi hw + device");
            SxfiDevice ble = manager.bleDevice;
            if (ble != null) {
               // The cast relies on bleDevice always being built by connectBLEDevice around a
               // BluzDeviceBase.
               BluzDeviceBase bluzDevice = (BluzDeviceBase) ble.productInfo;
               BleConnectionManager.getInstance();
               boolean isBondedPairing = BleConnectionManager.isBondedPairing(bluzDevice);
               Logger.debug("DeviceManager", EnumMappings.appendBoolean("Disconnected bonded bt device, isBondedPairing: ", isBondedPairing));
               if (isBondedPairing) {
                  Logger.debug("DeviceManager",
                          "Disconnected bonded bt device matches the active ble device. Disconnect the ble device too.");
                  manager.disconnectBLEDevice();
               }
            }
         }

         // Listeners hear of the disconnect before the active device is recomputed, and so before
         // any onActivePlaybackDeviceChanged call.
         synchronized (manager.callbacks) {
            for (DeviceStateListener listener : (HashSet<DeviceStateListener>) manager.callbacks) {
               listener.onDeviceDisconnected(device);
            }
         }
         // Both flags false: listeners get onActivePlaybackDeviceChanged only if the choice or its
         // mapping really changed.
         manager.updateActivePlaybackDevice(false, false);
         return;
      }
      Logger.error("DeviceManager", "handleDeviceDisconnection> ERROR! Device is null!");
      Logger.getInstance().log("DeviceManager> handleDeviceDisconnection> ERROR! Device is null!");
   }

   /**
    * The device must be non-null, since getDisplayName is read before anything else. Order: add to
    * list, register product, build the USB wrapper, report analytics, notify, recompute active,
    * then possibly start BLE discovery.
    */
   public static void onDeviceConnected(DeviceManager manager, SxfiDevice device) {
      Logger.debug("DeviceManager", "handleDeviceConnection> device: " + device);
      String displayName = device.getDisplayName();
      synchronized (manager.devices) {
         manager.devices.add(device);
      }

      manager.registerProductIfNecessary(device);

      SXFIProductMapping mapping = device.getProductMapping();
      // A USB wrapper is created only once a product mapping is known for the device.
      if (device.isUsb() && mapping != null) {
         SXFIDeviceManager.getInstance().initCtDevice(device);
      }

      // Analytics always gets a name: a missing display name becomes "Unknown (Line-In)" for
      // line-in and "Unknown" for every other transport.
      if (displayName == null) {
         if (device.transport == SXFIProductTransport.LINE_IN) {
            displayName = "Unknown (Line-In)";
         } else {
            displayName = "Unknown";
         }
      }

      // Report the connected headphone to analytics
      if (Common.getAnalytics() != null) {
         Common.getAnalytics().setUserProperty("headphone_using", displayName);
      }

      manager.notifyDeviceUpdated(device);
      manager.updateActivePlaybackDevice(false, false);
      // Reads activeDevice through getInstance, not the manager argument. A newly active SXFI HW+
      // device starts a general BLE discovery so its BLE side can be found.
      SxfiDevice active = DeviceManager.getInstance().activeDevice;
      if (active != null && active.isHardwarePlus()) {
         BleConnectionManager.getInstance().startGeneralDiscovery();
      }
   }

   /**
    * Lazy creation with no locking; the first call builds the manager and its helper objects.
    */
   public static DeviceManager getInstance() {
      if (instance == null) {
         Logger.debug("DeviceManager", "getInstance> create new instance.");
         instance = new DeviceManager();
      }
      return instance;
   }

   /**
    * Compares the SXFI active device id with each device address after cutting everything up to
    * the first colon. Example: "USB:AA:BB" becomes "AA:BB". A string with no colon stays whole,
    * because indexOf returns -1 and substring(0) keeps all of it.
    */
   public static boolean isWrapperDeviceConnected() {
      ArrayList devices = getInstance().devices;
      SXFIDeviceManager wrapper = SXFIDeviceManager.getInstance();
      String uniqueId = wrapper.getActiveDeviceUniqueId();
      if (uniqueId != null) {
         uniqueId = uniqueId.substring(uniqueId.indexOf(":") + 1);
         Iterator iterator = devices.iterator();

         while(iterator.hasNext()) {
            SxfiDevice device = (SxfiDevice)iterator.next();
            BaseDevice iDevice = device.productInfo;
            // Devices without product info are skipped rather than matched.
            if (iDevice != null) {
               String uid = iDevice.getAddress();
               uid = uid.substring(uid.indexOf(":") + 1);
               if (uid.equals(uniqueId)) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Asks the account manager for the mapping; false when there is no mapping or its class is not
    * SXFI_HARDWARE_PLUS.
    */
   public static boolean isSxfiHardwarePlus(String name, String uniqueId, SXFIProductTransport transport) {
      SXFIProductMapping mapping = SXFIAccountMgr.getInstance().getProductMapping(name, uniqueId, transport);
      return mapping != null && mapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE_PLUS;
   }

   /**
    * Null-safe wrapper that checks the config's name, unique id and transport for the SXFI_READY
    * class.
    */
   public static boolean isSxfiReady(ProductConfig device) {
      return device != null && isSxfiReadyProduct(device.name, device.uniqueId, device.transport);
   }

   public static boolean isSxfiReadyProduct(String name, String uniqueId, SXFIProductTransport transport) {
      SXFIProductMapping mapping = SXFIAccountMgr.getInstance().getProductMapping(name, uniqueId, transport);
      return mapping != null && mapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_READY;
   }

   /**
    * alwaysNotify forces listener notification; alwaysUpdateActiveDevice forces the HPEQ update
    * even when nothing changed. The whole method is synchronized on the manager, so two recomputes
    * never interleave.
    */
   public final synchronized void updateActivePlaybackDevice(boolean alwaysNotify, boolean alwaysUpdateActiveDevice) {
      Logger.debug("DeviceManager", "checkForActivePlaybackDeviceUpdate> isAlwaysNotify: " + alwaysNotify + ", isAlwaysUpdateActiveDevice: " + alwaysUpdateActiveDevice);
      SXFIProductMapping.ProdDeviceClass itemClass = null;
      // Preference: a playing classic BT playback device, then any playing BT device,
      // then the most recently added USB or BT device.
      SxfiDevice itemToUse = null;
      SxfiDevice playingDevice = null;
      synchronized(this.devices) {
         for (SxfiDevice item : (ArrayList<SxfiDevice>) this.devices) {
            switch(item.transport) {
            // Only BT devices can count as playing; USB, BLE and line-in entries are left to the
            // fallback below.
            case BT: {
               boolean playing;
               BluetoothManager2 manager = BluetoothManager2.getInstance();
               BaseDevice iDevice = item.productInfo;
               BluetoothProfileHolder btProfilesHolder = manager.transport;
               if (btProfilesHolder != null && iDevice instanceof BtDevice) {
                  BtDevice btDevice = (BtDevice) iDevice;
                  // From API 31 the BLUETOOTH_CONNECT permission is needed to query profiles;
                  // without it the device counts as not playing. A2DP playback is checked first,
                  // and the headset audio link is checked only when there is no A2DP proxy.
                  if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(btProfilesHolder.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                     BluetoothA2dp a2dp = btProfilesHolder.a2dp;
                     if (a2dp != null) {
                        playing = a2dp.isA2dpPlaying(btDevice.bluetoothDevice);
                     } else {
                        BluetoothHeadset headset = btProfilesHolder.headset;
                        if (headset != null) {
                           playing = headset.isAudioConnected(btDevice.bluetoothDevice);
                        } else {
                           playing = false;
                        }
                     }
                  } else {
                     playing = false;
                  }
               } else {
                  playing = false;
               }

               // Later playing devices overwrite earlier ones, so in each group the last one in
               // the list wins.
               if (playing) {
                  SXFIProductMapping playbackMapping = item.getProductMapping();
                  // Needs both an upper-case name and a mapping; otherwise a playing device falls
                  // into the plain playing group.
                  boolean isClassicBTandPlaybackDevice = item.upCaseName != null && playbackMapping != null ? playbackMapping.isClassicBTAndPlaybackDevice() : false;
                  if (isClassicBTandPlaybackDevice) {
                     itemToUse = item;
                  } else {
                     playingDevice = item;
                  }
               }
               break;
            }
            default:
               break;
            }
         }
      }

      // Fallback when nothing plays: take the newest USB or BT device. Example: [LINE_IN, USB, BT]
      // gives BT. An empty list leaves null.
      if (itemToUse == null) {
         if (playingDevice == null) {
            int index = this.devices.size() - 1;

            for(itemToUse = null; index >= 0; --index) {
               itemToUse = (SxfiDevice)this.devices.get(index);
               if (itemToUse.isUsb() || itemToUse.isBt()) {
                  break;
               }
            }
         } else {
            itemToUse = playingDevice;
         }
      }

      boolean isChangeInActivePlaybackDevice;
      // Reference comparison, so a different object for the same headset still counts as a change.
      if (this.activeDevice != itemToUse) {
         isChangeInActivePlaybackDevice = true;
      } else {
         isChangeInActivePlaybackDevice = false;
      }

      Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> isChangeInActivePlaybackDevice: " + isChangeInActivePlaybackDevice);
      SxfiDevice currentActive = this.activeDevice;
      // Even when the same device stays active, a different mapping object or device class (for
      // example after a refresh from the server) is treated as a change.
      if (currentActive != null && itemToUse != null) {
         SXFIProductMapping activeMapping = currentActive.getProductMapping();
         SXFIProductMapping itemToUseMapping = itemToUse.getProductMapping();
         boolean mappingChanged = activeMapping != itemToUseMapping;
         SXFIProductMapping.ProdDeviceClass activeClass;
         if (activeMapping != null) {
            activeClass = activeMapping.getDeviceClass();
         } else {
            activeClass = null;
         }
         if (itemToUseMapping != null) {
            itemClass = itemToUseMapping.getDeviceClass();
         }
         boolean classChanged = activeClass != itemClass;
         Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> active class: " + activeClass + ", toUse class: " + itemClass);
         if (mappingChanged || classChanged) {
            Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> there is an update to the prod mapping. this could be because we have updated info from server.");
            isChangeInActivePlaybackDevice = true;
         }
      }

      // activeDevice is updated before the BLE teardown, the HPEQ update and the notifications, so
      // each of them sees the new value.
      SxfiDevice oldActiveDevice = this.activeDevice;
      this.activeDevice = itemToUse;
      Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> old: " + oldActiveDevice);
      Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> current: " + itemToUse);
      // The BLE link is dropped only when the active device really changed, the previous one was
      // SXFI HW+, the SXFI device manager reports no device event running, and no disconnect is
      // pending for an address.
      if (isChangeInActivePlaybackDevice && oldActiveDevice != null && oldActiveDevice.isHardwarePlus() && !SXFIDeviceManager.getInstance().isActiveDeviceEventRunning() && this.pendingDisconnectAddress == null) {
         Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> previous active device is SXFI HW+. it is no longer active so we need to disconnect the BLE as well.");
         this.disconnectBLEDevice();
      }

      if (itemToUse != null) {
         if (!isChangeInActivePlaybackDevice && !alwaysUpdateActiveDevice) {
            Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> no change to active playback device");
         } else {
            String activeDeviceName = itemToUse.getDisplayName();
            CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            // The HPEQ manager is pointed at the device by name only when the device is BT, or is
            // USB and the USB wrapper reports ready; otherwise the cached headphone is reused.
            boolean isUsbReady = usbDevice != null && usbDevice.ready && itemToUse.isUsb();
            boolean isBt = itemToUse.isBt();
            if (!isUsbReady && !isBt) {
               Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> not headphone detected");
               HpeqEffectManager.getInstance().reuseCachedDevice();
            } else {
               HpeqEffectManager.getInstance().setActiveDevice(activeDeviceName, false);
            }
         }
      } else {
         Logger.getInstance().log("checkForActivePlaybackDeviceUpdate> no valid device, restore the cached headphone used");
         HpeqEffectManager.getInstance().reuseCachedDevice();
      }

      if (isChangeInActivePlaybackDevice || alwaysNotify) {
         synchronized(this.callbacks) {
            Iterator iterator = this.callbacks.iterator();

            while(iterator.hasNext()) {
               DeviceStateListener cb = (DeviceStateListener)iterator.next();
               cb.onActivePlaybackDeviceChanged();
            }
         }
      }

      // Reschedules the general BLE discovery timeout after every recompute: delay 0 when the
      // active device is classic BT SXFI HW+, otherwise 10000 ms.
      BleConnectionManager bleManager = BleConnectionManager.getInstance();
      SxfiDevice active = DeviceManager.getInstance().activeDevice;

      boolean isUsbHardwarePlus = ((active == null || !active.isHardwarePlus() || !active.isBt()) ? false : true);

      if (isUsbHardwarePlus) {
         BleConnectionManager.discoveryTimeoutMs = 0;
      } else {
         BleConnectionManager.discoveryTimeoutMs = 10000;
      }

      Handler bleHandler = bleManager.handler;
      DiscoveryRunnable task = bleManager.generalDiscoveryTimeoutTask;
      // Both pending timeout tasks are cancelled before posting, so only one copy of the general
      // timeout task is queued afterwards.
      bleHandler.removeCallbacks(task);
      bleHandler.removeCallbacks(bleManager.discoveryTimeoutTask);
      bleHandler.postDelayed(task, (long)BleConnectionManager.discoveryTimeoutMs);

   }

   /**
    * Reads the Boolean stored for the id; an empty map and a missing key both give false.
    */
   public final boolean isProductRegistered(String productUniqueID) {
      HashMap registeredDevices = this.registeredProducts;
      if (registeredDevices.isEmpty()) {
         Logger.debug("DeviceManager", "Product Registered List empty");
         return false;
      } else {
         boolean registered;
         if (registeredDevices.containsKey(productUniqueID)) {
            registered = (Boolean)registeredDevices.get(productUniqueID);
         } else {
            registered = false;
         }
         return registered;
      }
   }

   /**
    * Does nothing while the app is in the background. Discovery stops before the new BLE device
    * is built and its mapping queried.
    */
   public final void connectBLEDevice(BluzDeviceBase device) {
      Logger.debug("DeviceManager", "connectBLEDevice>");
      if (!((Common)Common.appContext).inBackground) {
         BleConnectionManager bleManager = BleConnectionManager.getInstance();
         bleManager.stopDiscovery(false);
         // The new BLE device wraps the Bluz device under its own name; its mapping query and CT
         // wrapper setup follow in that order.
         this.bleDevice = new SxfiDevice(device.name, SXFIProductTransport.BLE, device);
         SxfiDevice iDevice = this.bleDevice;
         iDevice.queryProductMapping(false, false, false, false);
         SXFIDeviceManager wrapper = SXFIDeviceManager.getInstance();
         wrapper.initCtDevice(this.bleDevice);
      }
   }

   /**
    * Removes the held BLE device from discovery results, clears bleDevice, then tears down the
    * SXFI BLE wrapper. Does nothing when no BLE device is held.
    */
   public final void disconnectBLEDevice() {
      Logger.debug("DeviceManager", "disconnectBLEDevice>");
      if (this.bleDevice != null) {
         BleConnectionManager bleManager = BleConnectionManager.getInstance();
         String uniqueId = this.bleDevice.uniqueId;

         DalleVoManager guard = DalleVoManager.getInstance();
         boolean tempBan = guard.tempBanEnabled;

         if (uniqueId != null) {
            Logger.debug("BleConnectionManager", "removeDiscoveredDevice> address: " + uniqueId + " tempBan: " + tempBan, true);
            // With temporary banning on, the id is queued in the pending list and the retry task
            // runs 5000 ms later.
            if (tempBan) {
               bleManager.pendingDeviceList.add(uniqueId);
               bleManager.handler.postDelayed(bleManager.retryTask, 5000L);
            }

            // Drops the first discovered device whose address equals the unique id, ignoring case.
            // Listeners are told even when nothing was removed.
            Iterator iterator = bleManager.discoveredDevices.iterator();
            while(iterator.hasNext()) {
               BluzDeviceBase device = (BluzDeviceBase)iterator.next();
               if (device != null && uniqueId.equalsIgnoreCase(device.address)) {
                  iterator.remove();
                  break;
               }
            }
            bleManager.notifyDiscoveredListeners();
         }
         this.bleDevice = null;
         SXFIDeviceManager dManager = SXFIDeviceManager.getInstance();
         if (dManager.bleCtDevice != null) {
            Logger.debug("SXFIDeviceManager", "deinitBLECtDevice>", true);
            ProductConfig device = dManager.findMyDeviceByUniqueId(dManager.bleCtDevice.address);
            DeviceManager.getInstance();

            boolean isSxfiHardwarePlus;
            if (device != null) {
               isSxfiHardwarePlus = isSxfiHardwarePlus(device.name, device.uniqueId, device.transport);
            } else {
               isSxfiHardwarePlus = false;
            }

            // Only an SXFI HW+ entry is taken off the my-device list; any other kind stays listed.
            if (isSxfiHardwarePlus) {
               dManager.removeDeviceFromMyDeviceList(device, false, false);
            }

            CtDeviceWrapper2 ctDeviceWrapper = dManager.bleCtDevice;
            // The address is captured before cleanup; bleCtDevice is nulled only if, after
            // cleanup, it still carries that same address.
            String backupAddress = ctDeviceWrapper.address;
            ctDeviceWrapper.disconnectAndCleanupDevice();
            boolean sameDevice = backupAddress.equals(dManager.bleCtDevice.address);
            if (sameDevice) {
               dManager.bleCtDevice = null;
            }
         } else {
            Logger.error("SXFIDeviceManager", "deinitBLECtDevice> ct device wrapper is null");
         }
      }
   }

   /**
    * True only for an active USB device whose USB wrapper is flagged sxfiReady; BT and BLE devices
    * always give false.
    */
   public final boolean isActiveDeviceSxfiReady() {
      CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
      SxfiDevice activeDevice = this.activeDevice;
      return activeDevice != null && activeDevice.isUsb() && usbDevice != null && usbDevice.sxfiReady;
   }

   // 1: no devices, 2: active classic BT playback device missing from my device list, 0: otherwise
   public final int getActivePlaybackStatus() {
      if (this.devices.isEmpty()) {
         return 1;
      } else if (this.activeDevice != null && this.activeDevice.isBt()) {
         boolean playerLastUsed;
         label42: {
            SXFIProductMapping playbackMapping = this.activeDevice.getProductMapping();
            if (this.activeDevice.upCaseName != null && playbackMapping != null) {
               playerLastUsed = playbackMapping.isClassicBTAndPlaybackDevice();
            } else {
               playerLastUsed = false;
            }

            // Status 2 needs all three: a classic BT playback mapping, a PlaybackDevice instance,
            // and no my-device entry for its address.
            if (playerLastUsed) {
               playerLastUsed = this.activeDevice instanceof PlaybackDevice;
               if (playerLastUsed) {
                  SxfiDevice playbackDevice = (PlaybackDevice) this.activeDevice;
                  SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
                  String address = playbackDevice.productInfo.getAddress();
                  if (manager.findMyDeviceByAddress(address) == null) {
                     playerLastUsed = true;
                     break label42;
                  }
               }

               playerLastUsed = false;
            } else {
               playerLastUsed = false;
            }
         }

         int status;
         if (playerLastUsed) {
            status = 2;
         } else {
            status = 0;
         }

         return status;
      } else {
         return 0;
      }
   }

   /**
    * Three conditions must all hold. SXFIDeviceManager's active wrapper is BLE with an
    * SXFI_HARDWARE mapping. The held BLE device's mapping supports both classic BT and BLE.
    * MiscUtils treats the active and BLE unique ids as one physical device.
    */
   public final boolean isDualTransportReady() {
      CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().activeDevice;
      boolean usbPascTransportReady = false;
      if (usbDevice != null && usbDevice.transport == SXFIProductTransport.BLE) {
         SxfiDevice usbPascDevice = usbDevice.device;
         SXFIProductMapping usbPascMapping;
         if (usbPascDevice != null) {
            usbPascMapping = usbPascDevice.getProductMapping();
         } else {
            usbPascMapping = null;
         }

         if (usbPascMapping != null && usbPascMapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE) {
            usbPascTransportReady = true;
         }
      }

      SxfiDevice bleDevice;
      boolean blePascTransportReady = false;
      bleDevice = this.bleDevice;
      if (bleDevice != null) {
         SXFIProductMapping blePascMapping = bleDevice.getProductMapping();
         blePascTransportReady = bleDevice.upCaseName != null && blePascMapping != null && blePascMapping.isTransportClassicBTSupported() && blePascMapping.isTransportBLESupported();
      }

      bleDevice = this.bleDevice;
      SxfiDevice activeDevice;
      boolean isAddressSameDevice = false;
      // Without both a held BLE device and an active device, the same-device check stays false.
      if (bleDevice != null && (activeDevice = this.activeDevice) != null) {
         isAddressSameDevice = MiscUtils.isClassicAndBleSameDevice(activeDevice.uniqueId, bleDevice.uniqueId);
      }
      return usbPascTransportReady && blePascTransportReady && isAddressSameDevice;
   }

   /** True when a classic Bluetooth device with the item's unique id (its address) is connected. */
   public final boolean isBtDeviceConnected(ProductConfig item) {
      if (item == null || item.uniqueId == null) {
         return false;
      }
      // Case-insensitive comparison against BT entries only; it returns at the first match while
      // holding the list lock.
      synchronized (this.devices) {
         for (SxfiDevice device : (ArrayList<SxfiDevice>) this.devices) {
            if (device.isBt() && item.uniqueId.equalsIgnoreCase(device.uniqueId)) {
               return true;
            }
         }
      }
      return false;
   }

   /** True while the active playback device is a classic Bluetooth device. */
   public static boolean hasActiveClassicDevice() {
      SxfiDevice active = getInstance().activeDevice;
      return active != null && active.isBt();
   }

   /**
    * True while the held BLE device's link is being set up again: it exists but is neither idle
    * (state 1) nor ready (state 4).
    */
   public final boolean isReconnecting() {
      SxfiDevice ble = this.bleDevice;
      // Without a held Bluz-backed BLE device there is nothing to reconnect, so the answer is
      // false.
      if (ble == null || !(ble.productInfo instanceof BluzDeviceBase)) {
         return false;
      }
      int state = ((BluzDeviceBase) ble.productInfo).getState();
      return state != 1 && state != 4;
   }

   /**
    * Only a USB entry counts. Example: a list holding just a BT headset returns false.
    */
   public final boolean hasConnectedDevice() {
      Iterator iterator = this.devices.iterator();

      SxfiDevice device;
      do {
         if (!iterator.hasNext()) {
            return false;
         }
         device = (SxfiDevice)iterator.next();
      } while(!device.isUsb());

      return true;
   }

   /**
    * Passes bleDevice as it is, so listeners can receive null when no BLE device is held.
    */
   public final void notifyBleDeviceChanged() {
      this.notifyDeviceUpdated(this.bleDevice);
   }

   /**
    * Serves both new connections and later updates, calling onDeviceConnected on every listener
    * while holding the callbacks lock.
    */
   public final void notifyDeviceUpdated(SxfiDevice device) {
      synchronized(this.callbacks) {
         Iterator iterator = this.callbacks.iterator();

         while(iterator.hasNext()) {
            DeviceStateListener mCallback = (DeviceStateListener)iterator.next();
            mCallback.onDeviceConnected(device);
         }

      }
   }

   /**
    * A listener already in the set is not added again; the duplicate is only logged.
    */
   public final void registerDeviceInfoListener(DeviceStateListener clientCallback) {
      synchronized(this.callbacks) {
         if (!this.callbacks.contains(clientCallback)) {
            this.callbacks.add(clientCallback);
         } else {
            Logger.error("DeviceManager", "registerCtDeviceInfoListener> client is already registered before.");
         }

      }
   }

   /**
    * Registration goes through one of two paths: the matching SXFI hardware wrapper's own
    * listener, or directly with the account when no wrapper matches.
    */
   public final void registerProductIfNecessary(SxfiDevice device) {
      Logger.debug("DeviceManager", "registerProductIfNecessary> device> " + device);
      if (device == null) {
         Logger.debug("DeviceManager", "registerProductIfNecessary> device is null");
      } else if (device.productInfo == null) {
         Logger.debug("DeviceManager", "registerProductIfNecessary> iDevice is null");
      } else {
         SXFIProductMapping productMapping = device.getProductMapping();
         if (productMapping == null) {
            Logger.debug("DeviceManager", "registerProductIfNecessary> SXFIProductMapping is null");
         } else {
            if (!productMapping.isProductRegistrationRequired()) {
               Logger.debug("DeviceManager", "registerProductIfNecessary> product registration is not required for this product");
            } else {
               String productId = productMapping.getProductID();
               String productName = productMapping.getRevisedName();
               String productUniqueID = productMapping.getUniqueID();
               SXFIProductTransport deviceType = device.transport;
               Logger.debug("DeviceManager", "registerProductIfNecessary> productId: " + productId + ", revisedName: " + productName + ", uniqueID: " + productUniqueID + ", deviceType: " + deviceType);
               // Only a connected SXFI hardware whose name matches the product is registered through its wrapper
               CtDeviceWrapper2 wrapper;
               switch(deviceType) {
               case USB:
                  wrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                  if (wrapper != null) {
                     String deviceName = wrapper.getDeviceName();
                     if (deviceName != null && deviceName.equalsIgnoreCase(productName)) {
                        break;
                     }
                  }
                  wrapper = null;
                  break;
               case BLE:
                  wrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                  if (wrapper != null) {
                     String deviceName = wrapper.getDeviceName();
                     if (deviceName != null && deviceName.equalsIgnoreCase(productName)) {
                        break;
                     }
                  }
                  wrapper = null;
                  break;
               default:
                  wrapper = null;
                  break;
               }

               if (wrapper != null) {
                  Logger.debug("DeviceManager", "registerProductIfNecessary> sxfi hardware");
                  // The wrapper's cache key, when present, replaces the mapping's unique id.
                  String key = wrapper.cacheKey;
                  String uniqueID = productUniqueID;
                  if (key != null) {
                     uniqueID = key;
                  }

                  int deviceId = wrapper.deviceId;
                  // Without a product id, the upper-case hex of the wrapper's device id is used.
                  // Example: deviceId 255 gives "FF".
                  if (productId == null) {
                     String deviceIdHex = Integer.toHexString(deviceId);
                     productId = deviceIdHex.toUpperCase();
                  }

                  Logger.debug("CtDeviceWrapper", "registerProductToUser> productID: " + productId + ", uniqueID: " + uniqueID, true);
                  if (productId != null && uniqueID != null) {
                     // A unique id already flagged as registered stops here, before the product
                     // name is recomputed from the wrapper's display name.
                     if (DeviceManager.getInstance().isProductRegistered(uniqueID)) {
                        Logger.debug("CtDeviceWrapper", "registerProductToUser> device registered before", true);
                        return;
                     }

                     productName = MiscUtils.getProductRevisedName(wrapper.device.getDisplayName(), uniqueID, wrapper.transport);
                     Logger.getInstance().log("registerProductToUser> product name: " + productName + ", product id: " + productId);
                     Logger.debug("CtDeviceWrapper", "registerProductToUser> product name: " + productName + ", product id: " + productId, true);
                     SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
                     accountMgr.registerSXFIProduct(productName, uniqueID, productId, wrapper.productRegistrationListener);
                  } else {
                     Logger.debug("CtDeviceWrapper", "registerProductToUser> either product of unique id is null. unable to register product.", true);
                  }
               } else if (productId != null && productName != null && productUniqueID != null) {
                  SXFIUserInfo sxfiUser = SXFIAccountMgr.getInstance().getSXFIUser((OnCompleteListener) null);
                  if (sxfiUser != null) {
                     boolean isProdRegistered = this.isProductRegistered(productUniqueID);
                     boolean isActiveUser = sxfiUser.getUserActivationStatus().equalsIgnoreCase("yes");
                     Logger.getInstance().log("registerProductIfNecessary> isProdRegistered: " + isProdRegistered + ", isActiveUser: " + isActiveUser);
                     // Registers again unless the user is active (status "yes", any case) and the
                     // product is already flagged registered; the result goes to a
                     // ServerCompleteListener holding the unique id.
                     if (!isActiveUser || !isProdRegistered) {
                        SXFIAccountMgr.getInstance().registerSXFIProduct(productName, productUniqueID, productId, new ServerCompleteListener(this, productUniqueID));
                     }
                  }
               } else {
                  Logger.debug("DeviceManager", "registerProductIfNecessary> registerSXFIProduct param null");
               }
            }
         }
      }

   }

   /**
    * Removing a listener that was never added is only logged.
    */
   public final void unregisterDeviceConnectionCallback(DeviceStateListener listener) {
      synchronized(this.callbacks) {
         if (!this.callbacks.contains(listener)) {
            Logger.error("DeviceManager", "unregisterDeviceConnectionCallback> Clients is never registered!");
         } else {
            this.callbacks.remove(listener);
         }

      }
   }

}
