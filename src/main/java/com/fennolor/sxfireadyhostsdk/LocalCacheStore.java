/*
 * Wraps three private SharedPreferences files (mode 0) under fixed keys, for app settings,
 * per-user data and product data, and opens each file by name on every call. Writes use apply(),
 * so the in-memory values change at once while the disk write happens later in the background, and
 * no method waits for it. Readers return null, or 0 for the timestamp, when a key was never
 * written or its file was cleared. Some methods are static and others need the lazily built
 * singleton, which holds no state of its own.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's preference files: LibSXFIPreferencesFileApp_, ...User_ and ...Product_ followed by the
 * package name. User data is dropped on logout; everything is dropped when the preference version
 * changes.
 */
public final class LocalCacheStore {
    public static volatile LocalCacheStore instance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads. The second null check inside the lock keeps two racing callers from each creating
     * one.
     */
    public static LocalCacheStore getInstance() {
        if (instance == null) {
            synchronized (LocalCacheStore.class) {
                if (instance == null) {
                    instance = new LocalCacheStore();
                }
            }
        }
        return instance;
    }

    public static SharedPreferences appPrefs(Context context) {
        return context.getSharedPreferences("LibSXFIPreferencesFileApp_" + context.getPackageName(), 0);
    }

    public static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("LibSXFIPreferencesFileUser_" + context.getPackageName(), 0);
    }

    public static SharedPreferences productPrefs(Context context) {
        return context.getSharedPreferences("LibSXFIPreferencesFileProduct_" + context.getPackageName(), 0);
    }

    /**
     * The three files are cleared one after another with separate commits, so a reader on another
     * thread can briefly see some files cleared and others not.
     */
    public static void clearAllCache(Context context) {
        appPrefs(context).edit().clear().apply();
        userPrefs(context).edit().clear().apply();
        productPrefs(context).edit().clear().apply();
    }

    public void clearUserCache(Context context) {
        userPrefs(context).edit().clear().apply();
    }

    public void clearProductCache(Context context) {
        productPrefs(context).edit().clear().apply();
    }

    public static void saveUserInfo(Context context, Gson gson, SXFIUserInfo userInfo) {
        userPrefs(context).edit().putString("LibSXFI_CachedBaseSXFIAccountMgrUserData", gson.toJson(userInfo)).apply();
    }

    public static void removeCachedUserInfo(Context context) {
        userPrefs(context).edit().remove("LibSXFI_CachedBaseSXFIAccountMgrUserData").apply();
    }

    public static String getProductList(Context context) {
        return productPrefs(context).getString("LibSXFI_CachedProductList", null);
    }

    /**
     * This list and its timestamp are kept in the user file, so clearing user data drops both,
     * while the encrypted list is kept in the product file.
     */
    public static String getSharedDataSuppDevices(Context context) {
        return userPrefs(context).getString("LibSXFI_CachedSharedDataSuppDevices", null);
    }

    public static long getSharedDataSuppDevicesLastUpdated(Context context) {
        return userPrefs(context).getLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", 0L);
    }

    public static void saveSharedDataSuppDevicesLastUpdated(Context context, long lastUpdated) {
        userPrefs(context).edit().putLong("LibSXFI_CachedSharedDataSuppDevices_LastUpdated", lastUpdated).apply();
    }

    /** Read back by SXFIDeviceManager as a map of String to EncodedRecord. */
    public static void saveCachedEncryptedSharedDataSuppDevices(Context context, Gson gson, Map suppDevices) {
        productPrefs(context).edit().putString("LibSXFI_CachedSharedDataSuppDevicesEncrypted", gson.toJson(suppDevices)).apply();
    }

    public ArrayList<String> getUnsupportedProductNames(Context context, Gson gson) {
        String json = productPrefs(context).getString("LibSXFI_CachedUnsupportedProductNames", null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass carries the ArrayList<String> element type to Gson,
        // which the erased class alone could not supply.
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    /** null removes the list. */
    public static void saveUnsupportedProductNames(Context context, Gson gson, ArrayList<String> names) {
        // One editor serves both branches, so the single apply commits either the removal or the
        // new JSON.
        SharedPreferences.Editor editor = productPrefs(context).edit();
        if (names == null) {
            editor.remove("LibSXFI_CachedUnsupportedProductNames");
        } else {
            editor.putString("LibSXFI_CachedUnsupportedProductNames", gson.toJson(names));
        }
        editor.apply();
    }

    public void saveDemoMode(Context context, boolean demoMode) {
        appPrefs(context).edit().putBoolean("LibSXFI_CachedIsDemoMode", demoMode).apply();
    }

    public void putSXFIOffUserTriggered(Context context, boolean userTriggered) {
        appPrefs(context).edit().putBoolean("LibSXFI_SXFIOffUserTriggered", userTriggered).apply();
    }

    /** Records which app version's bundled profiles are in the cache. */
    public void saveBundledProfilesVersion(Context context) {
        appPrefs(context).edit().putString("LibSXFI_CachedBundledProfilesVersion", MiscUtils.getAppVersionName(context)).apply();
    }
}
