/*
 * Reads a connected-device unique ID from a provider app's content provider, stores it on the
 * AppResolver and tells the resolver's listeners. run() resolves the provider URL, queries one
 * column, and stores the first row's value, or null for an empty cursor, in
 * mConnectedDeviceUniqueID. It then calls onQueriedConnectedDeviceUniqueID on each listener in
 * mAppResolverListenerClients. An unsupported app or a null cursor leaves the field unchanged and
 * notifies no one, and a SecurityException is logged and swallowed.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Iterator;

/**
 * Runs on whichever thread executes it, and listener callbacks arrive on that same thread.
 */
public final class ConnectedDeviceIdQuery implements Runnable {
    public final ContentResolver contentResolver;
    public final AppResolver resolver;
    public final AppResolver.ProviderApp providerApp;

    public ConnectedDeviceIdQuery(AppResolver appResolver, AppResolver.ProviderApp providerApp, ContentResolver contentResolver) {
        this.resolver = appResolver;
        this.providerApp = providerApp;
        this.contentResolver = contentResolver;
    }

    @Override
    public final void run() {
        try {
            String contentProviderUrl = this.resolver.getContentProviderUrl(this.providerApp);
            if (contentProviderUrl == null) {
                SdkUtils.logCloudDebug("AppResolver", "queryConnectedDeviceUniqueID> provider app is not supported");
                return;
            }
            Uri uri = Uri.parse(contentProviderUrl);
            // The projection names a single column and selection, arguments and sort order are all
            // null; only the first row returned is used.
            Cursor cursor = this.contentResolver.query(uri, new String[]{"CONNECTED_DEVICE_UNIQUE_ID_KEY"}, null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                // getColumnIndex returns -1 if the cursor lacks this column; the index is logged
                // before it is used.
                int columnIndex = cursor.getColumnIndex("CONNECTED_DEVICE_UNIQUE_ID_KEY");
                SdkUtils.logCloudDebug("AppResolver", "queryConnectedDeviceUniqueID> connectedDeviceUniqueIdIdx: " + columnIndex);
                if (cursor.moveToFirst()) {
                    SdkUtils.logCloudDebug("AppResolver", "queryConnectedDeviceUniqueID> data found");
                    this.resolver.mConnectedDeviceUniqueID = cursor.getString(columnIndex);
                } else {
                    SdkUtils.logCloudDebug("AppResolver", "queryConnectedDeviceUniqueID> no data found");
                    // An empty cursor clears any ID stored earlier, so listeners receive null.
                    this.resolver.mConnectedDeviceUniqueID = null;
                }
                SdkUtils.logCloudDebug("AppResolver", "queryConnectedDeviceUniqueID> connectedDeviceUniqueID: " + this.resolver.mConnectedDeviceUniqueID);
                Iterator it = this.resolver.mAppResolverListenerClients.iterator();
                while (it.hasNext()) {
                    AppResolver.AppResolverListener appResolverListener = (AppResolver.AppResolverListener) it.next();
                    appResolverListener.onQueriedConnectedDeviceUniqueID(this.resolver.mConnectedDeviceUniqueID);
                }
            } finally {
                // The cursor is closed even if a listener throws.
                cursor.close();
            }
        } catch (SecurityException e) {
            SdkUtils.logCloudDebug("AppResolver", "queryConnectedDeviceUniqueID> creative and sxfi app might be signed with different keys (e.g one is debug build and the other is release build)");
            e.printStackTrace();
        }
    }
}
