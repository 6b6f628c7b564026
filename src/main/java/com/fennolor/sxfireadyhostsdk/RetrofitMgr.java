/*
 * Plays one of two roles, chosen by variant. The variant-0 singleton builds Retrofit clients on
 * demand and caches them in its fields. Other instances act as a HeadphoneDataCallback: they turn
 * a headphone data result into an SDK result code and pass it to an AccountCompletionCallback.
 * Before any getter builds a client, the singleton's factory must hold a GsonConverterFactory, and
 * for two of the getters client must hold an OkHttpClient.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.util.Objects;

/**
 * The fields change meaning with variant. For the singleton (0), factory and client are the
 * converter factory and HTTP client, and the other three fields cache built retrofit2.Retrofits. For a
 * listener, they hold the context, keys and callback.
 */
public final class RetrofitMgr implements HeadphoneDataCallback {
    // 0 for the client manager singleton; other values for a headphone data listener,
    // which keeps its context, keys and result callback in the same fields.
    public final int variant;
    public Object factory;
    public Object client;
    public Object defaultRetrofit;
    public Object namedRetrofit;
    public Object callback;
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile RetrofitMgr instance;

    public RetrofitMgr() {
        variant = 0;
    }

    /**
     * onGetHeadphoneData casts factory to Context, the three key fields to String and callback to
     * AccountCompletionCallback, so arguments of other types cause a ClassCastException there.
     */
    public RetrofitMgr(Object context, String firstKey, String secondKey, String profileKey, Object resultCallback, int variant) {
        this.variant = variant;
        factory = context;
        client = firstKey;
        defaultRetrofit = secondKey;
        namedRetrofit = profileKey;
        callback = resultCallback;
    }

    public static RetrofitMgr getInstance() {
        if (instance == null) {
            synchronized (RetrofitMgr.class) {
                if (instance == null) {
                    RetrofitMgr retrofitWrapper = new RetrofitMgr();
                    // Initialize
                    retrofitWrapper.defaultRetrofit = null;
                    retrofitWrapper.namedRetrofit = null;
                    retrofitWrapper.callback = null;

                    // Guard against a second instance
                    if (instance != null) {
                        throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                    }
                    instance = retrofitWrapper;
                }
            }
        }
        return instance;
    }

    @Override
    public void onGetHeadphoneData(int resultCode, boolean isHD, String productId, String tuningId, String compensationData) {
        SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "onGetHeadphoneData> resCode: " + resultCode + ", prodId: " + productId
                + ", hpId: " + tuningId + ", ckey: " + compensationData, true);

        int sxfiResCode;
        sxfiResCode = MiscUtils.mapErrorCode((Context) factory, resultCode, isHD);

        // A 404 forces 106 whatever mapErrorCode returned, so the data is never applied.
        final boolean isResNotFound = (resultCode == 404);
        if (isResNotFound) {
            sxfiResCode = 106;
        }

        // Only code 100 goes on to use the data; for example, resultCode 404 becomes 106, skips
        // this block, and the callback receives 106.
        if (sxfiResCode == 100) {
            // Missing headphone data
            boolean isCkeyMissing = (compensationData == null || compensationData.isEmpty());
            if (isCkeyMissing) {
                sxfiResCode = 106;
                SdkUtils.logError("SXFIHeadphoneUtils", "Error (101).");
            } else {
                boolean isSuccess;
                // Here client and defaultRetrofit hold the first and second keys passed to the
                // listener constructor.
                isSuccess = SdkUtils.useHeadphoneCompensationData((String) client, (String) defaultRetrofit, tuningId);
                // Reset the user's profile
                if (!isSuccess) {
                    String userProfileKey = (String) namedRetrofit;
                    boolean isProfileExists = SXFICacheMgrLib.isProfileExists(userProfileKey, 0, null);
                    boolean isRemoved = false;
                    // The profile is saved only when a removal actually happened, so a missing
                    // profile leaves the store untouched.
                    if (isProfileExists) {
                        isRemoved = SXFICacheMgrLib.removeProfile(userProfileKey);
                        if (isRemoved) {
                            SXFICacheMgrLib.saveProfile();
                        }
                    }
                }

                // Code 100 survives only when the data was applied; otherwise the caller sees 106
                // after any profile reset.
                sxfiResCode = isSuccess ? sxfiResCode : 106;
            }
        }

        AccountCompletionCallback mCallback = (AccountCompletionCallback) callback;
        // With a null callback the result is dropped without notice.
        if (mCallback != null) {
            mCallback.onHeadphoneData(sxfiResCode);
        }
    }

    /** Returns the client for the default API base URL, building it on first use. */
    public retrofit2.Retrofit getRetrofit() {
        // Built once: later changes to ApiUrls.apiBaseUrl, factory or client do not affect the
        // cached instance.
        if ((retrofit2.Retrofit) defaultRetrofit == null) {
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(ApiUrls.apiBaseUrl);
            urlBuilder.append("/");
            // A trailing slash is always added, so a base URL of B becomes "B/".
            String url = urlBuilder.toString();

            builder.baseUrl(url);

            retrofit2.converter.gson.GsonConverterFactory factory = (retrofit2.converter.gson.GsonConverterFactory) this.factory;
                        // A missing factory or client throws before anything is cached, so a later
                        // call tries the build again.
                        Objects.requireNonNull(factory, "factory == null");
            builder.addConverterFactory(factory);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) this.client;
            Objects.requireNonNull(client, "client == null");
            builder.client(client);

            defaultRetrofit = builder.build();
        }
        return (retrofit2.Retrofit) defaultRetrofit;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Only the singleton refuses; other variants defer to Object.clone.
        switch (variant) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    /**
     * The cached client is reused when its base URL contains host as a substring. A cached base
     * "H/" is kept for host "H" and for any host that is a substring of H.
     */
    public retrofit2.Retrofit getRetrofitForHost(String host) {
        // Drop the cached client if its base URL does not contain the host
        boolean isCached = true;
        try {
            if ((retrofit2.Retrofit) callback != null) {
                retrofit2.Retrofit currentRetrofit = (retrofit2.Retrofit) callback;
                String currentHost = currentRetrofit.baseUrl().toString();
                boolean isHostContained = currentHost.contains(host);
                if (!isHostContained) {
                    isCached = false;
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            isCached = false;
        }

        if (!isCached) {
            callback = null;
        }

        try {
            // No OkHttpClient is attached, so Retrofit falls back to its own default HTTP client.
            if ((retrofit2.Retrofit) callback == null) {
                retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(host);
                urlBuilder.append("/");
                String url = urlBuilder.toString();

                builder.baseUrl(url);

                retrofit2.converter.gson.GsonConverterFactory factory = (retrofit2.converter.gson.GsonConverterFactory) this.factory;
                                Objects.requireNonNull(factory, "factory == null");
                builder.addConverterFactory(factory);
                callback = builder.build();
            }
        } catch (IllegalStateException ex) {
            SdkUtils.logError("RetrofitMgr", "Error (101).");
            ex.printStackTrace();
        }
        return (retrofit2.Retrofit) callback;
    }

    /**
     * Same caching rule as getRetrofitForHost, but uses namedRetrofit and attaches the shared
     * OkHttpClient, so both factory and client must be set.
     */
    public retrofit2.Retrofit getRetrofitForHostWithClient(String host) {
        // Drop the cached client if its base URL does not contain the host
        boolean isCached = true;
        try {
            if ((retrofit2.Retrofit) namedRetrofit != null) {
                retrofit2.Retrofit currentRetrofit = (retrofit2.Retrofit) namedRetrofit;
                String currentHost = currentRetrofit.baseUrl().toString();
                boolean isHostContained = currentHost.contains(host);
                if (!isHostContained) {
                    isCached = false;
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            isCached = false;
        }

        if (!isCached) {
            namedRetrofit = null;
        }

        try {
            if ((retrofit2.Retrofit) namedRetrofit == null) {
                retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(host);
                urlBuilder.append("/");
                String url = urlBuilder.toString();

                builder.baseUrl(url);

                retrofit2.converter.gson.GsonConverterFactory factory = (retrofit2.converter.gson.GsonConverterFactory) this.factory;
                                Objects.requireNonNull(factory, "factory == null");
                builder.addConverterFactory(factory);
                okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) this.client;
                Objects.requireNonNull(client, "client == null");
                // Requests made through this client share the configured OkHttpClient rather than
                // a default one.
                builder.client(client);
                namedRetrofit = builder.build();
            }
        } catch (IllegalStateException ex) {
            SdkUtils.logError("RetrofitMgr", "Error (100).");
            ex.printStackTrace();
        }
        return (retrofit2.Retrofit) namedRetrofit;
    }
}
