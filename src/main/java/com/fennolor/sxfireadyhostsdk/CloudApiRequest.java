package com.fennolor.sxfireadyhostsdk;

import android.os.SystemClock;

import download.DownloadCompletion;
import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.Set;

/**
 * type 0 downloads head profile data for HeadProfileManager. type 1 is a login call for
 * CloudApiUserManager. In type 1, deviceId holds gender, hpid the birth date, hpidVer the terms
 * version, callOrLoginId the login id and handlerOrCode the third-party code.
 */
public final class CloudApiRequest extends RetryingCallback {

   public final Object owner;
   public final int type;
   public final ApiCallTrace debugHelper;
   public final String deviceId;
   public final String hpid;
   public final Object callOrLoginId;
   public final Object handlerOrCode;
   public final String hpidVer;

   public CloudApiRequest(HeadProfileManager owner, String deviceId, String hpid, String hpidVer, ApiCallTrace debugHelper, String fileSuffix, a7.c_2 apiCall, DownloadCompletion completionHandler) {
      this.type = 0;
      this.owner = owner;
      this.deviceId = deviceId;
      this.hpid = hpid;
      this.hpidVer = hpidVer;
      this.debugHelper = debugHelper;
      this.callOrLoginId = apiCall;
      this.handlerOrCode = completionHandler;
   }

   public CloudApiRequest(CloudApiUserManager owner, ApiCallTrace debugHelper, String genderValue, String dobStr, String tcVerAndGen, String loginId, String thirdPartyCode) {
      this.type = 1;
      this.owner = owner;
      this.debugHelper = debugHelper;
      this.deviceId = genderValue;
      this.hpid = dobStr;
      this.hpidVer = tcVerAndGen;
      this.callOrLoginId = loginId;
      this.handlerOrCode = thirdPartyCode;
   }

   @Override
   public final void handleCancelled(a7.c_2 call) {
      switch(this.type) {
      case 0:
         SdkUtils.consumeResponse(call);
         this.debugHelper.responseBody = "onCancelled";
         ((HeadProfileManager) this.owner).activeCalls.remove((a7.c_2) this.callOrLoginId);
         ((DownloadCompletion) this.handlerOrCode).onComplete(-2, this.deviceId, null, false);
         return;
      default:
         SdkUtils.consumeResponse(call);
         ApiCallTrace debugHelper2 = this.debugHelper;
         debugHelper2.responseBody = "onCancelled";
         RegionType region2 = SdkUtils.regionForUrl(call.l().a.i);
         this.notifyListeners(-2, false, this.deviceId, null, null, debugHelper2, null, region2);
      }
   }

   @Override
   public final void onResponseError(a7.c_2 call, a7.M_2 result, SXFIServerErrorInfo error) {
      // Set to 0 when the x-variant-version header cannot be used.
      int successParsingVariantVer = 1;
      String authToken = null;
      boolean emailExists = false;
      switch(this.type) {
      case 0: {
         O6.G_2 response = result.a;
         boolean isSuccessful = response.d();
         ApiCallTrace debugHelper2 = this.debugHelper;
         int code = response.c;
         String contentKey;
         if(isSuccessful) {
            O6.J body = (O6.J) result.b;
            O6.p_2 respHeaders = result.a.f;
            contentKey = respHeaders.c("x-content-key");
            String headProfileVerId = respHeaders.c("x-variant-id");
            String variantVersion = respHeaders.c("x-variant-version");
            int variantVer;
            // A missing header means version 0. A negative or non-numeric value reports -6 and the
            // body is not saved.
            if(variantVersion != null) {
               try {
                  variantVer = Integer.parseInt(variantVersion);
                  if(variantVer < 0) {
                     successParsingVariantVer = 0;
                  }
               } catch (NumberFormatException e) {
                  SdkUtils.logCloudDebug("CloudAPIHeadProfileMgr", "performGetHeadProfileData> onResponse> number format exception caught when parsing variant version.", true);
                  successParsingVariantVer = 0;
                  variantVer = 0;
               }
            } else {
               variantVer = 0;
            }

            if(successParsingVariantVer != 0) {
               if(body != null) {
                  long elapsedRealtimeStart = SystemClock.elapsedRealtime();
                  byte[] content = MiscUtils.readStreamBytes(body.b());
                  HeadProfileType headProfileType = HeadProfileType.HEAD_PROFILE;
                  // A failed cache write reports -3. Write time is recorded only on success. A
                  // null body saves nothing and keeps the HTTP code.
                  if(SdkUtils.saveHeadphoneCache(this.deviceId, this.hpid, headProfileType, contentKey, content, 0L, variantVer, this.hpidVer, headProfileVerId)) {
                     long elapsed = SystemClock.elapsedRealtime() - elapsedRealtimeStart;
                     debugHelper2.fileWriteSuccess = Boolean.TRUE;
                     debugHelper2.fileWriteDuration = elapsed;
                  } else {
                     debugHelper2.fileWriteSuccess = Boolean.FALSE;
                     code = -3;
                  }
               }
            } else {
               code = -6;
            }
         } else {
            // In type 0, emailExists carries whether the error body reports an error and is passed
            // to onComplete.
            O6.J errorBody = result.c;
            if(errorBody != null) {
               try {
                  emailExists = SdkUtils.hasErrorInResponse(errorBody.l());
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
            contentKey = null;
         }

         // The call is removed from activeCalls before completion, in the same order as the cancel
         // and failure paths.
         debugHelper2.recordResponse(result, error, null);
         ((HeadProfileManager) this.owner).activeCalls.remove((a7.c_2) this.callOrLoginId);
         ((DownloadCompletion) this.handlerOrCode).onComplete(code, this.deviceId, contentKey, emailExists);
         return;
      }
      default: {
         O6.G_2 response = result.a;
         String errCode;
         // The auth token comes from x-auth only on success. errCode is null when there is no
         // error body or it cannot be read.
         if(response.d()) {
            authToken = result.a.f.c("x-auth");
            errCode = null;
         } else {
            O6.J errorBody = result.c;
            if(errorBody != null) {
               try {
                  String responseText = errorBody.l();
                  emailExists = SdkUtils.hasErrorInResponse(responseText);
                  errCode = SdkUtils.getErrorCode(responseText);
               } catch (IOException e) {
                  e.printStackTrace();
                  errCode = null;
               }
            } else {
               errCode = null;
            }
         }

         ApiCallTrace debugHelper2 = this.debugHelper;
         debugHelper2.recordResponse(result, error, errCode);
         RegionType region = SdkUtils.regionForUrl(call.l().a.i);
         // Listeners receive the raw HTTP status, not a mapped SDK code.
         this.notifyListeners(response.c, emailExists, this.deviceId, authToken, errCode, debugHelper2, error, region);
      }
      }
   }

   @Override
   public final void onGiveUp(a7.c_2 call) {
      switch(this.type) {
      case 0:
         SdkUtils.logError("CloudAPIHeadProfileMgr", "Error (104).");
         this.debugHelper.responseBody = "onFailure";
         ((HeadProfileManager) this.owner).activeCalls.remove((a7.c_2) this.callOrLoginId);
         ((DownloadCompletion) this.handlerOrCode).onComplete(-1, this.deviceId, null, false);
         return;
      default:
         SdkUtils.logError("CloudAPIUserMgr", "Error (113).");
         String gatewayUrl = call.l().a.i;
         int gwResult = SdkUtils.handleGatewayFailure(gatewayUrl);
         // Handler result 1, or 5 when the failed gateway was the last one used, retries the login
         // with the stored arguments and notifies no one.
         if(gwResult != 1 && (gwResult != 5 || !SdkUtils.isLastFailedGatewayUsed(gatewayUrl))) {
            ApiCallTrace debugHelper2 = this.debugHelper;
            debugHelper2.responseBody = "onFailure";
            RegionType region2 = SdkUtils.regionForUrl(gatewayUrl);
            this.notifyListeners(-1, false, this.deviceId, null, null, debugHelper2, null, region2);
         } else {
            SdkUtils.logDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
            ((CloudApiUserManager) this.owner).loginSocial(this.deviceId, this.hpid, this.hpidVer, (String) this.callOrLoginId, (String) this.handlerOrCode);
         }
      }
   }

   /**
    * Valid only for type 1, since owner is cast to CloudApiUserManager. The authClients lock is
    * held while each dispatcher runs.
    */
   public void notifyListeners(int code, boolean emailExists, String loginId, String authToken, String errCode, ApiCallTrace debugHelper, SXFIServerErrorInfo error, RegionType region) {
      synchronized(((CloudApiUserManager) this.owner).authClients) {
         for (CallbackDispatcher dispatcher : (Set<CallbackDispatcher>) ((CloudApiUserManager) this.owner).authClients) {
            dispatcher.onLoginResult(code, emailExists, loginId, authToken, errCode, debugHelper, error, region);
         }
      }
   }
}
