/*
 * Serves headphone and head profile data requests from a lazily created singleton, answering each
 * through an OnGetDataCompleteListener with an SDK status code. Both request methods start with a
 * status check that needs a context and a status of 100 from MiscUtils; any server request also
 * needs a logged-in user with a non-empty URL resource. getHeadphoneData answers from the local
 * cache when it can decode a stored profile, and otherwise asks SXFIDeviceManager to fetch it.
 * getHeadProfileData picks the user's active head profile or the cached global one, fetching the
 * global profile first when none is cached, then asks HeadProfileManager for the master head
 * profile data.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;

import app.ble.BluzTransceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SXFIDeviceDataMgr {
   public static volatile SXFIDeviceDataMgr instance;
   public final Set listeners;
   public final UpdateTask requestManager;
   public final Set requests;
   public Context context;

   /**
    * Failure codes in order of checks: a bad status is passed through; a null or empty hpid, a
    * type other than "hcp3" or a headphone without unified HCP3 support gives 106; no login gives
    * 104; a missing URL resource gives 118. hcpType is dereferenced, so it must be non-null once
    * hpid is set.
    */
   public final void getHeadphoneData(SXFIUserInfo userInfo, String deviceId, SXFIProductInfo headphone, String hpid, String hcpType, OnGetDataCompleteListener listener) {
      int status;
      if(this.context == null) {
         status = 107;
      } else {
         status = MiscUtils.getStatusCode();
      }

      if(status != 100) {
         SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error. AppAPI (904).");
         listener.onGetData(status, null, null);
         return;
      }
      if(hpid != null && !hpid.isEmpty()) {
         if(!hcpType.equals("hcp3")) {
            SdkUtils.logError("BaseSXFIDeviceDataMgr", "Not supported (116).");
            listener.onGetData(106, null, null);
            return;
         }
         // A null headphone is not rejected; support is then left for the server to judge from the
         // hpid.
         if(headphone != null) {
            SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "getHeadphoneData> headphone: " + headphone.toString(), true);
            if(!headphone.isHCP3Supported("unified")) {
               SdkUtils.logError("BaseSXFIDeviceDataMgr", "Not supported (117).");
               listener.onGetData(106, null, null);
               return;
            }
         } else {
            SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "getHeadphoneData> headphone is null, but we still need to verify with server if heapdhone is supported using the hpid: ".concat(hpid), true);
         }

         // Serve from the local cache when the headphone data is already stored.
         if(SXFICacheMgrLib.isProfileExists(hpid, 0, null)) {
            // The cache holds the content key under index -1 for this device; without it, or with
            // an empty key, the request goes to the server.
            byte[] keyBytes = SdkUtils.readCacheBytes(hpid, -1, deviceId, null);
            if(keyBytes != null) {
               String contentKey = new String(keyBytes);
               int rank = HeadProfileType.HEADPHONE.rank;
               // A negative rank leaves profile null, which is still handed to the decoder.
               byte[] profile = rank >= 0 ? SXFICacheMgrLib.getProfile(hpid, rank, 0, null) : null;
               if(!contentKey.isEmpty()) {
                  ArrayList<SXFIDeviceData> dataList = new ArrayList<>();
                  SXFIDeviceData data;
                  // A decoding failure falls through to the server request.
                  try {
                     byte[] hcpData = SXFIHCPParserLib.setEncContentKey(contentKey, profile);
                     data = new SXFIDeviceData(hcpData, "hcp3");
                  } catch (Exception e) {
                     e.printStackTrace();
                     data = null;
                  }
                  if(data != null) {
                     dataList.add(data);
                     // A cache hit is reported as 100 with a one-item list.
                     listener.onGetData(100, null, dataList);
                     return;
                  }
               }
            }
         }

         if(userInfo != null && userInfo.isLoggedIn()) {
            String urlResource = userInfo.getURLResource();
            if(urlResource != null && !urlResource.isEmpty()) {
               // The result arrives later through BaseDeviceDataMgr, which holds this manager, the
               // hpid and the listener.
               SXFIDeviceManager.getInstance().fetchHeadphoneCompensation(deviceId, hpid, hcpType, userInfo, new BaseDeviceDataMgr(this, hpid, listener));
               return;
            }
            SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (119).");
            listener.onGetData(118, null, null);
            return;
         }
         SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (118).");
         listener.onGetData(104, null, null);
         return;
      }
      SdkUtils.logError("BaseSXFIDeviceDataMgr", "Null pointer (115).");
      listener.onGetData(106, null, null);
   }

   public static SXFIDeviceDataMgr getInstance() {
      if(instance == null) {
         synchronized(SXFIDeviceDataMgr.class) {
            if(instance == null) {
               instance = new SXFIDeviceDataMgr();
            }
         }
      }

      return instance;
   }

   /**
    * The listener is null-checked only on the first login failure path; every other path calls it
    * directly. Failures: a bad status is passed through, no login gives 104, a missing URL
    * resource gives 118 and an empty requestList gives 302.
    */
   public final void getHeadProfileData(SXFIUserInfo userInfo, String deviceId, List requestList, List filterList, int count, String hpid, boolean useUserProfile, OnGetDataCompleteListener listener) {
      int checkStatus = 107;
      int status;
      if(this.context == null) {
         status = 107;
      } else {
         status = MiscUtils.getStatusCode();
      }

      if(status != 100) {
         SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error. AppAPI (902).");
         listener.onGetData(status, null, null);
      } else if(userInfo != null && userInfo.isLoggedIn()) {
         String urlResource = userInfo.getURLResource();
         if(urlResource != null && !urlResource.isEmpty()) {
            SXFIHeadProfileInfo headProfile;
            boolean isGlobalProfile;
            // The user's own profile is used only when it has an ID, head map config is enabled
            // and useUserProfile is true; any failed condition falls back to the global profile.
            if(userInfo.getActiveSXFIHeadProfile() != null && userInfo.getActiveSXFIHeadProfile().getID() != null && userInfo.isUserHeadMapConfigEnabled() && useUserProfile) {
               SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "getHeadProfileData> user has an active head profile, using it", true);
               headProfile = userInfo.getActiveSXFIHeadProfile();
               isGlobalProfile = false;
            } else {
               SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "getHeadProfileData> user does not have any head profile, we use global head profile", true);
               headProfile = HeadProfileManager.getInstance().cachedGlobalProfile;
               if(headProfile == null) {
                  // With no cached global profile the fetch is started and this call returns at
                  // once; BluzTransceiver is built with every original argument of this call.
                  HeadProfileManager.getInstance().getGlobalHeadProfileInfo(userInfo, new BluzTransceiver(this, userInfo, deviceId, requestList, filterList, count, hpid, useUserProfile, listener));
                  return;
               }

               SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "getHeadProfileData> We already have the global SXFIHeadProfileInfo so don't need to query it again. Proceed to query head profile data.", true);
               isGlobalProfile = true;
            }

            // checkStatus starts at 107, so a null context fails here with 107 just as in the
            // first check.
            if(this.context != null) {
               checkStatus = MiscUtils.getStatusCode();
            }

            if(checkStatus != 100) {
               SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error. AppAPI (903).");
               listener.onGetData(checkStatus, null, null);
            } else if(!userInfo.isLoggedIn()) {
               SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (111).");
               listener.onGetData(104, null, null);
            } else {
               String urlResource1 = userInfo.getURLResource();
               if(urlResource1 != null && !urlResource1.isEmpty()) {
                  if(requestList.isEmpty()) {
                     SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (113).");
                     listener.onGetData(302, null, null);
                  } else {
                     // The variant passed on is the shared SdkUtils.variantVersion when an hpid is
                     // given, otherwise 0.
                     int variant = hpid != null ? SdkUtils.variantVersion : 0;
                     HeadProfileManager.getInstance().getMasterHeadProfileData(deviceId, userInfo, headProfile, filterList, requestList, count, variant, hpid,
                           new HeadProfileDataCallback(this, headProfile, isGlobalProfile, listener));
                  }
               } else {
                  SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (112).");
                  listener.onGetData(118, null, null);
               }
            }
         } else {
            SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (109).");
            listener.onGetData(118, null, null);
         }
      } else {
         SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (108).");
         if(listener != null) {
            listener.onGetData(104, null, null);
         }
      }

   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }

   public SXFIDeviceDataMgr() {
      this.context = null;
      this.listeners = SdkUtils.createSyncSet();
      this.requests = SdkUtils.createSyncSet();
      this.requestManager = new UpdateTask(this);
      // The constructor throws once an instance exists, so getInstance, which checks again under
      // the class lock, is the way to obtain it.
      if(instance != null) {
         throw new RuntimeException("Use getInstance() method to get the singleton instance.");
      }
   }
}
