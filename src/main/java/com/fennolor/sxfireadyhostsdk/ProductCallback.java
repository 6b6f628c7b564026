/*
 * Handles the outcome of one of two cloud requests for an SXFIDeviceManager and pushes the result
 * to that manager's registered listeners. Kind 0 is the product list and kind 1 the shared
 * supported-devices data. A 200 or 201 response updates the manager's fields and writes them to
 * SharedPreferences. A code of -1, 0, 403 or 429 falls back to the stored copy and reports 200
 * when one exists. Both notify methods clear their listener set after calling it, so each
 * registered listener hears one result.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import app.barcode.RetryingCallback;

public final class ProductCallback extends RetryingCallback {
    /**
     * 0 for the product list and 1 for shared data, set by the constructor used; any value other
     * than 0 takes the shared-data branch.
     */
    public final int kind;

	public final ApiRequestInfo callback;
	public final SXFIDeviceManager productManager;

	/**
	 * Product-list handler; the sharedata argument is not stored.
	 */
	public ProductCallback(SXFIDeviceManager productmanager, ApiRequestInfo apirequestinfo, String sharedata) {
	    this.kind = 0;
		this.productManager = productmanager;
		this.callback = apirequestinfo;
	}

	public ProductCallback(SXFIDeviceManager productmanager, ApiRequestInfo apirequestinfo) {
	    this.kind = 1;
		this.productManager = productmanager;
		this.callback = apirequestinfo;
	}

	@Override
	public final void handleCancelled(retrofit2.Call apicall) {
	    switch(this.kind) {
            case 0:
                SdkUtils.consumeResponse(apicall);
                this.callback.responseBody = "onCancelled";
                notifyProductListeners(-2, this.productManager.productInfoList, this.callback, null);
                break;
            default:
                SdkUtils.consumeResponse(apicall);
                this.callback.responseBody = "onCancelled";
                notifyDataListeners(-2, this.callback, null, this.productManager.sharedDataKey, false);
                break;
        }
	}

	@Override
	public final void onGiveUp(retrofit2.Call apicall) {
	    switch(this.kind) {
            case 0:
                SdkUtils.logError("CloudAPIProductMgr", "Error (106).");
                this.callback.responseBody = "onFailure";
                notifyProductListeners(-1, this.productManager.productInfoList, this.callback, null);
                break;
            default:
                SdkUtils.logError("CloudAPIProductMgr", "Error (111).");
                this.callback.responseBody = "onFailure";
                notifyDataListeners(-1, this.callback, null, this.productManager.sharedDataKey, false);
                break;
        }
	}

	/**
	 * Passes the same code, request record, error info, data string and error flag to each
	 * listener. It then clears the set inside the same lock, so a listener must register again to
	 * hear the next result.
	 */
	public void notifyDataListeners(final int i, ApiRequestInfo apirequestinfo, final SXFIServerErrorInfo serverErrorInfo, final String s, final boolean flag) {
		synchronized(this.productManager.sharedDataListeners) {
			for (RequestResultListener listener : (Set<RequestResultListener>) this.productManager.sharedDataListeners) {
				listener.onResult(i, apirequestinfo, serverErrorInfo, s, flag);
			}
			this.productManager.sharedDataListeners.clear();
		}
  	}

	@Override
	public final void onResponseError(retrofit2.Call apicall, retrofit2.Response callresult, SXFIServerErrorInfo sxfiservererrorinfo) {
		switch(this.kind) {
            case 0:
                okhttp3.Response g_2 = callresult.raw();
                com.google.gson.JsonObject jsonobject;
                if(g_2.isSuccessful()) {
                    jsonobject = (com.google.gson.JsonObject) callresult.body();
                }
                else {
                    // On failure the error body is drained through hasErrorInResponse, but for
                    // this kind the flag is discarded.
                    okhttp3.ResponseBody j = callresult.errorBody();
                    if(j != null) {
                        try {
                            SdkUtils.hasErrorInResponse(j.string());
                        }
                        catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                    jsonobject = null;
                }

                this.callback.recordResponse(callresult, sxfiservererrorinfo, null);

                // Codes route three ways: 200 or 201 parse and cache the body, other real codes
                // are reported as they are, and -1, 0, 403 and 429 fall through to the stored list
                // below. For example, a 429 with a stored list reports 200 with that list; without
                // one it reports 429 with the list the manager already had.
                int code = g_2.code();
                if(code != -1 && code != 0) {
                    if(code == 200 || code == 201) {
                        // A null body on 200 or 201 leaves the manager's list and the stored copy
                        // unchanged, but the code is still reported.
                        if(jsonobject != null) {
                            this.productManager.cachedProductListUpdatedAt = SXFIDeviceManager.parseStatusLastUpdated(this.productManager, jsonobject);
                            this.productManager.productInfoList = this.productManager.parseHeadphoneList(jsonobject);

                            LocalCacheStore.getInstance();
                            Context context = this.productManager.context;
                            long timestamp = this.productManager.cachedProductListUpdatedAt;
                            LocalCacheStore.getInstance();
                            // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background, so
                            // the value may not be on disk yet when listeners are called.
                            SharedPreferences.Editor editor = context.getSharedPreferences("LibSXFIPreferencesFileProduct_"
                                    + context.getPackageName(), 0).edit();
                            editor.putLong("LibSXFI_CachedProductList_LastUpdated", timestamp);
                            editor.apply();

                            LocalCacheStore.getInstance();
                            Context context1 = this.productManager.context;
                            String string = jsonobject.toString();
                            LocalCacheStore.getInstance();
                            SharedPreferences.Editor editor1 = context1.getSharedPreferences("LibSXFIPreferencesFileProduct_"
                                    + context1.getPackageName(), 0).edit();
                            // The whole response JSON string is stored, not the parsed list.
                            editor1.putString("LibSXFI_CachedProductList", string);
                            editor1.apply();
                        }
                        notifyProductListeners(code, this.productManager.productInfoList, this.callback, sxfiservererrorinfo);
                        break;
                    }
                    else if(code != 403 && code != 429) {
                        notifyProductListeners(code, this.productManager.productInfoList, this.callback, sxfiservererrorinfo);
                        break;
                    }
                }

                // No usable response: fall back to the cached product list
                LocalCacheStore.getInstance();
                // A null result means nothing is stored, and the original code is reported with
                // the manager's current list.
                String s = LocalCacheStore.getProductList(this.productManager.context);
                if(s != null) {
                    this.productManager.loadCachedProductList(this.productManager.context, s);
                    // The code is raised to 200 so listeners treat the cached fallback as a
                    // success.
                    code = 200;
                }
                notifyProductListeners(code, this.productManager.productInfoList, this.callback, sxfiservererrorinfo);
                break;
            default:
                // Stays null unless appData.dataStr is found. It is then written to sharedDataKey
                // even when null, replacing any earlier value.
                String s_0 = null;
                boolean flag_2;
                okhttp3.Response g_2_0 = callresult.raw();
                com.google.gson.JsonObject jsonobject_0;
                if(g_2_0.isSuccessful()) {
                    jsonobject_0 = (com.google.gson.JsonObject) callresult.body();
                    flag_2 = false;
                }
                else {
                    okhttp3.ResponseBody j_0 = callresult.errorBody();
                    if(j_0 != null) {
                        try {
                            // Unlike kind 0, the error flag from the body is kept and passed on to
                            // the listeners.
                            flag_2 = SdkUtils.hasErrorInResponse(j_0.string());
                        }
                        catch(IOException ioexception_0) {
                            ioexception_0.printStackTrace();
                            flag_2 = false;
                        }
                    }
                    else {
                        flag_2 = false;
                    }
                    jsonobject_0 = null;
                }

                this.callback.recordResponse(callresult, sxfiservererrorinfo, null);

                int code_0 = g_2_0.code();
                if(code_0 != -1 && code_0 != 0) {
                    if(code_0 == 200 || code_0 == 201) {
                        if(jsonobject_0 != null) {
                            this.productManager.lastFetchTime = SXFIDeviceManager.parseAppDataUpdatedAt(this.productManager, jsonobject_0);

                            try {
                                // The dataStr text is kept raw as the shared-data key and is not
                                // parsed here.
                                com.google.gson.JsonObject jsonobject1 = jsonobject_0.getAsJsonObject("results").getAsJsonObject("appData");
                                if(jsonobject1 != null) {
                                    s_0 = SdkUtils.getStringFromJson("dataStr", jsonobject1);
                                }
                            }
                            catch(com.google.gson.JsonParseException jsonexception) {
                                SdkUtils.logError("CloudAPIProductMgr", "Error (113).");
                                jsonexception.printStackTrace();
                            }

                            this.productManager.sharedDataKey = s_0;

                            LocalCacheStore.getInstance();
                            // The timestamp is saved through LocalCacheStore, while the string is
                            // written straight into the user preferences file under
                            // LibSXFI_CachedSharedDataSuppDevices.
                            LocalCacheStore.saveSharedDataSuppDevicesLastUpdated(this.productManager.context, this.productManager.lastFetchTime);

                            LocalCacheStore.getInstance();
                            Context context_0 = this.productManager.context;
                            String s1 = this.productManager.sharedDataKey;
                            LocalCacheStore.getInstance();
                            SharedPreferences.Editor editor_0 = context_0.getSharedPreferences("LibSXFIPreferencesFileUser_"
                                    + context_0.getPackageName(), 0).edit();
                            editor_0.putString("LibSXFI_CachedSharedDataSuppDevices", s1);
                            editor_0.apply();
                        }
                        notifyDataListeners(code_0, this.callback, sxfiservererrorinfo, this.productManager.sharedDataKey, flag_2);
                        break;
                    }
                    else if(code_0 != 403 && code_0 != 429) {
                        notifyDataListeners(code_0, this.callback, sxfiservererrorinfo, this.productManager.sharedDataKey, flag_2);
                        break;
                    }
                }

                // No usable response: fall back to the cached shared data
                LocalCacheStore.getInstance();
                // On -1, 0, 403 or 429, any stored shared data and its timestamp replace the
                // manager's values and the code becomes 200. With nothing stored, the original
                // code and the current key are reported.
                String s1_0 = LocalCacheStore.getSharedDataSuppDevices(this.productManager.context);
                if(s1_0 != null) {
                    this.productManager.sharedDataKey = s1_0;
                    LocalCacheStore.getInstance();
                    this.productManager.lastFetchTime = LocalCacheStore.getSharedDataSuppDevicesLastUpdated(this.productManager.context);
                    code_0 = 200;
                }
                notifyDataListeners(code_0, this.callback, sxfiservererrorinfo, this.productManager.sharedDataKey, flag_2);
                break;
        }
	}

	public void notifyProductListeners(final int i, ArrayList arraylist, ApiRequestInfo apirequestinfo, final SXFIServerErrorInfo serverErrorInfo) {
		// productListLoading is cleared before notifying, and every handler receives false as its
		// second argument.
		this.productManager.productListLoading = false;
		synchronized(this.productManager.productListListeners) {
			for (HeadphoneQueryHandler handler : (Set<HeadphoneQueryHandler>) this.productManager.productListListeners) {
				handler.notifyHeadphoneQueryResult(i, false, arraylist, apirequestinfo, serverErrorInfo);
			}
			// Clearing inside the lock makes each registration one-shot: the next result reaches
			// only handlers added after this point.
			this.productManager.productListListeners.clear();
		}
	}
}
