/*
 * Delivers a charging-status reply to every registered device wrapper. For each one it logs the
 * four flags, reports progress for GET_CHARGING_STATUS, stores the phone-charging-supported and
 * charger-connected flags on the wrapper's device, then tells that device's listeners. isSuccess
 * and isTimeOut are only logged; the stored flags are taken as given either way.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.enums.EnumMappings;
import app.events.DeviceEventListener;
import logging.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ChargingStatusTask implements Runnable {
    public final Set<CtDeviceWrapper> callbacks;
    public final boolean isPhoneChargingSupported;
    public final boolean isChargerConnected;
    public final boolean isSuccess;
    public final boolean isTimeOut;

    public ChargingStatusTask(Set<CtDeviceWrapper> callbacks, boolean isPhoneChargingSupported, boolean isChargerConnected, boolean isSuccess, boolean isTimeOut) {
        this.callbacks = callbacks;
        this.isPhoneChargingSupported = isPhoneChargingSupported;
        this.isChargerConnected = isChargerConnected;
        this.isSuccess = isSuccess;
        this.isTimeOut = isTimeOut;
    }

    @Override
    public void run() {
        for (CtDeviceWrapper wrapper : callbacks) {
            // Throws NullPointerException on a null element before anything is logged.
            wrapper.getClass();
            Logger logger = Logger.getInstance();
            StringBuilder append = new StringBuilder("CtDeviceListener> OnGetChargingStatus> isPhoneChargingSupported: ").append(isPhoneChargingSupported).append(", isChargerConnected: ").append(isChargerConnected).append(", isSuccess: ").append(isSuccess).append(", isTimeOut: ");
            EnumMappings.appendAndLog(append, isTimeOut, logger);
            CtDeviceWrapper2 ctDeviceWrapper = wrapper.device;
            CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper, DeviceCommand.GET_CHARGING_STATUS);
            ctDeviceWrapper.phoneChargingSupported = isPhoneChargingSupported;
            ctDeviceWrapper.chargerConnected = isChargerConnected;
            // The callback carries no values; both fields are already written when it fires.
            for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctDeviceWrapper.listeners) {
                listener.onChargingStatusChanged();
            }
            // Only when activeEvent is 2 does the reply lead on to the SuperXFi control-info
            // query.
            if (ctDeviceWrapper.activeEvent == 2) {
                ctDeviceWrapper.sendQuerySuperXFiControlInfo();
            }
        }
    }
}
