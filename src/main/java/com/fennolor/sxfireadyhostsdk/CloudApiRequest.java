/*
 * Acts as the Retrofit callback for two kinds of cloud request, picked by type and fixed in the
 * constructor: a head profile download and a social login. Each of the three hooks,
 * handleCancelled, onResponseError and onGiveUp, branches on type. A type 0 request ends by
 * recording the outcome in debugHelper, removing its own call from the owner's activeCalls and
 * calling the DownloadCompletion with a code and the profile id. A type 1 request ends in
 * notifyListeners, which passes the code, token and error details to every dispatcher in the
 * owner's authClients, unless a gateway failure makes onGiveUp start the login again. Negative
 * codes mark local outcomes: -1 given up, -2 cancelled, -3 cache save failed, -6 bad variant
 * version header.
 */
package com.fennolor.sxfireadyhostsdk;

import android.os.SystemClock;

import download.DownloadCompletion;
import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.Set;

/**
 * type 0 downloads head profile data for HeadProfileManager. type 1 is a login call for
 * CloudApiManager. In type 1, profileIdOrEmail holds the email, hpid the access type, hpidVer the
 * token, callOrLoginId the OAuth user id and handlerOrCode the open id, as loginSocial takes them.
 */
public final class CloudApiRequest extends RetryingCallback {

   public final Object owner;
   public final int type;
   public final ApiRequestInfo debugHelper;
   public final String profileIdOrEmail;
   public final String hpid;
   /**
    * For type 0 this is the Retrofit call kept in HeadProfileManager.activeCalls; every type 0
    * outcome removes this object from that set.
    */
   public final Object callOrLoginId;
   public final Object handlerOrCode;
   public final String hpidVer;

   public CloudApiRequest(HeadProfileManager owner, String profileId, String hpid, String hpidVer, ApiRequestInfo debugHelper, String fileSuffix, retrofit2.Call apiCall, DownloadCompletion completionHandler) {
      this.type = 0;
      this.owner = owner;
      this.profileIdOrEmail = profileId;
      this.hpid = hpid;
      this.hpidVer = hpidVer;
      this.debugHelper = debugHelper;
      this.callOrLoginId = apiCall;
      this.handlerOrCode = completionHandler;
   }

   public CloudApiRequest(CloudApiManager owner, ApiRequestInfo debugHelper, String email, String accessType, String token, String userId, String openId) {
      this.type = 1;
      this.owner = owner;
      this.debugHelper = debugHelper;
      this.profileIdOrEmail = email;
      this.hpid = accessType;
      this.hpidVer = token;
      this.callOrLoginId = userId;
      this.handlerOrCode = openId;
   }

   /**
    * Reports cancellation with code -2 after draining the call's response through consumeResponse;
    * for type 1 the region is derived from the request URL so listeners learn which gateway was
    * involved.
    */
   @Override
   public final void handleCancelled(retrofit2.Call call) {
      switch(this.type) {
      case 0:
         SdkUtils.consumeResponse(call);
         this.debugHelper.responseBody = "onCancelled";
         ((HeadProfileManager) this.owner).activeCalls.remove((retrofit2.Call) this.callOrLoginId);
         ((DownloadCompletion) this.handlerOrCode).onComplete(-2, this.profileIdOrEmail, null, false);
         return;
      default:
         SdkUtils.consumeResponse(call);
         ApiRequestInfo debugHelper2 = this.debugHelper;
         debugHelper2.responseBody = "onCancelled";
         RegionType region2 = SdkUtils.regionForUrl(call.request().url().toString());
         this.notifyListeners(-2, false, this.profileIdOrEmail, null, null, debugHelper2, null, region2);
      }
   }

   /**
    * Handles every completed HTTP response, successful or not. For type 0 a successful body is
    * saved to the headphone cache and the code passed on is the HTTP code, or -3 if saving fails,
    * or -6 if the variant version header is bad; for type 1 the code is always the HTTP code and
    * only a successful response yields an auth token.
    */
   @Override
   public final void onResponseError(retrofit2.Call call, retrofit2.Response result, SXFIServerErrorInfo error) {
      // Stays 1 unless x-variant-version is present and is negative or not a number; a missing
      // header counts as version 0. Example: "7" gives variantVer 7, while "-2" or "v7" clear the
      // flag and the result becomes -6 without touching the cache.
      int successParsingVariantVer = 1;
      String authToken = null;
      boolean emailExists = false;
      switch(this.type) {
      case 0: {
         okhttp3.Response response = result.raw();
         boolean isSuccessful = response.isSuccessful();
         ApiRequestInfo debugHelper2 = this.debugHelper;
         int code = response.code();
         String contentKey;
         if(isSuccessful) {
            okhttp3.ResponseBody body = (okhttp3.ResponseBody) result.body();
            okhttp3.Headers respHeaders = result.raw().headers();
            contentKey = respHeaders.get("x-content-key");
            String headProfileVerId = respHeaders.get("x-variant-id");
            String variantVersion = respHeaders.get("x-variant-version");
            int variantVer;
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
               // A null body skips the cache write, so fileWriteSuccess stays unset and the HTTP
               // code is reported as is.
               if(body != null) {
                  long elapsedRealtimeStart = SystemClock.elapsedRealtime();
                  byte[] content = MiscUtils.readStreamBytes(body.byteStream());
                  HeadProfileType headProfileType = HeadProfileType.HEAD_PROFILE;
                  if(SdkUtils.saveHeadphoneCache(this.profileIdOrEmail, this.hpid, headProfileType, contentKey, content, 0L, variantVer, this.hpidVer, headProfileVerId)) {
                     // The recorded duration covers reading the whole body stream as well as the
                     // cache save.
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
            okhttp3.ResponseBody errorBody = result.errorBody();
            if(errorBody != null) {
               try {
                  // For a failed download, the hasErrorInResponse result is what reaches
                  // onComplete as its last argument; an unreadable body leaves it false.
                  emailExists = SdkUtils.hasErrorInResponse(errorBody.string());
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
            contentKey = null;
         }

         debugHelper2.recordResponse(result, error, null);
         ((HeadProfileManager) this.owner).activeCalls.remove((retrofit2.Call) this.callOrLoginId);
         ((DownloadCompletion) this.handlerOrCode).onComplete(code, this.profileIdOrEmail, contentKey, emailExists);
         return;
      }
      default: {
         okhttp3.Response response = result.raw();
         String errCode;
         if(response.isSuccessful()) {
            // The auth token comes only from the x-auth header of a successful response; a failed
            // one instead yields errCode and the hasErrorInResponse flag, both parsed from one
            // string because an OkHttp response body can be read only once.
            authToken = result.raw().headers().get("x-auth");
            errCode = null;
         } else {
            okhttp3.ResponseBody errorBody = result.errorBody();
            if(errorBody != null) {
               try {
                  String responseText = errorBody.string();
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

         ApiRequestInfo debugHelper2 = this.debugHelper;
         debugHelper2.recordResponse(result, error, errCode);
         RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
         this.notifyListeners(response.code(), emailExists, this.profileIdOrEmail, authToken, errCode, debugHelper2, error, region);
      }
      }
   }

   @Override
   public final void onGiveUp(retrofit2.Call call) {
      switch(this.type) {
      case 0:
         SdkUtils.logError("CloudAPIHeadProfileMgr", "Error (104).");
         this.debugHelper.responseBody = "onFailure";
         ((HeadProfileManager) this.owner).activeCalls.remove((retrofit2.Call) this.callOrLoginId);
         ((DownloadCompletion) this.handlerOrCode).onComplete(-1, this.profileIdOrEmail, null, false);
         return;
      default:
         SdkUtils.logError("CloudAPIUserMgr", "Error (113).");
         String gatewayUrl = call.request().url().toString();
         // Starts the login again instead of reporting when handleGatewayFailure returns 1, or
         // returns 5 while isLastFailedGatewayUsed is true for this URL; any other result reports
         // -1. The new attempt uses the five values stored at construction.
         int gwResult = SdkUtils.handleGatewayFailure(gatewayUrl);
         if(gwResult != 1 && (gwResult != 5 || !SdkUtils.isLastFailedGatewayUsed(gatewayUrl))) {
            ApiRequestInfo debugHelper2 = this.debugHelper;
            debugHelper2.responseBody = "onFailure";
            RegionType region2 = SdkUtils.regionForUrl(gatewayUrl);
            this.notifyListeners(-1, false, this.profileIdOrEmail, null, null, debugHelper2, null, region2);
         } else {
            SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
            ((CloudApiManager) this.owner).loginSocial(this.profileIdOrEmail, this.hpid, this.hpidVer, (String) this.callOrLoginId, (String) this.handlerOrCode);
         }
      }
   }

   /**
    * Valid only for type 1, since owner is cast to CloudApiManager. The authClients lock is
    * held while each dispatcher runs.
    */
   public void notifyListeners(int code, boolean emailExists, String loginId, String authToken, String errCode, ApiRequestInfo debugHelper, SXFIServerErrorInfo error, RegionType region) {
      synchronized(((CloudApiManager) this.owner).authClients) {
         for (CallbackDispatcher dispatcher : (Set<CallbackDispatcher>) ((CloudApiManager) this.owner).authClients) {
            dispatcher.onLoginResult(code, emailExists, loginId, authToken, errCode, debugHelper, error, region);
         }
      }
   }
}
