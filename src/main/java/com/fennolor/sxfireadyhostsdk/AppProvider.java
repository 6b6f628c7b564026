/*
 * Content provider that answers one query: the config URI, matched case-insensitively, returns a
 * one-row cursor whose INTER_APP_SUPPORTED_KEY column holds 1, because the support flag is the
 * constant true. Every other URI gets null, and insert, update and delete change nothing.
 * getInstance, clone and readResolve keep a lazily made shared instance for callers that use them.
 * That instance is separate from the one Android creates through the public constructor.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.Keep;

@Keep
public class AppProvider extends ContentProvider {

    private static final String TAG = "AppProvider";
    private static final String AUTHORITY = "com.fennolor.sxfireadyhostsdk.sxfiappprovider";
    private static final String CONFIG_TABLE = "config";
    private static final String CONTENT_PROVIDER_URL = "content://" + AUTHORITY + "/" + CONFIG_TABLE;
    private static final String INTER_APP_SUPPORTED_KEY = "INTER_APP_SUPPORTED_KEY";
    private static final boolean INTER_APP_SUPPORTED = true;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppProvider sAppProvider;

    public AppProvider() {
        super();
    }

    public static AppProvider getInstance() {
        if (sAppProvider == null) {
            synchronized (AppProvider.class) {
                if (sAppProvider == null) {
                    sAppProvider = new AppProvider();
                }
            }
        }
        return sAppProvider;
    }

    @Override
    public String getType(Uri uri) {
        // The same directory MIME type is returned for any URI, including ones query does not
        // serve.
        String type = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + CONFIG_TABLE;
        return type;
    }

    @Override
    public boolean onCreate() {
        SdkUtils.logCloudDebug(TAG, "onCreate>");
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public AppProvider readResolve() {
        return getInstance();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SdkUtils.logCloudDebug(TAG, "query> uri: " + uri.toString());

        String URL = CONTENT_PROVIDER_URL;
        Uri CONTENT_URI = Uri.parse(URL);

        // The whole URI string must match, so extra path segments or query parameters fall through
        // to null.
        boolean isEqualUrl = uri.toString().equalsIgnoreCase(CONTENT_URI.toString());
        if (isEqualUrl) {
            final String[] column = {INTER_APP_SUPPORTED_KEY};
            MatrixCursor matrixCursor = new MatrixCursor(column);

            SdkUtils.logCloudDebug(TAG, "query> isInterAppSupported: " + INTER_APP_SUPPORTED);
            boolean isSupported = INTER_APP_SUPPORTED;
            // The boolean is stored as an int, 1 for true and 0 for false, so readers should use
            // getInt on the column.
            matrixCursor.addRow(new Object[]{isSupported ? 1 : 0});
            return matrixCursor;
        }
        // Callers must handle a null cursor for any URI other than the config one.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
