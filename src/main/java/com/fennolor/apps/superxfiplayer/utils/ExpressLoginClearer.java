package com.fennolor.apps.superxfiplayer.utils;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

public final class ExpressLoginClearer implements GraphRequest.Callback {
    /**
     * The response is not inspected: the Facebook session is logged out, which clears the access
     * token, the authentication token and the profile and turns express login off.
     */
    @Override
    public void onCompleted(GraphResponse response) {
        LoginManager.getInstance().logOut();
    }
}
