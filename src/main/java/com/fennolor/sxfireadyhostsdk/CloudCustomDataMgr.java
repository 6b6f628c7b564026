/*
 * Holds one shared, lazily created manager for cloud custom data. It keeps status flags, scale
 * values, firmware settings, three synchronized sets of callbacks, and two lists of firmware
 * versions parsed from Gson arrays. getInstance creates the object under double-checked locking.
 * The constructor and clone refuse to make a second copy once the instance exists. Registration
 * methods lock each set while they check and change it. The parse methods append to their lists,
 * and the static parseUpdatedAt reads one timestamp from a response object.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;


/**
 * Manages to fetch the custom data from server
 */
public final class CloudCustomDataMgr {

    // Static members
    public static volatile CloudCustomDataMgr instance;
    /**
     * The unlocked null check avoids taking the lock after creation. The second check inside the
     * lock stops two threads that both saw null from each building an object, and the volatile
     * field makes the new object visible to other threads.
     */
    public static CloudCustomDataMgr getInstance() {
        if (instance == null) {
            synchronized (CloudCustomDataMgr.class) {
                if (instance == null) {
                    instance = new CloudCustomDataMgr();
                }
            }
        }
        return instance;
    }
    /**
     * The check only fails once the instance field is set, so direct construction throws after
     * getInstance has run; an object built directly before that is never stored in the instance
     * field.
     */
    public CloudCustomDataMgr() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }
    /**
     * Throwing here keeps clone from making a second manager alongside the singleton.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public Context context;
    public boolean isConnected = false;
    public boolean isUpdating = false;
    public boolean isLoaded = false;
    public boolean isEnabled = false;
    public boolean isDirty = false;
    public boolean isReady = false;
    public long lastUpdateTime;
    /**
     * Each set is locked by its own object in the add and remove methods below, so a membership
     * check and the change that follows cannot interleave with another thread's change to the same
     * set.
     */
    public final Set<GeqResultNotifier> clients = SdkUtils.createSyncSet();
    public final Set<FeatureConfigHandler> listeners = SdkUtils.createSyncSet();
    public final Set<HeadMapConfigSyncHandler> observers = SdkUtils.createSyncSet();

    public String customDataKey = null;
    public float[] scaleFactors = null;
    public float scaleX = 0, scaleY = 0;
    public boolean isBusy = false;
    public boolean isRefreshing = false;
    public int retryCount = 0;
    public boolean isPaused = false;
    /** From the features app data: previousFirmware, previousFirmwareCount, debug and its updatedAt. */
    public boolean previousFirmware = false;
    public int previousFirmwareCount = 0;
    public boolean debug = false;
    public long updatedAt = 0;
    public final ArrayList<SXFIFirmwareVersion> firmwareVersions = new ArrayList<>();
    public final ArrayList<SXFIFirmwareVersion> pendingFirmwareVersions = new ArrayList<>();


    /**
     * Registers a client to this cloud data manager.
     * @param client the client to be added
     */
    public final void addClient(GeqResultNotifier client) {
        // A duplicate registration is only logged and leaves the set unchanged, so adding the same
        // client twice is harmless.
        synchronized (this.clients) {
            if (!this.clients.contains(client)) {
                this.clients.add(client);
            } else {
                SdkUtils.logError("CloudAPICustomDataMgr", "Client is already registered before (105).");
            }
        }
    }

    /**
     * Unregisters a client from this cloud data manager.
     * @param client the client to be removed
     */
    public final void removeClient(GeqResultNotifier client) {
        // Unlike addClient, removing a client that was never added, or was already removed, throws
        // IllegalStateException instead of logging.
        synchronized (this.clients) {
            if (this.clients.contains(client)) {
                this.clients.remove(client);
            } else {
                throw new IllegalStateException("Clients is never registered!");
            }
        }
    }

    /**
     * Follows addClient's rules for the listeners set: a duplicate is logged with the same message
     * and not added again.
     */
    public final void addListener(FeatureConfigHandler listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            } else {
                SdkUtils.logError("CloudAPICustomDataMgr", "Client is already registered before (105).");
            }
        }
    }

    /**
     * Appends without clearing, so repeated calls accumulate entries. Each element maps device
     * names to version strings, one entry per key. A com.google.gson.JsonParseException stops parsing and keeps the
     * entries added so far. A null array does nothing.
     */
    public final void parseFirmwareVersions(com.google.gson.JsonArray jsonArray) {
        if (jsonArray != null) {
            try {
                // Example: [{"a":"1.0","b":"2.0"},{"c":"3.1"}] adds three entries, a/1.0, b/2.0
                // and c/3.1, in keySet order within each object.
                for (int index = 0; index < jsonArray.size(); index++) {
                    com.google.gson.JsonObject firmwareJsonObject = jsonArray.get(index).getAsJsonObject();
                    for (String deviceName : firmwareJsonObject.keySet()) {
                        String firmwareVersion = firmwareJsonObject.get(deviceName).getAsString();
                        firmwareVersions.add(new SXFIFirmwareVersion(deviceName, firmwareVersion));
                    }
                }
            } catch (com.google.gson.JsonParseException e) {
                SdkUtils.logError("CloudAPICustomDataMgr", "Exception caught (104)");
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the same way as parseFirmwareVersions, but appends to pendingFirmwareVersions and
     * logs code 106 when a JsonParseException is caught.
     */
    public final void parsePendingFirmwareVersions(com.google.gson.JsonArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int index = 0; index < jsonArray.size(); index++) {
                    com.google.gson.JsonObject firmwareJsonObject = jsonArray.get(index).getAsJsonObject();
                    for (String deviceName : firmwareJsonObject.keySet()) {
                        String firmwareVersion = firmwareJsonObject.get(deviceName).getAsString();
                        pendingFirmwareVersions.add(new SXFIFirmwareVersion(deviceName, firmwareVersion));
                    }
                }
            } catch (com.google.gson.JsonParseException e) {
                SdkUtils.logError("CloudAPICustomDataMgr", "Exception caught (106)");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when appData is absent or a com.google.gson.JsonParseException is thrown.
     */
    public static long parseUpdatedAt(CloudCustomDataMgr manager, com.google.gson.JsonObject jsonObject) {
        long updatedAt = 0;
        try {
            // A missing "results" or "appData" object leaves the result at 0. Example:
            // {"results":{"appData":{"updatedAt":42}}} returns 42 through
            // SdkUtils.getLongFromJson.
            com.google.gson.JsonObject results = jsonObject.getAsJsonObject("results");
            com.google.gson.JsonObject appData = results != null ? results.getAsJsonObject("appData") : null;
            if (appData != null)
                updatedAt = SdkUtils.getLongFromJson("updatedAt", appData);
        } catch (com.google.gson.JsonParseException e) {
            SdkUtils.logError("CloudAPICustomDataMgr", "Exception caught (103).");
            e.printStackTrace();
        }
        return updatedAt;
    }

}
