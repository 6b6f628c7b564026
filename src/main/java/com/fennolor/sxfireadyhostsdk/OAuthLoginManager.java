/*
 * Runs an OAuth authorization-code login with PKCE through a browser custom tab or an in-app web
 * view, and reports the outcome to one OnCompleteListener. launchOAuthLogin builds the authorize
 * URL and stores the code verifier, state and redirect URI in session. The redirect comes back
 * through processWebLoginResultData, which checks the state, may switch gateway region and log the
 * user out, and then exchangeAuthorizationCode posts the code and verifier for a token.
 * finishWithResult reports a status, brings the app's activity back, and clears context, activity,
 * accountMgr and completeListener, so these must be set again before the next login.
 */
package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public final class OAuthLoginManager {
   /**
    * Volatile so that the double-checked locking in getInstance publishes a fully constructed
    * manager.
    */
   public static volatile OAuthLoginManager instance;
   public Context context;
   public Activity activity;
   public SXFIAccountMgr accountMgr;
   public OnCompleteListener completeListener;
   public AlertDialog dialog;
   public BaseDeviceDataMgr session;
   public URLGatewayManager loginListener;

   public static OAuthLoginManager getInstance() {
      if (instance == null) {
         synchronized(OAuthLoginManager.class) {
            if (instance == null) {
               OAuthLoginManager manager = new OAuthLoginManager();
               if (instance != null) {
                  throw new RuntimeException("Use getInstance() method to get the singleton instance.");
               }
               instance = manager;
            }
         }
      }

      return instance;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }

   /**
    * The listener is called before the fields are cleared. The activity class is relaunched only
    * when both activities are known; the extra marks the intent as an OAuth redirect, and
    * overridePendingTransition(0, 0) turns off the transition animation.
    */
   public final void finishWithResult(Activity hostActivity, int status, SXFIServerErrorInfo serverErrorInfo) {
      if (this.completeListener != null) {
         this.completeListener.onComplete(status, serverErrorInfo);
      }

      if (hostActivity != null && this.activity != null) {
         Intent data = new Intent(hostActivity, this.activity.getClass());
         data.addFlags(67108864);
         data.putExtra("SXFI_OAUTH_LOGIN_INTENT_EXTRA_KEY", "SXFI_OAUTH_LOGIN_REDIRECT_INTENT_EXTRA_VALUE");
         hostActivity.startActivity(data);
         hostActivity.overridePendingTransition(0, 0);
      }

      // session, dialog and loginListener are kept; only the per-login references are dropped.
      this.context = null;
      this.activity = null;
      this.accountMgr = null;
      this.completeListener = null;
   }

   public final void exchangeAuthorizationCode(Activity hostActivity, String authCode) {
      CloudApiManager cloudApiMgr = CloudApiManager.getInstance();
      String clientId = SdkUtils.cachedProfileId;
      // The progress dialog is built and shown only on the first exchange; later calls reuse the
      // existing dialog without calling show() again.
      if (this.dialog == null) {
         AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);
         dialogBuilder.setView(2131492991);
         this.dialog = dialogBuilder.create();
         this.dialog.setCancelable(false);
         this.dialog.setCanceledOnTouchOutside(false);
         if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setBackgroundDrawableResource(17170445);
         }

         this.dialog.show();
      }

      // session must hold the values stored by launchOAuthLogin: listener is the redirect URI and
      // dataSource is the code verifier. A null session throws NullPointerException here.
      String redirectUri = (String) this.session.listener;
      String codeVerifier = (String) this.session.dataSource;
      OAuthExchangeHandler exchangeHandler = new OAuthExchangeHandler(this, hostActivity);
      // When offline, the handler gets -1 at once and no request is made.
      if (!MiscUtils.isNetworkAvailable(cloudApiMgr.context)) {
         exchangeHandler.handleExchangeResult(-1, null, false, null);
         return;
      }

      UserApi oauthApi = (UserApi) RetrofitMgr.getInstance().getRetrofit().create(UserApi.class);
      com.google.gson.JsonObject params = new com.google.gson.JsonObject();
      params.addProperty("code_verifier", codeVerifier);
      params.addProperty("redirect_uri", redirectUri);
      params.addProperty("grant_type", "authorization_code");
      params.addProperty("code", authCode);
      params.addProperty("client_id", clientId);
      // The body pairs the returned code with the verifier whose S256 challenge was sent at
      // launch, so the server can match the two.
      retrofit2.Call<Void> call = oauthApi.requestOAuthToken(SdkUtils.cachedToken, params);
      okhttp3.Request request = call.request();
      ApiRequestInfo trace = new ApiRequestInfo("performExchangeAuthorizationCode", request.url().toString(), request.method());
      call.enqueue(new ActivityHolder(trace, exchangeHandler, 0));
   }

   /**
    * serverErrorCode is the host activity, passed on to every result path. Checks run in order:
    * null accountMgr gives 107, an intent without data gives 402, text containing "error" gives
    * 402, no "auth" gives 101, null session gives 400, and a state mismatch gives 402.
    */
   public final void processWebLoginResultData(Activity serverErrorCode, Intent idCache, String destID) {
      if (this.accountMgr == null) {
         SdkUtils.logError("SXFIOAuthMgr", "processWebLoginResultData> fail. Base account manager is null");
         this.finishWithResult(serverErrorCode, 107, (SXFIServerErrorInfo)null);
      } else {
         Uri urlVerificationListener;
         String lowerCaseUrl;
         if (idCache != null) {
            urlVerificationListener = idCache.getData();
            if (urlVerificationListener == null) {
               this.finishWithResult(serverErrorCode, 402, (SXFIServerErrorInfo)null);
               return;
            }

            lowerCaseUrl = urlVerificationListener.toString().toLowerCase();
            SdkUtils.logCloudDebug("SXFIOAuthMgr", lowerCaseUrl);
         } else {
            urlVerificationListener = null;
            lowerCaseUrl = "";
         }

         // destID takes precedence over the intent data. When both are absent the text is "",
         // which matches nothing and ends with 101.
         if (destID != null) {
            lowerCaseUrl = destID.toLowerCase();
         }

         // Matching uses the lowercased text, so case does not matter. Order also matters: text
         // containing both "sxfiplayer" and "auth" takes the player branch.
         if (!lowerCaseUrl.contains("error")) {
            if (lowerCaseUrl.contains("sxfiplayer")) {
               if (this.loginListener != null) {
                  this.loginListener.onSXFIOAuthLoginLaunchSXFIApp(serverErrorCode, 100, null, true, false);
               }

               return;
            }

            if (lowerCaseUrl.contains("sxfisignup")) {
               if (this.loginListener != null) {
                  this.loginListener.onSXFIOAuthLoginLaunchSXFIApp(serverErrorCode, 100, null, false, false);
               }

               return;
            }

            if (!lowerCaseUrl.contains("auth")) {
               this.finishWithResult(serverErrorCode, 101, (SXFIServerErrorInfo)null);
               return;
            }

            // Query parameters are read from the original-case URI, not from the lowercased text.
            if (destID != null) {
               urlVerificationListener = Uri.parse(destID);
            }

            String authCode = urlVerificationListener.getQueryParameter("code");
            String uuid = urlVerificationListener.getQueryParameter("state");
            String gw_region = urlVerificationListener.getQueryParameter("gw_region");
            if (this.session == null) {
               this.finishWithResult(serverErrorCode, 400, (SXFIServerErrorInfo)null);
               return;
            }

            // The returned state must equal the 20-character value stored at launch; any other
            // value falls through to 402.
            if (this.session.cacheKey.equals(uuid)) {
               // gw_region is compared without regard to case against GLOBAL and CN; any other
               // value leaves the gateway unchanged.
               if (gw_region != null) {
                  if (gw_region.equalsIgnoreCase(RegionType.GLOBAL.toString())) {
                     SdkUtils.logCloudDebug("SXFIOAuthMgr", "switch to Global gateway");
                     SdkUtils.switchGateway(RegionType.GLOBAL.toString());
                  } else if (gw_region.equalsIgnoreCase(RegionType.CN.toString())) {
                     SdkUtils.logCloudDebug("SXFIOAuthMgr", "switch to China gateway");
                     SdkUtils.switchGateway(RegionType.CN.toString());
                  }
               }

               // A logged-in user is logged out first; ActivityCompleteListener carries the host
               // and the code on to the exchange.
               if (this.accountMgr.isLoggedIn()) {
                  this.accountMgr.logout(new ActivityCompleteListener(this, serverErrorCode, authCode));
               } else {
                  this.exchangeAuthorizationCode(serverErrorCode, authCode);
               }

               return;
            }
         }

         this.finishWithResult(serverErrorCode, 402, (SXFIServerErrorInfo)null);
      }
   }

   /**
    * Requires activity and context to be set, and completeListener as well for the failure paths.
    * A missing or empty client id reports 309 without launching anything.
    */
   public final void launchOAuthLogin(String homeurl) {
      SdkUtils.logCloudDebug("SXFIOAuthMgr", "launchOAuthLogin url> " + homeurl);
      String packageName = this.activity.getApplicationContext().getPackageName();
      String clientID = SdkUtils.cachedProfileId;
      if (clientID != null && !clientID.isEmpty()) {
         // PKCE: random code verifier and its S256 challenge
         SecureRandom sr = new SecureRandom();
         // 96 random bytes, since 96 is a multiple of 3, encode to 128 Base64 symbols, which
         // become the code verifier.
         byte[] code = new byte[96];
         sr.nextBytes(code);
         String codeVerifier = Base64.encodeToString(code, 11);
         if (codeVerifier != null && !codeVerifier.isEmpty()) {
            String codeChanllenge = null;

            try {
               byte[] urlVerificationListener = codeVerifier.getBytes(StandardCharsets.US_ASCII);
               // SHA-256 produces 32 bytes. Swapping + and / and dropping = gives the URL-safe,
               // unpadded 43-character form that S256 uses.
               MessageDigest c = MessageDigest.getInstance("SHA-256");
               c.update(urlVerificationListener, 0, urlVerificationListener.length);
               byte[] uuid = c.digest();
               codeChanllenge = Base64.encodeToString(uuid, 3);
               codeChanllenge = codeChanllenge.replace('+', '-').replace('/', '_').replace("=", "");
            } catch (NoSuchAlgorithmException e) {
               e.printStackTrace();
            }

            if (codeChanllenge != null && !codeChanllenge.isEmpty()) {
               Random rand = new SecureRandom();
               char[] c1 = new char[20];

               // A 20-character random state is drawn from ALPHANUMERIC; processWebLoginResultData
               // later compares the returned state with it.
               for(int i = 0; i < 20; ++i) {
                  c1[i] = MiscUtils.ALPHANUMERIC[rand.nextInt(MiscUtils.ALPHANUMERIC.length)];
               }

               String uuid1 = String.valueOf(c1);
               String redirectUri = ApiUrls.redirectUrl + packageName;
               // A homeurl that contains "/auth" anywhere only gets "?" appended; any other gets
               // "/auth?" appended before the query string.
               if (homeurl.contains("/auth")) {
                  homeurl = homeurl + "?";
               } else {
                  homeurl = homeurl + "/auth?";
               }

               homeurl = homeurl + "client_id=" + clientID + "&response_type=code" + "&redirect_uri=" + redirectUri + "&state=" + uuid1 + "&code_challenge=" + codeChanllenge + "&code_challenge_method=S256";
               // A new session replaces the old one on each launch, so only the latest verifier
               // and state are accepted.
               this.session = new BaseDeviceDataMgr(2);
               this.session.dataSource = codeVerifier;
               this.session.cacheKey = uuid1;
               this.session.listener = redirectUri;
               String launchPackagename = null;
               Context urlVerificationListener = this.context;
               int webpage = 65536;
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://users.sxfi.com/"));
               // Finds the default handler for a web URL; its package decides how the login page
               // is opened.
               ResolveInfo c2 = urlVerificationListener.getPackageManager().resolveActivity(intent, webpage);
               if (c2 != null && c2.activityInfo != null) {
                  ComponentName errorCodeChromeVersionTooOld1 = new ComponentName(c2.activityInfo.packageName, c2.activityInfo.name);
                  launchPackagename = errorCodeChromeVersionTooOld1.getPackageName();
               }

               String chromePackageName = "com.android.chrome";
               Uri webPage = Uri.parse(homeurl);

               try {
                  // A default handler from another package opens the in-app web view activity in a
                  // new task. No resolved handler, or the com.android.chrome package itself, gets
                  // a custom tab intent bound to that package. Any exception falls back to a plain
                  // VIEW intent for whichever app handles the URL.
                  if (launchPackagename != null && !launchPackagename.equals("com.android.chrome")) {
                     Intent isUseCustomTabView = new Intent(this.context, SXFIOAuthWebViewActivity.class);
                     isUseCustomTabView.putExtra("url", homeurl);
                     isUseCustomTabView.addFlags(268435456);
                     this.context.startActivity(isUseCustomTabView);
                  } else {
                     Intent customTabsIntent = new Intent("android.intent.action.VIEW");
                     Bundle extras = new Bundle();
                     extras.putBinder("android.support.customtabs.extra.SESSION", null);
                     customTabsIntent.putExtras(extras);
                     customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                     customTabsIntent.setPackage(chromePackageName);
                     customTabsIntent.addFlags(1073741824);
                     customTabsIntent.setData(webPage);
                     this.activity.startActivity(customTabsIntent, null);
                  }
               } catch (Exception ex) {
                  SdkUtils.logError("SXFIOAuthMgr", "Fail to start views: " + ex);
                  ex.printStackTrace();
                  Intent webIntent = new Intent("android.intent.action.VIEW", webPage);
                  this.activity.startActivity(webIntent);
               }
            } else {
               // An empty or missing challenge ends the login with 400.
               this.completeListener.onComplete(400, null);
            }

         } else {
            // An empty verifier also ends the login with 400.
            this.completeListener.onComplete(400, null);
         }
      } else {
         this.completeListener.onComplete(309, null);
      }
   }

}
