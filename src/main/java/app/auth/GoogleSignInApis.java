/*
 * Builds one shared LoaderManagerHelper, named "Auth.GOOGLE_SIGN_IN_API", from a ClientFactory and
 * a ClientToken, once when the class loads.
 */
package app.auth;

import client.ClientToken;

import api.LoaderManagerHelper;

import builder.ClientFactory;

public abstract class GoogleSignInApis {
    public static final LoaderManagerHelper GOOGLE_SIGN_IN_API;

    static {
        ClientToken clientToken = new ClientToken(5);
        ClientFactory clientFactory = new ClientFactory(3);
        GOOGLE_SIGN_IN_API = new LoaderManagerHelper("Auth.GOOGLE_SIGN_IN_API", clientFactory, clientToken);
    }
}
