/*
 * Finishes a login flow: on creation it hands its launching intent to OAuthLoginManager, and when
 * a result for request code 100 arrives it stores that result in the shared account manager.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * The Activity to finish oAuth Login Process
 *
 */
class SXFIOAuthRedirectActivity extends androidx.appcompat.app.AppCompatActivity {

    public SXFIOAuthRedirectActivity() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkUtils.logCloudDebug("SXFIOAuthRedirectActivity", " SXFIOAuthRedirectActivity onCreate>");

        OAuthLoginManager oAuthLogin = OAuthLoginManager.getInstance();
        oAuthLogin.processWebLoginResultData(this, getIntent(), null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are only logged before finishing.
        if (requestCode == 100) { // result of the app account launch
            if (null != data) {
                OAuthLoginManager oAuthLogin = OAuthLoginManager.getInstance();
                oAuthLogin.accountMgr.setLoginResultData(data);
                // When the stored result does not log the user in, the method returns before
                // finish(), so this activity stays open.
                if (!oAuthLogin.accountMgr.isLoggedIn()) {
                    return;
                }

                SdkUtils.logCloudDebug("SXFIOAuthMgr", " SXFIAccountMgr isLoggedIn");
                SdkUtils.logCloudDebug("SXFIOAuthRedirectActivity", " SXFIAccountMgr isLoggedIn");
            } else {
                SdkUtils.logCloudDebug("SXFIOAuthRedirectActivity", "User did not login, no data");
            }
        } else {
            SdkUtils.logCloudDebug("SXFIOAuthRedirectActivity", " Back pressed in SXFI App");
        }

        // Reached for missing data, other request codes, or a successful login.
        finish();
    }
}
