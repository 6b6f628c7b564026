/*
 * Receives the login redirect: on creation it passes its launching intent, with no URL string, to
 * the shared login manager, and a result for request code 100 goes to the login client, which
 * decides whether the activity closes.
 */
package com.fennolor.sxficlientsdk;

import android.content.Intent;
import android.os.Bundle;

import n.LoginManager;

import t.NettyServer;

/**
 * A login Activity used by SXFI to receive redirection result.
 * The redirect is passed on to the login manager.
 *
 */
public class SXFIOAuthRedirectActivity extends NettyServer {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 100 and result data, the activity stays open while the client is not
        // logged in; any other code or missing data finishes it.
        if (requestCode == 100) {
            if (data != null) {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.loginClient.setLoginResultData(data);
                if (!loginManager.loginClient.isLoggedIn())
                    return;
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.handleRedirect(this, getIntent(), null);
    }
}
