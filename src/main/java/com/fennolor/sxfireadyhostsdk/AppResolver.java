/*
 * Singleton that starts background queries for a connected device's unique ID and keeps a set of
 * listeners for the result. queryConnectedDeviceUniqueID hands this object, the chosen provider
 * app and the caller's ContentResolver to a ConnectedDeviceIdQuery on a new thread.
 * getContentProviderUrl maps the app to its config URI. Listeners implement
 * onQueriedConnectedDeviceUniqueID. Registration ignores duplicates, and unregistering an unknown
 * client only logs an error.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.ContentResolver;

import androidx.annotation.Keep;

import java.util.Set;

@Keep
public class AppResolver {
    private static final String TAG = "AppResolver";

    private static final String CONFIG_TABLE = "config";

    @Keep
    public enum ProviderApp {
        CREATIVE,
    }
    private static final String CREATIVE_APP_AUTHORITY = "com.fennolor.sxfireadyhostsdk.creativeappprovider";
    public static final String CREATIVE_APP_CONTENT_PROVIDER_URL = "content://" + CREATIVE_APP_AUTHORITY + "/" + CONFIG_TABLE;

    private static final String CONNECTED_DEVICE_UNIQUE_ID_KEY= "CONNECTED_DEVICE_UNIQUE_ID_KEY";
    private static volatile AppResolver sAppResolver;
    /**
     * Register and unregister lock on this set, so each contains-then-change pair runs as one
     * step.
     */
    final Set<AppResolverListener> mAppResolverListenerClients;
    /**
     * Package-private and null until something in the package sets it.
     */
    String mConnectedDeviceUniqueID;

    private AppResolver() {
        super();
        mAppResolverListenerClients = SdkUtils.createSyncSet();
        mConnectedDeviceUniqueID = null;
        // getInstance assigns the field only after this constructor returns, so the check fires
        // only when a second instance is built directly.
        if (sAppResolver != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    public static AppResolver getInstance() {
        if (sAppResolver == null) {
            synchronized (AppResolver.class) {
                if (sAppResolver == null) {
                    sAppResolver = new AppResolver();
                }
            }
        }
        return sAppResolver;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public AppResolver readResolve() {
        return getInstance();
    }

    final String getContentProviderUrl(ProviderApp app) {
        String url = null;

        // Only CREATIVE has a case; any other value leaves url null, so callers must handle a null
        // URL.
        switch (app) {
            case CREATIVE:
                url = CREATIVE_APP_CONTENT_PROVIDER_URL;
                break;

            default:
                break;
        }
        return url;
    }

    public void queryConnectedDeviceUniqueID(final ProviderApp app, final ContentResolver contentResolver) {
        SdkUtils.logCloudDebug(TAG, "queryConnectedDeviceUniqueID>");
        // Each call starts a new thread; repeated calls are not merged and may run at the same
        // time.
        new Thread(new ConnectedDeviceIdQuery(this, app, contentResolver)).start();
    }

    public void registerAppResolverCallback (AppResolverListener client){
        synchronized (mAppResolverListenerClients) {
            // Duplicates are detected by the set's contains, which relies on the listener's
            // equals.
            if (!mAppResolverListenerClients.contains(client)) {
                mAppResolverListenerClients.add(client);
            } else {
                SdkUtils.logCloudDebug(TAG, "Client is already registered before (100).");
            }
        }
    }

    public void unregisterAppResolverCallback (AppResolverListener client){
        synchronized (mAppResolverListenerClients) {
            if (!mAppResolverListenerClients.contains(client)) {
                SdkUtils.logError(TAG, "Client is never registered (101).");
            } else {
                mAppResolverListenerClients.remove(client);
            }
        }
    }

    @Keep
    public interface AppResolverListener {
        void onQueriedConnectedDeviceUniqueID(final String connectedDeviceUniqueID);
    }
}
