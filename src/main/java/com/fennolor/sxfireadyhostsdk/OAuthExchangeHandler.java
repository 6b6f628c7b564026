/*
 * Handles the result of exchanging an OAuth authorization code. It logs the HTTP code, maps it to
 * an SDK code and dismisses the owner's progress dialog. When a refresh token and account manager
 * exist, it stores an intent with the app version and the encrypted token on the account manager
 * before finishing the activity through the owner.
 */
package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public final class OAuthExchangeHandler {
    public final Activity activity;
    public final OAuthLoginManager owner;

    public OAuthExchangeHandler(OAuthLoginManager owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public final void handleExchangeResult(int httpResCode, String refreshToken,
                                           boolean msgResIsSuccess,
                                           SXFIServerErrorInfo errorInfo) {
        SdkUtils.logCloudDebug("SXFIOAuthMgr", SdkUtils.resolveResourceString(httpResCode, "onExchangeAuthorizationCodeComplete httpResCode>"), true);

        int i2 = MiscUtils.mapErrorCode(owner.context, httpResCode, msgResIsSuccess);
        String encryptedToken = null;
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.dismiss();
            owner.dialog = null;
        }

        if (refreshToken != null && owner.accountMgr != null) {
            Intent loginResultData = new Intent();
            Context context = owner.context;
            SdkUtils.logCloudDebug("MiscUtils", "encryptString >");
            // An empty token, a null context or a null encryption result each leave the token
            // extra null.
            if (refreshToken.isEmpty()) {
                SdkUtils.logError("MiscUtils", "Error 113");
            } else {
                byte[] bytes = refreshToken.getBytes(StandardCharsets.UTF_8);
                if (bytes != null && bytes.length > 0 && context != null) {
                    byte[] encrypted = SXFICryptoLib.encryptBuffer(context, bytes);
                    if (encrypted != null) {
                        // ISO-8859-1 maps each byte to exactly one char, so the encrypted bytes
                        // survive the conversion to a String.
                        encryptedToken = new String(encrypted, StandardCharsets.ISO_8859_1);
                    }
                }
            }
            loginResultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", MiscUtils.getAppVersionName(owner.context));
            loginResultData.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", encryptedToken);
            owner.accountMgr.setLoginResultData(loginResultData);
        }

        // Runs whether or not result data was stored.
        owner.finishWithResult(activity, i2, errorInfo);
    }
}
