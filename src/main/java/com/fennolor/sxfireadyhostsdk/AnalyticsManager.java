/*
 * Holds the state for uploading app debug logs and notifying completion listeners; the mode
 * argument decides which fields an instance fills. Mode 0 is the lazily created singleton returned
 * by getInstance. sendAppDebugLog splits the log text into chunks of 262144 characters and
 * enqueues one POST per chunk, with AnalyticsManager2 as the callback target.
 * handleAppDebugLogComplete and the early-exit paths give a status to each registered
 * OnCompleteListener and then empty the set. A second constructor reuses the same fields for an
 * okhttp3 address, route store and proxy list, and build() reads fields back as a
 * PersistedInstallationEntry after checking the required ones.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.os.Build;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

// The mode selects the role of an instance; only mode 0 is the singleton.
public final class AnalyticsManager implements Cloneable {
   /**
    * Volatile so that the double-checked locking in getInstance never sees a partly built
    * instance.
    */
   public static volatile AnalyticsManager instance;
   public final int mode;
   /**
    * These fields are typed Object because their meaning depends on the constructor that ran; for
    * example, listeners is a synchronized set of OnCompleteListener in the int constructor but the
    * event listener in the okhttp3 one.
    */
   public Object requestMap;
   public Object listeners;
   public Object logState;
   public Object analyticsQueryCallback;
   public Object analyticsStatusListener;
   public Object context;
   public int registrationStatus;

   public AnalyticsManager(int mode) {
      this.mode = mode;
      switch(mode) {
      // Mode 2 leaves every reference field null and registrationStatus at 0, and it skips the
      // singleton check.
      case 2:
         return;
      default:
         this.requestMap = new HashMap<>();
         this.listeners = SdkUtils.createSyncSet();
         this.logState = null;
         this.analyticsQueryCallback = new AnalyticsQueryCallback(2, this);
         this.analyticsStatusListener = new AppDebugLogStatusListener(this);
         // Any mode other than 2 throws once the singleton exists, so getInstance is the way to
         // reach the shared manager.
         if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
         }
         return;
      }
   }

   public AnalyticsManager(okhttp3.Address address, Object routeStore, okhttp3.Call call, okhttp3.EventListener eventSink) {
      this.mode = 1;
      // The chained assignment sets both fields to the empty list; logState is then replaced by
      // the proxy list, while analyticsQueryCallback stays empty.
      this.analyticsQueryCallback = this.logState = Collections.EMPTY_LIST;
      this.analyticsStatusListener = new ArrayList<>();
      this.context = address;
      this.requestMap = routeStore;
      this.listeners = eventSink;
      URI uri = address.url().uri();
      List<Proxy> proxies = address.proxySelector().select(uri);
      // A null or empty proxy selection falls back to a single NO_PROXY entry, so the stored list
      // always has at least one element.
      this.logState = proxies != null && !proxies.isEmpty() ? okhttp3.internal.Util.immutableList(proxies) : okhttp3.internal.Util.immutableList(new Proxy[]{Proxy.NO_PROXY});
      this.registrationStatus = 0;
   }

   /**
    * Lazy creation with double-checked locking: only the first caller that finds instance null
    * under the class lock constructs mode 0.
    */
   public static AnalyticsManager getInstance() {
      if (instance == null) {
         synchronized(AnalyticsManager.class) {
            if (instance == null) {
               instance = new AnalyticsManager(0);
            }
         }
      }

      return instance;
   }

   /**
    * The loop and clear() both run while holding the set's lock, so other code that synchronizes
    * on the set cannot change it mid-loop. Each listener gets the HTTP status with a null error,
    * and registrationStatus returns to 0 for the next upload.
    */
   public static void handleAppDebugLogComplete(AnalyticsManager baseSXFIAnalyticsMgr, int httpStatus) {
      SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "handleAppDebugLogComplete> " + httpStatus);
      synchronized((Set) baseSXFIAnalyticsMgr.listeners) {
         for (OnCompleteListener l : (Set<OnCompleteListener>) baseSXFIAnalyticsMgr.listeners) {
            l.onComplete(httpStatus, null);
         }

         ((Set) baseSXFIAnalyticsMgr.listeners).clear();
         baseSXFIAnalyticsMgr.registrationStatus = 0;
      }
   }

   public void sendAppDebugLog(String logContent, String logId) {
      // With no log state nothing is sent: each listener is told 101 and the set is emptied.
      if (this.logState == null) {
         synchronized((Set) this.listeners) {
            for (OnCompleteListener l : (Set<OnCompleteListener>) this.listeners) {
               l.onComplete(101, null);
            }

            ((Set) this.listeners).clear();
         }
         return;
      }

      int contentBytes = logContent.getBytes().length;
      AnalyticsManager2 serverMgr = AnalyticsManager2.getInstance();
      String serverUrl = ApiUrls.websocketUrl;
      AppDebugLogState state = (AppDebugLogState) this.logState;
      String appName = (String) state.appName;
      String appVersion = (String) state.appVersion;
      String model = Build.MODEL;
      String osVersion = Build.VERSION.RELEASE;
      String info = (String) state.info;
      // When offline, each debug-log status listener on AnalyticsManager2 receives -1 and no chunk
      // is sent; the OnCompleteListeners here stay registered.
      if (!MiscUtils.isNetworkAvailable((Context) serverMgr.context)) {
         synchronized((Set) serverMgr.debugLogStatusListeners) {
            for (AppDebugLogStatusListener l : (Set<AppDebugLogStatusListener>) serverMgr.debugLogStatusListeners) {
               l.onAppDebugLogStatus(-1, false, null, -1, null);
            }
         }
         return;
      }

      // When no id is passed, a fresh uppercase random UUID is used; every chunk from this call
      // shares that id.
      String requestedLogID = logId != null ? logId : UUID.randomUUID().toString().toUpperCase();
      int totalBytes = logContent.getBytes().length;
      int totalLength = logContent.length();
      // Split the log into chunks of 262144 characters, one request each
      int chunkCount = (int) Math.ceil((double) totalLength / 262144);
      String[] chunks = new String[chunkCount];
      int start = 0;
      int chunk = 0;
      while (chunk < chunkCount) {
         int end = start + 262144;
         if (end > totalLength) {
            end = totalLength;
         }
         chunks[chunk] = logContent.substring(start, end);
         chunk++;
         start = end;
      }

      for (int idx = 0; idx < chunkCount; idx++) {
         String logIdx = String.valueOf(idx);
         String data = chunks[idx];
         int chunkBytes = data.getBytes().length;
         // The API proxy is fetched from the SdkUtils cache, keyed by the websocket URL, once per
         // chunk.
         AppDebugLogApi debugLogApi = (AppDebugLogApi) SdkUtils.loadCachedObject(AppDebugLogApi.class, serverUrl);
         com.google.gson.JsonObject params = new com.google.gson.JsonObject();
         params.addProperty("logId", requestedLogID);
         // logIdx is the chunk's 0-based position written as a decimal string, for example "0",
         // "1", "2".
         params.addProperty("logIdx", logIdx);
         params.addProperty("app", appName);
         params.addProperty("appVer", appVersion);
         params.addProperty("device", model);
         params.addProperty("devOS", "Android");
         params.addProperty("devOSVer", osVersion);
         params.addProperty("data", data);
         if (info != null) {
            params.addProperty("info", info);
         }
         retrofit2.Call<com.google.gson.JsonObject> call = debugLogApi.postDebugLogs(SdkUtils.cachedToken, params);
         okhttp3.Request request = call.request();
         ApiRequestInfo trace = new ApiRequestInfo("performSendAppDebugLogString", request.url().toString(), request.method());
         // Enqueue is asynchronous, so every chunk is in flight before any reply arrives, and
         // replies may arrive in any order; each callback carries the chunk total.
         call.enqueue(new CloudResponseCallback(serverMgr, trace, chunkCount, 1));
      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // The mode-0 singleton refuses to be copied. Other modes get a shallow copy that shares the
      // same field objects.
      switch(this.mode) {
      case 0:
         throw new CloneNotSupportedException();
      default:
         return super.clone();
      }
   }

   /**
    * The name of each missing property is appended in turn. For example, registrationStatus 0 with
    * a null logState gives "Missing required properties: registrationStatus expiresInSecs". The
    * casts require the fields to hold String or Long values; anything else throws
    * ClassCastException.
    */
   public com.google.firebase.installations.local.PersistedInstallationEntry build() {
      String missing;
      if (this.registrationStatus == 0) {
         missing = " registrationStatus";
      } else {
         missing = "";
      }
      if (this.logState == null) {
         missing = missing.concat(" expiresInSecs");
      }
      if (this.analyticsQueryCallback == null) {
         missing = missing + " tokenCreationEpochInSecs";
      }
      if (!missing.isEmpty()) {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
      return new com.google.firebase.installations.local.PersistedInstallationEntry((String) this.context, this.registrationStatus, (String) this.requestMap, (String) this.listeners, (Long) this.logState, (Long) this.analyticsQueryCallback, (String) this.analyticsStatusListener);
   }

}
