package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnAppDataLastUpdateQueryListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnDownloadFWDataCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataFeatureListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataGEQListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetFWListCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetHeadProfileListCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeScannerListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQueryAppStoreVersionListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQueryUserExistsCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Holds no state of its own apart from the singleton reference below; the state its methods read
 * and write lives in other singletons and in static fields, so calls from different screens or
 * threads share it.
 */
@Keep
public class SXFIAccountMgr
{
	private static final String TAG = "SXFIAccountMgr";
	/**
	 * Volatile so a thread that skips the synchronized block in getInstance still sees a fully
	 * constructed instance; the private constructor also reads it to refuse a second construction.
	 */
	private static volatile SXFIAccountMgr sSXFIAccountMgr;

	/**
	 * Passes the Intent returned by the login activity to BaseAccountMgr.handleLoginIntent with a
	 * null listener, so this method itself reports nothing back to the caller.
	 */
	public void setLoginResultData(Intent data)
	{
		BaseAccountMgr.getInstance().handleLoginIntent(data, null);
	}

	/**
	 * Checks the certificate of a product. Returns 601 if a parameter is missing or the certificate is not valid.
	 */
	public int isSXFICertValid(byte[] certData, String productName, String serialNumber)
	{
		// An account status other than 100 is returned unchanged, so callers can get values from
		// this method besides 100 and 601.
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (908).");
			return stsCode;
		}

		// A null certificate, product name or serial skips the check entirely and falls through to
		// 601.
		if((certData != null) && (productName != null) && (serialNumber != null))
		{
			int certStatus;
			// Only certStatus 100 returns early, so an unset app context (107) and a failed parser
			// check (-1) both end as 601 below. Colons are removed from the serial before the
			// parser sees it, so "AA:BB:CC" is checked as "AABBCC".
			if(BaseAccountMgr.getInstance().appContext == null)
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Error. Not initialized yet (100).");
				certStatus = 107;
			}
			else if(SXFICertParserLib.isCertValid(certData, productName, serialNumber.replace(":", "")))
			{
				certStatus = 100;
			}
			else
			{
				certStatus = -1;
			}
			if(certStatus == 100)
			{
				return certStatus;
			}
		}
		return 601;
	}

	public SXFIHeadProfileInfo getGlobalHeadProfile()
	{
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (900).");
			return null;
		}

		// Returns HeadProfileManager's cached field as it is; enableDemoMode sets that field to
		// null, so null can come back even when the account status is 100.
		return HeadProfileManager.getInstance().cachedGlobalProfile;
	}

	/**
	 * Synchronous exact-key lookup in the parser's mappingByName map; unlike getSXFIProductMapping
	 * it sends no request and runs no search, so a key miss, a missing parser and a failed status
	 * check all return null.
	 */
	public SXFIProductMapping getProductMapping(String headphoneName, String uniqueID, SXFIProductTransport transport)
	{
		if(BaseAccountMgr.getInstance().getAccountStatus() != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (901).");
			return null;
		}
		// For USB the unique ID is dropped before the key is built, so a USB headphone is found by
		// its name alone whatever ID the caller passes.
		if(transport == SXFIProductTransport.USB)
		{
			uniqueID = null;
		}
		SXFIProductMappingParser mappingParser = SXFIDeviceManager.getInstance().productMappingParser;
		if(mappingParser != null)
		{
			SdkUtils.logCloudDebug("SXFIProductMappingParser", "findMappingByKey> deviceName: " + headphoneName + ", uniqueID: " + uniqueID);
			// getSXFIProductMapping builds its key with the same SdkUtils.buildHeadphoneMappingKey
			// call, so both methods read the same map entries for the same name and ID.
			String key = SdkUtils.buildHeadphoneMappingKey(headphoneName, uniqueID);
			HashMap mappings = mappingParser.mappingByName;
			if(mappings.containsKey(key))
			{
				SdkUtils.logCloudDebug("SXFIProductMappingParser", "findMappingByKey> found mapping for exact match");
				return (SXFIProductMapping) mappings.get(key);
			}
		}
		return null;
	}

	/**
	 * Looks up the product mapping by headphone name, or by mac address when no name is given.
	 */
	public void getSXFIProductMapping(String headphoneName, String uniqueID, SXFIProductTransport transport, SXFIProductMappingListener listener)
	{
		// Answers through the listener in one of two ways: when a name is given, an exact-key
		// lookup whose result is handed to searchAndUpdateMapping; when only a unique ID is given,
		// a mac-range request to the server.
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		SXFIProductMapping mapping = null;
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (902).");
			if(listener != null)
			{
				listener.onSXFIProductMapping(null, stsCode, null);
			}
			return;
		}

		// A non-null name takes this branch even when a unique ID is also given, so the mac-range
		// request below is used only when the name is null.
		if(headphoneName != null)
		{
			String deviceUniqueId;
			// As in getProductMapping, USB drops the unique ID so the key is made from the name
			// alone.
			if(transport == SXFIProductTransport.USB)
			{
				deviceUniqueId = null;
			}
			else
			{
				deviceUniqueId = uniqueID;
			}
			SXFIProductMappingParser mappingParser = SXFIDeviceManager.getInstance().productMappingParser;
			if(mappingParser != null)
			{
				// Bluetooth keys need the unique ID, so a null or empty one is answered with 308
				// before the map is read.
				if(transport == SXFIProductTransport.BT && (deviceUniqueId == null || deviceUniqueId.isEmpty()))
				{
					listener.onSXFIProductMapping(null, 308, null);
					return;
				}
				SdkUtils.logCloudDebug("SXFIProductMappingParser", "findMappingByKey> deviceName: " + headphoneName + ", uniqueID: " + deviceUniqueId);
				String key = SdkUtils.buildHeadphoneMappingKey(headphoneName, deviceUniqueId);
				HashMap mappings = mappingParser.mappingByName;
				if(mappings.containsKey(key))
				{
					SdkUtils.logCloudDebug("SXFIProductMappingParser", "findMappingByKey> found mapping for exact match");
					mapping = (SXFIProductMapping) mappings.get(key);
				}
				// The exact match, or null on a miss, is handed on together with the name, ID,
				// transport and listener; this method returns without calling the listener itself,
				// leaving the answer to searchAndUpdateMapping.
				mappingParser.searchAndUpdateMapping(headphoneName, mapping, deviceUniqueId, transport, listener);
				return;
			}
			// Without a parser in SXFIDeviceManager the name lookup cannot run, and the answer is
			// 107.
			listener.onSXFIProductMapping(null, 107, null);
			return;
		}

		if(uniqueID != null)
		{
			// Look up the product mapping by mac range
			SXFIProductMappingParser mappingParser = SXFIDeviceManager.getInstance().productMappingParser;
			if(mappingParser != null)
			{
				// An empty ID is refused with 308, the same code a Bluetooth lookup without an ID
				// receives above.
				if(uniqueID.isEmpty())
				{
					listener.onSXFIProductMapping(null, 308, null);
					return;
				}

				UserStateMgr userStateMgr = UserStateMgr.getInstance();
				String appId = SdkUtils.cachedAppId;
				// The wrapper takes both the offline result below and, through ActivityHolder, the
				// server response, so both outcomes pass through the same ProductMappingCallback.
				ProductMappingCallback productListener = new ProductMappingCallback(mappingParser, listener);
				if(!MiscUtils.isNetworkAvailable((Context) userStateMgr.context))
				{
					// Offline, no request is built and -1 is passed to the wrapper straight away.
					productListener.onProductMapping(null, null, -1, false, null);
					return;
				}

				// The API interface is created on the default Retrofit from RetrofitMgr, not on
				// the per-URL-resource instance that other methods here get from
				// SdkUtils.loadCachedObject.
				ProductApi productApi = (ProductApi) RetrofitMgr.getInstance().getRetrofit().create(ProductApi.class);

				String token = SdkUtils.cachedToken;

				// The mac address goes out twice: as a call argument and inside the JSON body
				// {"macAddr": uniqueID}, which is serialized with the Gson held by UserStateMgr.
				com.google.gson.JsonObject loginMap = new com.google.gson.JsonObject();
				loginMap.addProperty("macAddr", uniqueID);

				retrofit2.Call<okhttp3.ResponseBody> call = productApi.fetchMacRange(token, appId, uniqueID, ((com.google.gson.Gson) userStateMgr.jsonConverter).toJson(loginMap));

				okhttp3.Request request = call.request();
				// ApiRequestInfo is built from a label plus the URL and HTTP method read from the
				// prepared request; the same step comes before every enqueue in this class.
				ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetProductJSON(by mac range)", request.url().toString(), request.method());
				// Retrofit's enqueue runs the call asynchronously, so this method returns before
				// ActivityHolder receives the response.
				call.enqueue(new ActivityHolder(apiCallTrace, productListener, 3));
				return;
			}
			listener.onSXFIProductMapping(null, 107, null);
		}
	}

	public SXFIProductInfo getSXFIProductInfoFromCompleteList(String headphoneName)
	{
		// Returns product info synchronously: first from the parser's productInfoByName map, then
		// from SXFIDeviceManager's complete product list.
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (903).");
			return null;
		}
		SXFIDeviceManager cloudProductManager = SXFIDeviceManager.getInstance();

		// An empty complete list returns null before the parser map is read, even if that map
		// holds entries.
		if(cloudProductManager.productInfoList.isEmpty())
		{
			SdkUtils.logError("CloudAPIProductMgr", "Error (101).");
			return null;
		}

		SXFIProductMappingParser mappingParser = cloudProductManager.productMappingParser;
		if(mappingParser != null)
		{
			HashMap headphoneCloudProductInfoCache = mappingParser.productInfoByName;
			SXFIProductInfo sxfiProductInfo;
			// With an empty parser map or a null name, sxfiProductInfo stays null and the code
			// moves on to the list fallback below.
			if(headphoneCloudProductInfoCache.isEmpty())
			{
				SdkUtils.logError("SXFIProductMappingParser", "Error (100).");
				sxfiProductInfo = null;
			}
			else if(headphoneName != null)
			{
				sxfiProductInfo = SdkUtils.findHeadphoneByName(headphoneName, headphoneCloudProductInfoCache.values());
			}
			else
			{
				sxfiProductInfo = null;
			}
			if(sxfiProductInfo != null)
			{
				return sxfiProductInfo;
			}
		}

		// The fallback searches SXFIDeviceManager.productInfoList by name, but it also requires a
		// parser, so with no parser the result is null even when the list is filled.
		if(cloudProductManager.productMappingParser != null)
		{
			return SdkUtils.findHeadphoneByName(headphoneName, cloudProductManager.productInfoList);
		}
		return null;
	}

	public HashMap<String, String> getBLEDevicesNameMapping()
	{
		if(BaseAccountMgr.getInstance().getAccountStatus() != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (904).");
			return null;
		}

		SXFIProductMappingParser mappingParser = SXFIDeviceManager.getInstance().productMappingParser;
		if(mappingParser != null)
		{
			// Returns the parser's own map object rather than a new map, so entries the caller
			// adds or removes change the parser's data.
			return mappingParser.bleNameMapping;
		}
		return null;
	}

	/**
	 * Fetches the firmware list for a product key, secret and version; results are sent to the
	 * clients registered with SXFIFirmwareMgr, while the caller's listener is held in
	 * deviceDataMgr.listeners.
	 */
	public void getFWListByProductAndVersion(String productKey, String productSecret, String version, OnGetFWListCompleteListener listener)
	{
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (905).");
			// The listener is called directly only for these early failures; past the gate it is
			// stored and the results go out through the firmware clients.
			listener.onGetFWList(stsCode, null, null, null, null);
			return;
		}

		SXFIUserInfo userInfo = BaseAccountMgr.getInstance().getUserInfo();
		SXFIDeviceDataMgr deviceDataMgr = SXFIDeviceDataMgr.getInstance();

		// A second gate on the device data manager: 107 while no initialize overload has set its
		// context, otherwise the value of MiscUtils.getStatusCode, which must also be 100.
		stsCode = deviceDataMgr.context == null ? 107 : MiscUtils.getStatusCode();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error. AppAPI (900).");
			listener.onGetFWList(stsCode, null, null, null, null);
			return;
		}

		// A user object that exists but is not logged in is answered with 104, just like a null
		// one.
		if(userInfo == null || !userInfo.isLoggedIn())
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (101).");
			listener.onGetFWList(104, null, null, null, null);
			return;
		}

		String userURLResource = userInfo.getURLResource();
		// The URL resource is the key the firmware service is loaded with below, so a null or
		// empty one stops here with 118.
		if(userURLResource == null || userURLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (102).");
			listener.onGetFWList(118, null, null, null, null);
			return;
		}

		// The caller's listener is stored on SXFIDeviceDataMgr; only deviceDataMgr.requestManager
		// is registered with the firmware manager, and every result below is delivered to all
		// firmware clients, not to this listener directly.
		synchronized(deviceDataMgr.listeners)
		{
			deviceDataMgr.listeners.add(listener);
		}

		SXFIFirmwareMgr.getInstance().registerClient(deviceDataMgr.requestManager);
		SXFIFirmwareMgr firmwareMgr = SXFIFirmwareMgr.getInstance();
		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		String authOEMDeviceToken = userInfo.getAuthOEMDeviceToken();
		// Offline, no request is made and each registered firmware client gets status -1 with null
		// lists.
		if(!MiscUtils.isNetworkAvailable(firmwareMgr.context))
		{
			synchronized((Set) firmwareMgr.clients)
			{
				for(UpdateTask firmwareListener : (Set<UpdateTask>) firmwareMgr.clients)
				{
					firmwareListener.onFirmwareLists(-1, false, null, null, null, null);
				}
			}
			return;
		}

		// Builds the languages argument from the system locale with English appended, e.g. "fr"
		// becomes "fr,en", while "en" stays "en".
		String language = Resources.getSystem().getConfiguration().locale.getLanguage();
		String defaultLanguage = Locale.ENGLISH.getLanguage();
		String languages = !language.contains(defaultLanguage) ? language + "," + defaultLanguage : language;
		// SdkUtils.loadCachedObject supplies the FirmwareService for this URL resource; the call
		// carries the cached SDK token, the user and OEM device tokens, and the product key,
		// secret and version.
		retrofit2.Call<com.google.gson.JsonObject> call = ((FirmwareService) SdkUtils.loadCachedObject(FirmwareService.class, urlResource))
				.queryVendorUpdateInfo(SdkUtils.cachedToken, userToken, authOEMDeviceToken, productKey, productSecret, version, languages);
		okhttp3.Request request = call.request();
		// The full request URL is the key of the three cache maps read below, so a later request
		// with the same URL can reuse the earlier answer.
		String requestUrl = request.url().toString();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetFWListByProductAndVersion", requestUrl, request.method());
		// The cache is used only when all three maps hold this URL; each client then gets status
		// 200 with the three stored lists and no request is sent. If reading the maps throws, the
		// exception is printed and the network request still goes out below.
		try
		{
			// Reuse the cached result of the same request
			if(((HashMap) firmwareMgr.callback).containsKey(requestUrl) && ((HashMap) firmwareMgr.productKey).containsKey(requestUrl)
					&& ((HashMap) firmwareMgr.secret).containsKey(requestUrl))
			{
				synchronized((Set) firmwareMgr.clients)
				{
					for(UpdateTask firmwareListener : (Set<UpdateTask>) firmwareMgr.clients)
					{
						firmwareListener.onFirmwareLists(200, false, (ArrayList) ((HashMap) firmwareMgr.callback).get(requestUrl),
								(ArrayList) ((HashMap) firmwareMgr.productKey).get(requestUrl),
								(ArrayList) ((HashMap) firmwareMgr.secret).get(requestUrl), null);
					}
				}
				return;
			}
		}
		catch(Exception except)
		{
			except.printStackTrace();
		}
		// FirmwareDownloadCallback gets the request URL and 0 here, while downloadFirmware passes
		// the destination file path and 1.
		call.enqueue(new FirmwareDownloadCallback(firmwareMgr, requestUrl, apiCallTrace, 0));
	}

	/**
	 * Downloads the firmware to the app's "fw" folder unless it was downloaded before.
	 */
	public void downloadFirmware(SXFIFirmwareInfo productInfo, OnDownloadFWDataCompleteListener listener)
	{
		// Downloads a firmware package through the same status, login and URL resource gates as
		// getFWListByProductAndVersion, then checks for a local file before any request.
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (906).");
			listener.onFWDataDownloadComplete(stsCode, null, null);
			return;
		}

		SXFIUserInfo userInfo = BaseAccountMgr.getInstance().getUserInfo();
		SXFIDeviceDataMgr deviceDataMgr = SXFIDeviceDataMgr.getInstance();

		int errorResultCode = deviceDataMgr.context == null ? 107 : MiscUtils.getStatusCode();
		if(errorResultCode != 100)
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error. AppAPI (901).");
			listener.onFWDataDownloadComplete(errorResultCode, null, null);
			return;
		}

		if(userInfo == null || !userInfo.isLoggedIn())
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (104).");
			listener.onFWDataDownloadComplete(104, null, null);
			return;
		}

		String userURLResource = userInfo.getURLResource();
		if(userURLResource == null || userURLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (105).");
			listener.onFWDataDownloadComplete(118, null, null);
			return;
		}

		// Products without available firmware are refused with 303 before any file or network
		// work.
		if(!productInfo.isFWAvailable())
		{
			SdkUtils.logError("BaseSXFIDeviceDataMgr", "Error (106).");
			listener.onFWDataDownloadComplete(303, null, null);
			return;
		}

		//Check if it is already downloaded so we don't download it again.
		Context context = deviceDataMgr.context;
		String fileId = productInfo.getFWId();
		// Example: a firmware ID "abc" maps to the app's external files directory plus
		// "fw/abc.zif"; the "fw" directory is created when missing.
		File baseDirectory = context.getExternalFilesDir("fw");
		if(!baseDirectory.exists())
		{
			baseDirectory.mkdir();
		}

		String fileDestinationPath = baseDirectory.getPath() + File.separator + fileId + ".zif";
		// Only the path is checked, so any file already at that name is reported with status 100
		// and its path, and the listener is not stored.
		if(new File(fileDestinationPath).exists())
		{
			SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "downloadFirmwareMulti> firmware already downloaded before!");
			listener.onFWDataDownloadComplete(100, fileDestinationPath, null);
			return;
		}

		SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "downloadFirmwareMulti> start downloading firmware!");
		// The started callback fires before the listener is stored and before the offline check,
		// so it fires even when the offline branch below then returns without a request.
		listener.onFWDataDownloadStarted();

		// The caller's listener waits in deviceDataMgr.requests, a separate collection from the
		// listeners set used for firmware lists.
		synchronized(deviceDataMgr.requests)
		{
			deviceDataMgr.requests.add(listener);
		}

		SXFIFirmwareMgr.getInstance().registerClient(deviceDataMgr.requestManager);
		SXFIFirmwareMgr firmwareMgr = SXFIFirmwareMgr.getInstance();
		String productId = productInfo.getFWId();
		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		String authOEMDeviceToken = userInfo.getAuthOEMDeviceToken();
		// Offline, every firmware client gets onDownloaded with -1 and the planned path, and
		// nothing is written.
		if(!MiscUtils.isNetworkAvailable(firmwareMgr.context))
		{
			synchronized((Set) firmwareMgr.clients)
			{
				for(UpdateTask firmwareListener : (Set<UpdateTask>) firmwareMgr.clients)
				{
					firmwareListener.onDownloaded(-1, fileDestinationPath, false);
				}
			}
			return;
		}

		retrofit2.Call<okhttp3.ResponseBody> call = ((FirmwareService) SdkUtils.loadCachedObject(FirmwareService.class, urlResource))
				.downloadFirmware(SdkUtils.cachedToken, userToken, authOEMDeviceToken, productId);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetFWData", request.url().toString(), request.method());
		// The callback gets the destination path built above, the same path the existence check
		// used.
		call.enqueue(new FirmwareDownloadCallback(firmwareMgr, fileDestinationPath, apiCallTrace, 1));
	}

	/**
	 * Reports the supported product list; with status 100 and a logged-in user it either queries
	 * through BaseAccountMgr or answers at once from SXFIDeviceManager.productInfoList.
	 */
	public void getSupportedProducts(QuerySupportedProductListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (936).");
			listener.onQuerySupportedProducts(stsCode, null, null);
			return;
		}

		// Without a logged-in user the listener gets 104 and no query runs.
		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (193).");
			listener.onQuerySupportedProducts(104, null, null);
			return;
		}

		// A server query runs only when online and either the list was never loaded or it is
		// empty. When offline, or when the loaded list is non-empty, the answer is 100 at once
		// with the cached list, which may be empty when offline.
		if(MiscUtils.isNetworkAvailable(baseAccountMgr.appContext) && (!baseAccountMgr.productListLoaded || SXFIDeviceManager.getInstance().productInfoList.isEmpty()))
		{
			baseAccountMgr.querySupportedProducts(listener);
			return;
		}
		listener.onQuerySupportedProducts(100, SXFIDeviceManager.getInstance().productInfoList, null);
	}

	/**
	 * Returns the logged in user when the user data is ready, otherwise null.
	 */
	public SXFIUserInfo getSXFIUser(OnCompleteListener listener)
	{
		// Returns the user object only when its data is ready; in every other case it returns null
		// and reports through the listener, which may be null.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (917).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null);
			}
		}
		else if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No logged in user (143).");
			if(listener != null)
			{
				listener.onComplete(104, null);
			}
		}
		else
		{
			// When the data is ready, the listener gets 100 on the calling thread before the user
			// object is returned.
			if(baseAccountMgr.userInfo.isUserDataReadyToUse())
			{
				if(listener != null)
				{
					listener.onComplete(100, null);
				}
				return baseAccountMgr.userInfo;
			}

			// Logged in but data not ready: the listener is stored in readyListeners, this method
			// does not call it, and null is returned.
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (141).");
			if(listener != null)
			{
				synchronized(baseAccountMgr.readyListeners)
				{
					baseAccountMgr.readyListeners.add(listener);
				}
			}
		}
		return null;
	}

	/**
	 * No status or login check: a null user gives null, otherwise the user's own region value.
	 */
	public String getSXFIUserRegion(SXFIUserInfo user)
	{
		String region = null;
		if(user != null)
		{
			region = user.getUserRegion();
		}
		return region;
	}

	/**
	 * Delivers the measured head profile list in one of three ways: wait for user data, answer
	 * from data already fetched, or restart the sync and wait.
	 */
	public void getUserMeasuredHeadProfilesList(OnGetHeadProfileListCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (934).");
			listener.onGetHeadProfileList(stsCode, null, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (187).");
			listener.onGetHeadProfileList(104, null, null);
			return;
		}

		// One callback object serves whichever path below waits; its last argument is 1 here, 0 in
		// getUserMappedHeadProfilesList and 2 in getUserActiveHeadProfile.
		HeadProfileCallback headPhoneCallback = new HeadProfileCallback(baseAccountMgr, listener, 1);

		// User data not ready yet: the callback is queued on the user info and nothing else is
		// started here.
		if(!baseAccountMgr.userInfo.isUserDataReadyToUse())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserMeasuredHeadProfilesList> user data not ready to be used, wait for it...");
			baseAccountMgr.userInfo.addUserDataReadyToUseListener(headPhoneCallback);
			return;
		}
		else if(baseAccountMgr.userInfo.isUserMeasuredProfilesRetrieved())
		{
			// Ready and the measured list was fetched before: the stored list is returned right
			// away with 100.
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserMeasuredHeadProfilesList> user data is ready to be used and measured list queried successfully before, using it");
			List<SXFIHeadProfileInfo> measuredHeadProfileList = baseAccountMgr.userInfo.getMeasuredProfileList();
			listener.onGetHeadProfileList(100, measuredHeadProfileList, null);
			return;
		}

		SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserMeasuredHeadProfilesList> user data is ready to be used but we failed to query the measured list previously, retrying and wait...", true);
		// Retry path: both ready flags are cleared and the callback queued before startSync, so
		// the callback is already registered when the sync runs, and later calls of these getters
		// take the waiting branch until the user info reports ready again.
		baseAccountMgr.readyToUse = false;
		baseAccountMgr.userInfo.clearReadyToUse();
		baseAccountMgr.userInfo.addUserDataReadyToUseListener(headPhoneCallback);
		baseAccountMgr.startSync();
	}

	/**
	 * Same three-way flow as getUserMeasuredHeadProfilesList, but an earlier fetch is judged by
	 * isBasicUserInfoRetrieved and the answer is the mapped list.
	 */
	public void getUserMappedHeadProfilesList(OnGetHeadProfileListCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (933).");
			listener.onGetHeadProfileList(stsCode, null, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (185).");
			listener.onGetHeadProfileList(104, null, null);
			return;
		}

		HeadProfileCallback headPhoneCallback = new HeadProfileCallback(baseAccountMgr, listener, 0);

		if(!baseAccountMgr.userInfo.isUserDataReadyToUse())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserMappedHeadProfilesList> user data not ready to be used, wait for it...");
			baseAccountMgr.userInfo.addUserDataReadyToUseListener(headPhoneCallback);
			return;
		}
		else if(baseAccountMgr.userInfo.isBasicUserInfoRetrieved())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserMappedHeadProfilesList> user data is ready to be used and was queried successfully before, using it");
			List<SXFIHeadProfileInfo> mappedHeadProfileList = baseAccountMgr.userInfo.getMappedProfileList();
			listener.onGetHeadProfileList(100, mappedHeadProfileList, null);
			return;
		}

		SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserMappedHeadProfilesList> user data is ready to be used but we failed to query previously, retrying and wait...", true);
		// The retry clears the same two flags as the other getters before queuing the callback and
		// calling startSync.
		baseAccountMgr.readyToUse = false;
		baseAccountMgr.userInfo.clearReadyToUse();
		baseAccountMgr.userInfo.addUserDataReadyToUseListener(headPhoneCallback);
		baseAccountMgr.startSync();
	}

	/**
	 * @param listener: Callback listener to retrieve the async result of the active head profile.
	 */
	public void getUserActiveHeadProfile(OnGetActiveHeadProfileCompleteListener listener)
	{
		// Same three-way flow again; an earlier fetch is judged by isBasicUserInfoRetrieved and
		// the answer is the single active profile from the user info.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (932).");
			listener.onGetHeadProfile(stsCode, null, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No logged in user (183).");
			listener.onGetHeadProfile(104, null, null);
			return;
		}

		HeadProfileCallback headPhoneCallback = new HeadProfileCallback(baseAccountMgr, listener, 2);

		if(!baseAccountMgr.userInfo.isUserDataReadyToUse())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserActiveHeadProfile> user data not ready to be used, wait for it...");
			baseAccountMgr.userInfo.addUserDataReadyToUseListener(headPhoneCallback);
			return;
		}
		else if(baseAccountMgr.userInfo.isBasicUserInfoRetrieved())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserActiveHeadProfile> user data is ready to be used and was queried successfully before, using it");
			SXFIHeadProfileInfo activeSXFIHeadProfile = baseAccountMgr.userInfo.getActiveSXFIHeadProfile();
			listener.onGetHeadProfile(100, activeSXFIHeadProfile, null);
			return;
		}

		SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "getUserActiveHeadProfile> user data is ready to be used but we failed to query previously, retrying and wait...", true);
		baseAccountMgr.readyToUse = false;
		baseAccountMgr.userInfo.clearReadyToUse();
		baseAccountMgr.userInfo.addUserDataReadyToUseListener(headPhoneCallback);
		baseAccountMgr.startSync();
	}

	/**
	 * Removes one mapped head profile: finds it, picks a new active profile when the removed one
	 * was active, then sends the active profile and the shortened list to the server through
	 * CloudApiManager.
	 */
	public void removeMappedProfile(SXFIHeadProfileInfo profileToBeRemoved, OnGetActiveHeadProfileCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (931).");
			listener.onGetHeadProfile(stsCode, null, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (177).");
			listener.onGetHeadProfile(104, null, null);
			return;
		}
		// The user token becomes the user ID argument of the cloud call at the end.
		String userID = baseAccountMgr.userInfo.getUserToken();
		String userURLResource = baseAccountMgr.userInfo.getURLResource();
		if(userURLResource == null || userURLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (178).");
			listener.onGetHeadProfile(118, null, null);
			return;
		}

		// A null profile is refused with 301 before the lists are read.
		if(profileToBeRemoved == null)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (179).");
			listener.onGetHeadProfile(301, null, null);
			return;
		}

		// Both lists come from the user info; the mapped list is the one searched and shortened
		// below, the measured list only supplies a replacement active profile.
		List<SXFIHeadProfileInfo> measuredProfileList = baseAccountMgr.userInfo.getMeasuredProfileList();
		List<SXFIHeadProfileInfo> mappedProfileList = baseAccountMgr.userInfo.getMappedProfileList();

		boolean matchFound = false;
		for(SXFIHeadProfileInfo currentProfile : mappedProfileList)
		{
			// A match needs the same ID ignoring case and the same date; an entry with an equal ID
			// but a different date stays in the list.
			if(currentProfile.getID().equalsIgnoreCase(profileToBeRemoved.getID()) && currentProfile.getDate() == profileToBeRemoved.getDate())
			{
				// The match and its index are kept on BaseAccountMgr, in cachedHeadProfile and
				// pendingStatusCode, and stay there after this method returns.
				baseAccountMgr.cachedHeadProfile = currentProfile;
				baseAccountMgr.pendingStatusCode = mappedProfileList.indexOf(currentProfile);

				matchFound = true;
				break;
			}
		}

		if(!matchFound)
		{
			// No match: 302, and neither list changes.
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (180).");
			listener.onGetHeadProfile(302, null, null);
			return;
		}

		// When the active profile is removed, pick another one to become active
		SXFIHeadProfileInfo activeHeadProfile = baseAccountMgr.userInfo.getActiveSXFIHeadProfile();
		// Example: mapped [A, B, C] with A active and removed makes B active. With only A mapped,
		// the first measured profile becomes active; with no measured profiles either, the removal
		// is refused with 303 before anything changes.
		if(baseAccountMgr.cachedHeadProfile.equals(activeHeadProfile))
		{
			if(mappedProfileList.size() > 1)
			{
				for(int count = 0; count < mappedProfileList.size(); count++)
				{
					SXFIHeadProfileInfo currentProfile = mappedProfileList.get(count);
					if(!activeHeadProfile.equals(currentProfile))
					{
						activeHeadProfile = currentProfile;
						break;
					}
				}
			}
			else
			{
				if(measuredProfileList.size() > 0)
				{
					activeHeadProfile = measuredProfileList.get(0);
				}
				else if(mappedProfileList.size() == 1)
				{
					SdkUtils.logError("BaseSXFIAccountMgr", "Error (181).");
					listener.onGetHeadProfile(303, null, null);
					return;
				}
			}
		}
		// The list returned by getMappedProfileList is changed in place before the cloud call is
		// made.
		mappedProfileList.remove(baseAccountMgr.cachedHeadProfile);

		// HeadProfileManager's profile cache is emptied here, ahead of the server reply.
		HeadProfileManager.getInstance().profileCache.clear();

		synchronized(baseAccountMgr.activeHeadProfileListeners)
		{
			// The listener waits in activeHeadProfileListeners.
			baseAccountMgr.activeHeadProfileListeners.add(listener);
		}

		/* sends the updated profile list to server */
		CloudApiManager cloudApiUserManager = CloudApiManager.getInstance();
		// BaseAccountMgr.cloudHelperX is registered as head profile client first, then
		// setHeadProfileCluster sends the chosen active profile with the remaining list to the
		// user's URL resource.
		cloudApiUserManager.addHeadProfileClient(baseAccountMgr.cloudHelperX);
		cloudApiUserManager.setHeadProfileCluster(userID, activeHeadProfile, mappedProfileList, userURLResource);
	}

	/**
	 * Sets the active head profile for a user given by token and URL resource rather than the
	 * logged-in user, gated by HostSdkState.checkAppStatus, then fetches that user's data through
	 * CloudApiManager.
	 */
	public void set3rdUserActiveHeadProfile(String userToken, String urlResource, SXFIHeadProfileInfo headPhoneProfile, OnCompleteListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (908).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null);
			}
			return;
		}

		if(headPhoneProfile == null)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. Null detected (105).");
			if(listener != null)
			{
				listener.onComplete(301, null);
			}
			return;
		}

		// Only the one fixed package name in the string passes; any other app returns here after a
		// log line, without a listener call.
		if(!hostState.context.getPackageName().equals("com.fennolor.apps.superxfiplayer"))
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Restricted access (106).");
			return;
		}

		// A null token is answered with 104 and a null or empty URL resource with 118, the same
		// codes the logged-in methods use.
		if(userToken == null)
		{
			if(listener != null)
			{
				listener.onComplete(104, null);
			}
			return;
		}

		if(urlResource == null || urlResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Restricted access (107).");
			if(listener != null)
			{
				listener.onComplete(118, null);
			}
			return;
		}

		synchronized(hostState.userInfoListeners)
		{
			if(listener != null)
			{
				hostState.userInfoListeners.add(listener);
			}
		}

		// HostSdkState gets a new user info built from the token and URL resource, with null as
		// the first constructor argument, and keeps the profile to set.
		hostState.userInfo = new SXFIUserInfo(null, userToken, urlResource);
		hostState.headProfileInfo = headPhoneProfile;

		CloudApiManager cloudApiManager = CloudApiManager.getInstance();
		// hostState.cloudInfoCallback is registered as a third-party client of CloudApiManager
		// before the request.
		cloudApiManager.addThirdPartyClient(hostState.cloudInfoCallback);

		//Proceed to query user specific profile information
		String userID = hostState.userInfo.getUserToken();
		String URLResource = hostState.userInfo.getURLResource();
		// loggingIn keeps one user request in flight: while one runs, this call only stores its
		// listener and state and sends nothing new.
		if(!cloudApiManager.loggingIn)
		{
			if(!MiscUtils.isNetworkAvailable(cloudApiManager.context))
			{
				// Offline, the flag is cleared and each third-party client gets -1, so a later
				// call can try again.
				cloudApiManager.loggingIn = false;
				synchronized(cloudApiManager.thirdPartyClients)
				{
					for(AccountResultHandler client : (Set<AccountResultHandler>) cloudApiManager.thirdPartyClients)
					{
						client.onUserInfoComplete(-1, false, null, null);
					}
				}
				return;
			}
			// The flag is set before the request is built and is not cleared in this method.
			cloudApiManager.loggingIn = true;
			// Retrofit is built for the given URL resource through getRetrofitForHost; the handler
			// gets 2 as its last argument.
			retrofit2.Call<com.google.gson.JsonObject> call = ((UserApi) RetrofitMgr.getInstance().getRetrofitForHost(URLResource).create(UserApi.class)).getUser(SdkUtils.cachedToken, userID);
			okhttp3.Request request = call.request();
			ApiRequestInfo apiCallTrace = new ApiRequestInfo("perform3rdPartyGetUserData", request.url().toString(), request.method());
			call.enqueue(new ApiCallbackHandler(cloudApiManager, apiCallTrace, 2));
		}
	}

	/**
	 * Sets the active headphone, re-using the cached headphone file when there is no newer one.
	 */
	public void setActiveProduct(SXFIProductInfo productInfo, OnCompleteListener listener)
	{
		// Makes a headphone the active product: reuses its cached compensation file when that file
		// is not older than the product list, otherwise fetches it; results are reported by
		// calling onHeadphoneData on an AccountCompletionCallback that wraps the listener.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		int successCode = 100;
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (938).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (196).");
			listener.onComplete(104, null);
			return;
		}

		Context context = baseAccountMgr.appContext;
		SXFIUserInfo userInfo = baseAccountMgr.userInfo;
		String headphoneId = productInfo.getID();
		String appId = SdkUtils.cachedAppId;
		String userId = SdkUtils.cachedUserId;
		AccountCompletionCallback callback = new AccountCompletionCallback(baseAccountMgr, listener);
		// A null or empty product ID skips the lookup and goes to the check at the end of the
		// method.
		if(headphoneId != null && headphoneId.length() != 0)
		{
			SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "setActiveHeadphone> headphone: ".concat(headphoneId), true);
			// IDs missing from the product list are refused with 106, except one fixed ID string
			// that is let through and logged.
			if(SXFIDeviceManager.getInstance().findProductById(headphoneId) == null)
			{
				if(headphoneId.isEmpty() || !headphoneId.equalsIgnoreCase("01ef396308aa6504d6147ef6b5ce2477"))
				{
					SdkUtils.logError("SXFIHeadphoneUtils", "Error (102).");
					callback.onHeadphoneData(106);
					SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "Unable to set active headphone", true);
					return;
				}
				SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "setActiveHeadphone> is the generic HPID, ".concat(headphoneId), true);
			}
			// Reuse rule: the file must exist and the product list must not be newer than the
			// file's timestamp. Example: list updated at 500 and file stamped 600 reuses the file;
			// list updated at 700 fetches again.
			long lastUpdatedAt = SXFIDeviceManager.getInstance().cachedProductListUpdatedAt;
			if(SXFICacheMgrLib.isProfileExists(headphoneId, 0, null) && lastUpdatedAt <= SXFICacheMgrLib.getProfileTimestamp(headphoneId))
			{
				SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "There is no newer file for this headphone. Re-use headphone file.", true);
				// If applying the cached file fails, the code falls through to the fetch below
				// instead of reporting an error.
				if(SdkUtils.useHeadphoneCompensationData(appId, userId, headphoneId))
				{
					callback.onHeadphoneData(100);
					return;
				}
			}
			else
			{
				SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "We do not have the headphone file, download it.", true);
			}
			// The fetch asks for "hcp3" data for this app and headphone; the RetrofitMgr passed in
			// carries the context, IDs and completion callback, with 1 as its last argument.
			SXFIDeviceManager.getInstance().fetchHeadphoneCompensation(appId, headphoneId, "hcp3", userInfo,
					new RetrofitMgr(context, appId, userId, headphoneId, callback, 1));
			return;
		}
		// Without an ID the answer depends only on whether EffectsManager already holds
		// compensation data: 100 if it does, 106 if not; the failure line is logged either way.
		callback.onHeadphoneData(EffectsManager.getInstance().hcpData == null ? 106 : successCode);
		SdkUtils.logCloudDebug("SXFIHeadphoneUtils", "Unable to set active headphone", true);
	}

	/**
	 * Sets the logged-in user's active head profile; a profile found in neither list is first
	 * added to the front of the mapped list, then the change is sent to the server.
	 */
	public void setUserActiveHeadProfile(SXFIHeadProfileInfo headPhoneProfile, OnCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (930).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (173).");
			listener.onComplete(104, null);
			return;
		}

		String userID = baseAccountMgr.userInfo.getUserToken();
		String URLResource = baseAccountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (174).");
			listener.onComplete(118, null);
			return;
		}

		if(headPhoneProfile == null)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (175).");
			listener.onComplete(301, null);
			return;
		}

		//Check if it is a measured profile
		boolean bIsMeasured = false;
		List<SXFIHeadProfileInfo> measuredList = baseAccountMgr.userInfo.getMeasuredProfileList();
		// Both lists are compared with equals; despite its name, bIsMeasured ends true when the
		// profile is found in either the measured or the mapped list.
		for(SXFIHeadProfileInfo profileInfo : measuredList)
		{
			if(profileInfo.equals(headPhoneProfile))
			{
				bIsMeasured = true;
				break;
			}
		}

		List<SXFIHeadProfileInfo> mappedProfileList = baseAccountMgr.userInfo.getMappedProfileList();

		//if not measured, check if it is a mapped profile
		if(!bIsMeasured)
		{
			for(SXFIHeadProfileInfo mappedProfile : mappedProfileList)
			{
				if(mappedProfile.equals(headPhoneProfile))
				{
					bIsMeasured = true;
					break;
				}
			}
		}

		//if it did not exist in the cloud, add it to the cluster
		if(!bIsMeasured)
		{
			//Push to head of list
			mappedProfileList.add(0, new SXFIHeadProfileInfo(headPhoneProfile));

			// The mapped list holds at most 10: the new profile goes to the front and, when that
			// makes 11, the entry at the end is dropped.
			if(mappedProfileList.size() > 10)
			{
				mappedProfileList.remove(mappedProfileList.size() - 1);
			}

			//Refresh the cache of headphone compensation file if there is a newer one
			String headphoneId = headPhoneProfile.getID();
			// The cached compensation file is refreshed only when the profile's last update time
			// is later than the cached timestamp, e.g. 900 against 800; the old file is removed
			// and the store saved, and the timestamp then written is taken from getDate.
			long cachedTimestamp = SXFICacheMgrLib.getProfileTimestamp(headphoneId);
			if(headPhoneProfile.getLastUpdatedAt() > cachedTimestamp)
			{
				if(SXFICacheMgrLib.isProfileExists(headphoneId, 0, null) && SXFICacheMgrLib.removeProfile(headphoneId))
				{
					SXFICacheMgrLib.saveProfile();
				}
				SXFICacheMgrLib.setProfileTimestamp(headphoneId, headPhoneProfile.getDate());
			}
		}

		HeadProfileManager headProfileMgr = HeadProfileManager.getInstance();
		// The profile cache is cleared before the request in both branches below.
		headProfileMgr.profileCache.clear();

		synchronized(baseAccountMgr.setProfileListeners)
		{
			// The listener waits in setProfileListeners.
			baseAccountMgr.setProfileListeners.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.addHeadProfileClient(baseAccountMgr.cloudHelperX);

		// A profile already in a list is sent with a null list argument; a new one is sent along
		// with the updated mapped list.
		if(bIsMeasured)
		{
			cloudApiUserMgr.setHeadProfileCluster(userID, headPhoneProfile, null, URLResource);
		}
		else
		{
			cloudApiUserMgr.setHeadProfileCluster(userID, headPhoneProfile, mappedProfileList, URLResource);
		}
	}

	public void getHeadProfileData(String appId, List<String> productIds, List<Integer> versions, int deviceModeId, String deviceSN, boolean response, OnGetDataCompleteListener listener)
	{
		// Plain pass-through to SXFIDeviceDataMgr with the current user info; no status or login
		// check happens here.
		SXFIUserInfo sxfiUserInfo = BaseAccountMgr.getInstance().getUserInfo();

		SXFIDeviceDataMgr.getInstance().getHeadProfileData(sxfiUserInfo, appId, productIds, versions, deviceModeId, deviceSN, response, listener);
	}

	public void getHeadphoneData(String appId, SXFIProductInfo headphoneProduct, String bdProductID, OnGetDataCompleteListener listener)
	{
		// The product's ID is taken from the object, or null when no product is given.
		String headphoneID = headphoneProduct != null ? headphoneProduct.getID() : null;
		SXFIUserInfo sxfiUserInfo = BaseAccountMgr.getInstance().getUserInfo();

		SXFIDeviceDataMgr.getInstance().getHeadphoneData(sxfiUserInfo, appId, headphoneProduct, headphoneID, bdProductID, listener);
	}

	public void getHeadphoneData(String appId, String headphoneID, String bdProductID, OnGetDataCompleteListener listener)
	{
		SXFIDeviceManager cloudProductManager = SXFIDeviceManager.getInstance();
		// The product is resolved by ID first; the ID string is still passed on as given when
		// findProductById finds nothing and the product is null.
		SXFIProductInfo headphoneProduct = cloudProductManager.findProductById(headphoneID);

		SXFIUserInfo sxfiUserInfo = BaseAccountMgr.getInstance().getUserInfo();

		SXFIDeviceDataMgr.getInstance().getHeadphoneData(sxfiUserInfo, appId, headphoneProduct, headphoneID, bdProductID, listener);
	}

	/**
	 * Check if a user is successfully login.
	 */
	public boolean isLoggedIn()
	{
		boolean isUserValid = false;
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		isUserValid = baseAccountMgr.isUserLoggedIn();
		return isUserValid;
	}

	/**
	 * Social login for the third-party flow, answered through HostSdkState's listener collections;
	 * on the CN gateway the provider decides the region used.
	 */
	public void loginSocialAccount3rdParty(
		String email,
		String userName,
		String pictureUrl,
		String socialToken,
		String socialMediaProvider,
		boolean areDetailsValid,
		final OnUserLoginCompleteListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (902).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		if(listener != null)
		{
			synchronized(hostState.headProfileListeners)
			{
				hostState.headProfileListeners.add(listener);
			}
		}

		UserAccountManager userAccountMgr = UserAccountManager.getInstance();
		// HostSdkState's qrLoginHandler is added to the user account manager's listeners on each
		// call.
		ListenerNotifier loginHandler = hostState.qrLoginHandler;
		synchronized(userAccountMgr.listeners)
		{
			userAccountMgr.listeners.add(loginHandler);
		}
		// The region starts as the one derived from the current gateway URL.
		RegionType region = SdkUtils.regionForUrl(ApiUrls.sGatewayApiUri);
		userAccountMgr.autoRetry = areDetailsValid;
		// On the CN gateway a "tencent" provider stores a RetrofitMgr built from the login details
		// with 2 as its last argument; any other provider sets isLoggingIn and switches the region
		// to GLOBAL.
		if(SdkUtils.isCnGatewaySelected())
		{
			if(socialMediaProvider.equalsIgnoreCase("tencent"))
			{
				userAccountMgr.retrofitMgr = new RetrofitMgr(email, userName, pictureUrl, socialToken, socialMediaProvider, 2);
			}
			else
			{
				userAccountMgr.isLoggingIn = true;
				region = RegionType.GLOBAL;
			}
		}
		// The region is assigned to userAccountMgr.region inside the argument list, so the stored
		// value and the passed value are the same.
		userAccountMgr.performSocialLogin(email, userName, pictureUrl, socialToken, socialMediaProvider, areDetailsValid, userAccountMgr.region = region);
	}

	/**
	 * Email and password login for the third-party flow; the email has its spaces removed and the
	 * gateway-derived region is stored on the manager.
	 */
	public void loginAccount3rdParty(String region, String email, String password, boolean areDetailsValid, final OnUserLoginCompleteListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (903).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		if(listener != null)
		{
			synchronized(hostState.headProfileListeners)
			{
				hostState.headProfileListeners.add(listener);
			}
		}

		String cleanEmailAddress = MiscUtils.removeSpaces(email);

		UserAccountManager userAccountMgr = UserAccountManager.getInstance();
		ListenerNotifier loginHandler = hostState.qrLoginHandler;
		synchronized(userAccountMgr.listeners)
		{
			userAccountMgr.listeners.add(loginHandler);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		// userAccountMgr.loginListener becomes a third-party client of CloudApiManager before
		// queryUserExists runs.
		cloudApiUserMgr.addThirdPartyClient(userAccountMgr.loginListener);

		// Both the caller's region and the gateway-derived region are passed; the latter is also
		// stored on userAccountMgr.region.
		userAccountMgr.queryUserExists(cleanEmailAddress, password, region, areDetailsValid, userAccountMgr.region = SdkUtils.regionForUrl(ApiUrls.sGatewayApiUri));
	}

	/**
	 * Registration for the third-party flow; the listener waits in hostState.loginListeners.
	 */
	public void registerAccount3rdParty(String idType, String email, String password, String firstName, String lastName, boolean areTermsAccepted, boolean areDetailsValid, final OnUserLoginCompleteListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (901).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		if(listener != null)
		{
			synchronized(hostState.loginListeners)
			{
				hostState.loginListeners.add(listener);
			}
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		// hostState.headProfileCallback is the client registered for the result;
		// registerSocialAccount3rdParty registers the same one.
		cloudApiUserMgr.addThirdPartyClient(hostState.headProfileCallback);
		String termsFlag = areTermsAccepted ? "true" : "false";
		// Arguments are positional and this call uses a different layout from
		// registerSocialAccount3rdParty: here the password is second, last name third, terms flag
		// sixth, ID type seventh and first name eighth; the boolean goes as the string "true" or
		// "false".
		cloudApiUserMgr.register3rdParty(MiscUtils.removeSpaces(email), password, lastName, null, null, termsFlag, idType, firstName, null, null, areDetailsValid);
	}

	/**
	 * Registers a new account without a password while no one is logged in; the listener waits in
	 * logoutListeners and headProfileHelper is the auth client for the result.
	 */
	public void registerSocialAccount(
		final String emailId,
		final String mobileLocalNumber,
		final String mobileCountryCode,
		final String otherName,
		final String lastName,
		final String firstName,
		boolean areTermsAccepted,
		final OnUserLoginCompleteListener listener)
	{
		final BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (903).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		boolean bIsLoggedIn = baseAccountMgr.isUserLoggedIn();
		if(!bIsLoggedIn)
		{
			if(listener != null)
			{
				synchronized(baseAccountMgr.logoutListeners)
				{
					baseAccountMgr.logoutListeners.add(listener);
				}
			}

			CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
			cloudApiUserMgr.addAuthClient(baseAccountMgr.headProfileHelper);

			String termsFlag = areTermsAccepted ? "true" : "false";
			// A null email is passed on as null; otherwise its spaces are removed.
			String cleanEmailAddress = emailId != null ? MiscUtils.removeSpaces(emailId) : emailId;
			// The ID type is fixed to "email", the password slot is null, and the mobile number
			// and country code fill the last two positions.
			cloudApiUserMgr.register(cleanEmailAddress, null, lastName, firstName, otherName,
				termsFlag, "email", null, mobileLocalNumber, mobileCountryCode);
		}
		else
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. User already logged in (115).");
			if(listener != null)
			{
				// Already logged in: 103, and no request is sent.
				listener.onComplete(103, null, null);
			}
		}
	}

	/**
	 * Logs the user in. In the CN gateway the user's existence is checked before logging in.
	 */
	public void loginAccount(
		final String primaryContact,
		final String email,
		String password,
		final OnUserLoginCompleteListener listener)
	{
		// Logs in with email and password; on the CN gateway it first asks whether the user
		// exists.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (906).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		boolean bIsLoggedIn = baseAccountMgr.isUserLoggedIn();
		if(!bIsLoggedIn)
		{
			if(listener != null)
			{
				// The listener is stored in loginListeners before any request is made.
				synchronized(baseAccountMgr.loginListeners)
				{
					baseAccountMgr.loginListeners.add(listener);
				}
			}

			CloudDebugManager cloudDebugMgr = CloudDebugManager.getInstance();
			String emailWithoutSpaces = MiscUtils.removeSpaces(email);

			ListenerNotifier userCallbackProtocol = baseAccountMgr.userCallbackHelper;
			// CloudDebugManager is wired first: its listener field takes BaseAccountMgr's debug
			// message listener, userCallbackHelper joins its listeners, and its callbackDispatcher
			// is registered as an auth client before the request.
			cloudDebugMgr.listener = baseAccountMgr.cloudDebugListener;
			synchronized(cloudDebugMgr.listeners)
			{
				cloudDebugMgr.listeners.add(userCallbackProtocol);
			}

			CloudApiManager.getInstance().addAuthClient(cloudDebugMgr.callbackDispatcher);
			// On the CN gateway RegionCheckCallback holds the password and primary contact, which
			// the direct login below would otherwise receive.
			if(SdkUtils.isCnGatewaySelected())
			{
				//Check user exists before login
				CloudApiManager.getInstance().queryUserExists(emailWithoutSpaces, primaryContact, new RegionCheckCallback(cloudDebugMgr, password, primaryContact));
				return;
			}
			// Outside the CN gateway the login request goes out directly with the cleaned email.
			CloudApiManager.getInstance().login(emailWithoutSpaces, password, primaryContact);
		}
		else
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. User already logged in (121).");
			if(listener != null)
			{
				listener.onComplete(103, null, null);
			}
		}
	}

	/**
	 * Social registration for the third-party flow; the account ID, when given, replaces the email
	 * as the account name.
	 */
	public void registerSocialAccount3rdParty(
		String accountId,
		final String emailId,
		String mobileLocalNumber,
		String otherName,
		String lastName,
		String firstName,
		boolean areTermsAccepted,
		boolean areDetailsValid,
		OnUserLoginCompleteListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (900).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		// Example: accountId "u1" with emailId "e1" registers under "u1" and still passes "e1" as
		// a later argument.
		final String finalEmail = accountId == null ? emailId : accountId;

		synchronized(hostState.loginListeners)
		{
			hostState.loginListeners.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.addThirdPartyClient(hostState.headProfileCallback);
		String termsFlag = areTermsAccepted ? "true" : "false";
		// Here the password slot is null, the ID type is "email", and emailId and the mobile
		// number take the ninth and tenth positions.
		cloudApiUserMgr.register3rdParty(
			MiscUtils.removeSpaces(finalEmail), null, lastName, firstName, otherName,
			termsFlag, "email", null, emailId, mobileLocalNumber,
			areDetailsValid);
	}

	/**
	 * Social login while no one is logged in; on the CN gateway the provider decides whether the
	 * gateway is switched before the request.
	 */
	public void loginSocialAccount(
		final String email,
		String userName,
		String pictureUrl,
		String socialToken,
		final String socialMediaProvider,
		final OnUserLoginCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (905).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		boolean bIsLoggedIn = baseAccountMgr.isUserLoggedIn();
		if(!bIsLoggedIn)
		{
			if(listener != null)
			{
				synchronized(baseAccountMgr.loginListeners)
				{
					baseAccountMgr.loginListeners.add(listener);
				}
			}

			CloudDebugManager cloudDebugMgr = CloudDebugManager.getInstance();
			ListenerNotifier userCallbackProtocol = baseAccountMgr.userCallbackHelper;
			cloudDebugMgr.listener = baseAccountMgr.cloudDebugListener;
			synchronized(cloudDebugMgr.listeners)
			{
				cloudDebugMgr.listeners.add(userCallbackProtocol);
			}

			// CN gateway with "tencent": a RetrofitMgr holding the login details is stored on
			// CloudDebugManager. Any other provider sets enabled and calls switchGateway(null)
			// before loginSocial, so the request below is built after the switch.
			if(SdkUtils.isCnGatewaySelected())
			{
				if(socialMediaProvider.equalsIgnoreCase("tencent"))
				{
					cloudDebugMgr.retrofitMgr = new RetrofitMgr(email, userName, pictureUrl, socialToken, socialMediaProvider, 2);
				}
				else
				{
					cloudDebugMgr.enabled = true;
					SdkUtils.switchGateway(null);
				}
			}

			CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
			cloudApiUserMgr.addAuthClient(cloudDebugMgr.callbackDispatcher);
			// CloudDebugManager's dispatcher is registered as auth client and loginSocial is
			// called in both cases.
			cloudApiUserMgr.loginSocial(email, socialMediaProvider, socialToken, userName, pictureUrl);
		}
		else
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. User already logged in (119).");
			if(listener != null)
			{
				listener.onComplete(103, null, null);
			}
		}
	}

	/**
	 * Password registration while no one is logged in; shares logoutListeners and
	 * headProfileHelper with registerSocialAccount.
	 */
	public void registerAccount(
		final String idType,
		final String email,
		String password,
		final String firstName,
		final String lastName,
		final boolean isNotifiedByEmail,
		final OnUserLoginCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (904).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null, null);
			}
			return;
		}

		boolean bIsLoggedIn = baseAccountMgr.isUserLoggedIn();
		if(!bIsLoggedIn)
		{
			if(listener != null)
			{
				synchronized(baseAccountMgr.logoutListeners)
				{
					baseAccountMgr.logoutListeners.add(listener);
				}
			}

			CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
			cloudApiUserMgr.addAuthClient(baseAccountMgr.headProfileHelper);
			String notificationFlag = isNotifiedByEmail ? "true" : "false";
			String cleanEmailAddress = MiscUtils.removeSpaces(email);
			// The email-notification flag goes in the sixth argument, the slot
			// registerSocialAccount fills with its terms flag.
			cloudApiUserMgr.register(cleanEmailAddress, password, lastName, null, null,
				notificationFlag, idType, firstName, null, null);
		}
		else
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. User already logged in (117).");
			if(listener != null)
			{
				listener.onComplete(103, null, null);
			}
		}
	}

	/**
	 * This function is used to query user exists status.
	 */
	public void queryUserIdAlreadyRegistered(final String email, final String phoneNumber, final OnQueryUserExistsCompleteListener listener)
	{
		// Asks whether an account exists; offline the listener gets 102 at once.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (901).");
			listener.onQueryComplete(stsCode, phoneNumber, false, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(baseAccountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (111).");
			listener.onQueryComplete(102, phoneNumber, false, null);
			return;
		}

		synchronized(baseAccountMgr.queryUserExistsCallbacks)
		{
			baseAccountMgr.queryUserExistsCallbacks.add(listener);
		}

		CloudApiManager userMgr = CloudApiManager.getInstance();
		// The phone number with spaces removed goes first and the email second, with no callback
		// argument; the listener waits in queryUserExistsCallbacks.
		String cleanEmailAddress = MiscUtils.removeSpaces(phoneNumber);
		userMgr.queryUserExists(cleanEmailAddress, email, null);
	}

	/**
	 * This method initialize modules of sxfi sdk from license data.
	 *
	 * @param context app context
	 */
	public void initialize(Context context, byte licenseFile[])
	{
		// Writes the license bytes to a temporary file in the app's cache directory, initializes
		// BaseAccountMgr from that path and deletes the file, then sets the Context fields of the
		// other managers.
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		File cacheDir = context.getCacheDir();
		try
		{
			// The license is passed to the account manager as a temporary file
			File tempFile = File.createTempFile("inLicTmp", ".tmp", cacheDir);

			// A failure to open or write the file is only logged and printed; BaseAccountMgr is
			// still initialized with the path. If createTempFile itself throws, that step is
			// skipped but the rest of the method runs.
			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = new FileOutputStream(tempFile);
				fileOutputStream.write(licenseFile);
			}
			catch(FileNotFoundException fileNotFoundExcept)
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Exception caught (102).");
				fileNotFoundExcept.printStackTrace();
			}
			catch(IOException ioExcept)
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Exception caught (103).");
				ioExcept.printStackTrace();
			}
			finally
			{
				try
				{
					if(fileOutputStream != null)
					{
						fileOutputStream.close();
					}
				}
				catch(IOException ioExcept)
				{
					ioExcept.printStackTrace();
				}
			}

			String licenseFullPath = tempFile.getPath();
			accountMgr.initialize(context, licenseFullPath);

			// The file is deleted right after BaseAccountMgr.initialize returns, so anything that
			// reads the path later finds no file.
			if(tempFile.exists())
			{
				tempFile.delete();
			}
		}
		catch(IOException ioExcept)
		{
			ioExcept.printStackTrace();
		}

		HostSdkState hostState = HostSdkState.getInstance();
		// Each manager gets the application context, so holding it does not keep an Activity
		// alive.
		hostState.context = context.getApplicationContext();

		UserAccountManager userAccountMgr = UserAccountManager.getInstance();
		userAccountMgr.context = hostState.context.getApplicationContext();

		//Setup listener callback to keep token up-to-date
		CloudApiManager.getInstance().addUserClient(userAccountMgr.tokenListener);
		// hostState.volumeHandler is registered as a user client as well.
		CloudApiManager.getInstance().addUserClient(hostState.volumeHandler);

		SXFIDeviceDataMgr deviceDataMgr = SXFIDeviceDataMgr.getInstance();
		deviceDataMgr.context = context.getApplicationContext();

		AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
		analyticsManager.context = context.getApplicationContext();

		// Unlike the String overload, this one also stores the raw context on LoginManager and
		// HeadProfileDownloadCallback; startHeadMappingProcess casts
		// HeadProfileDownloadCallback.accountMgr to Context and reads the value set here.
		LoginManager.getInstance().loginMgr = context;
		HeadProfileDownloadCallback.getInstance().accountMgr = context;
	}

	/**
	 * Starts head mapping through an implicit Intent with a fixed action and
	 * startActivityForResult; any status other than 100 is returned without launching.
	 */
	@Deprecated
	public int startHeadMappingProcess(Activity activity, int requestCode)
	{
		SXFIUserInfo userInfo = BaseAccountMgr.getInstance().getUserInfo();
		boolean isLoggedIn = isLoggedIn();
		HeadProfileDownloadCallback callback = HeadProfileDownloadCallback.getInstance();

		// This gate uses MiscUtils.getStatusCode, not the account status.
		int responseCode = MiscUtils.getStatusCode();
		if(responseCode != 100)
		{
			SdkUtils.logError("SXFIHeadMappingManager", "Error. AppAPI (900).");
			return responseCode;
		}

		if(!isLoggedIn)
		{
			SdkUtils.logError("SXFIHeadMappingManager", "startHeadMappingProcess> FAIL, no logged in user!");
			return 104;
		}

		Intent launchIntent = new Intent("com.fennolor.apps.superxfiplayer.ACTION_HEADMAPPING");
		String packageName = null;

		try
		{
			// The app label from PackageManager is sent as the product name; if reading it throws,
			// the package name is used instead.
			PackageManager packageManager = ((Context) callback.accountMgr).getPackageManager();
			ApplicationInfo appInfo = ((Context) callback.accountMgr).getApplicationInfo();
			CharSequence tempAppName = packageManager.getApplicationLabel(appInfo);
			packageName = tempAppName.toString();
		}
		catch(Exception except)
		{
			String method = "startHeadMappingProcess";
			String errorMsg = "Unable to retrieve app name, using package name instead.";
			SdkUtils.logError("SXFIHeadMappingManager", method + "> " + errorMsg);
			except.printStackTrace();
			packageName = ((Context) callback.accountMgr).getPackageName();
		}

		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		// The extras carry the app label, the package name, the user token, the production-gateway
		// flag and the URL resource.
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME", packageName);
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE", ((Context) callback.accountMgr).getPackageName());
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USE_LIVE_SERVER", SdkUtils.useProductionGateway);
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_URL_RESOURCE_TO_USE", urlResource);
		// The result comes back to the Activity's onActivityResult under requestCode.
		activity.startActivityForResult(launchIntent, requestCode);
		return 100;
	}

	/**
	 * Same flow as the deprecated overload, but launched through an ActivityResultLauncher, so the
	 * result goes to the callback registered with that launcher.
	 */
	public int startHeadMappingProcess(ActivityResultLauncher<Intent> launch)
	{
		SXFIUserInfo userInfo = BaseAccountMgr.getInstance().getUserInfo();
		boolean isLoggedIn = isLoggedIn();
		HeadProfileDownloadCallback callback = HeadProfileDownloadCallback.getInstance();

		int responseCode = MiscUtils.getStatusCode();
		if(responseCode != 100)
		{
			SdkUtils.logError("SXFIHeadMappingManager", "Error. AppAPI (900).");
			return responseCode;
		}

		if(!isLoggedIn)
		{
			SdkUtils.logError("SXFIHeadMappingManager", "startHeadMappingProcess> FAIL, no logged in user!");
			return 104;
		}

		Intent launchIntent = new Intent("com.fennolor.apps.superxfiplayer.ACTION_HEADMAPPING");
		String packageName = null;

		try
		{
			PackageManager packageManager = ((Context) callback.accountMgr).getPackageManager();
			ApplicationInfo appInfo = ((Context) callback.accountMgr).getApplicationInfo();
			CharSequence tempAppName = packageManager.getApplicationLabel(appInfo);
			packageName = tempAppName.toString();
		}
		catch(Exception except)
		{
			String method = "startHeadMappingProcess";
			String errorMsg = "Unable to retrieve app name, using package name instead.";
			SdkUtils.logError("SXFIHeadMappingManager", method + "> " + errorMsg);
			except.printStackTrace();
			packageName = ((Context) callback.accountMgr).getPackageName();
		}

		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME", packageName);
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE", ((Context) callback.accountMgr).getPackageName());
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USE_LIVE_SERVER", SdkUtils.useProductionGateway);
		launchIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_URL_RESOURCE_TO_USE", urlResource);
		launch.launch(launchIntent);
		return 100;
	}

	/**
	 * This method enable demo mode.
	 */
	public int enableDemoMode(boolean enabled)
	{
		// Switches demo mode while no user is logged in: 107 before initialize, 103 with a
		// logged-in user, otherwise 100.
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		if(accountMgr.appContext == null)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. Not initialized yet (211).");
			return 107;
		}

		if(accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (212).");
			return 103;
		}

		// The cached global head profile is cleared, so getGlobalHeadProfile returns null after
		// the switch until that cache is filled again.
		HeadProfileManager.getInstance().cachedGlobalProfile = null;

		HeadProfileManager debugModeToggler = HeadProfileManager.getInstance();
		// The flag is static on HeadProfileManager and is saved through LocalCacheStore with
		// HeadProfileManager's context.
		HeadProfileManager.debugMode = enabled;

		Context context = debugModeToggler.context;
		LocalCacheStore cacheHelperX = LocalCacheStore.getInstance();
		cacheHelperX.saveDemoMode(context, HeadProfileManager.debugMode);
		return 100;
	}

	/**
	 * This method check if demo mode in on.
	 */
	public boolean isDemoModeEnabled()
	{
		BaseAccountMgr.getInstance();
		HeadProfileManager.getInstance();
		// Returns the static HeadProfileManager.debugMode, written by enableDemoMode and saved
		// again by setServerConnection.
		return HeadProfileManager.debugMode;
	}

	/**
	 * This function is used to retrieve user ID.
	 */
	public String getUserID()
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		// Delegates to BaseAccountMgr.getUserID with no status check.
		return baseAccountMgr.getUserID();
	}

	/**
	 * This method initialize modules of sxfi sdk.
	 *
	 * @param context app context
	 */
	public void initialize(Context context, String licensePathName)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		// Same setup as the byte-array overload but with a license path the caller owns; this
		// overload neither deletes the file nor sets the LoginManager and
		// HeadProfileDownloadCallback fields.
		accountMgr.initialize(context, licensePathName);

		HostSdkState hostState = HostSdkState.getInstance();
		hostState.context = context.getApplicationContext();

		UserAccountManager userAccountMgr = UserAccountManager.getInstance();
		userAccountMgr.context = hostState.context.getApplicationContext();

		//Setup listener callback to keep token up-to-date
		CloudApiManager.getInstance().addUserClient(userAccountMgr.tokenListener);
		CloudApiManager.getInstance().addUserClient(hostState.volumeHandler);

		SXFIDeviceDataMgr deviceDataMgr = SXFIDeviceDataMgr.getInstance();
		deviceDataMgr.context = context.getApplicationContext();

		AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
		analyticsManager.context = context.getApplicationContext();
	}

	/**
	 * This method is used to register account status callback listener
	 */
	public void registerSXFIAccountStatusCallback(SXFIAccountMgrStatusCallback client)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		synchronized(baseAccountMgr.accountStatusCallbacks)
		{
			// Adds the callback once; a second registration of an equal object is only logged.
			if(!baseAccountMgr.accountStatusCallbacks.contains(client))
			{
				baseAccountMgr.accountStatusCallbacks.add(client);
			}
			else
			{
				SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "Client is already registered before (100).");
			}
		}
	}

	//This method is used to unregister account status callback listener
	public void unregisterSXFIAccountStatusCallback(SXFIAccountMgrStatusCallback client)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		synchronized(baseAccountMgr.accountStatusCallbacks)
		{
			// Unregistering a client that was never added only logs.
			if(!baseAccountMgr.accountStatusCallbacks.contains(client))
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Client is never registered (101).");
			}
			else
			{
				baseAccountMgr.accountStatusCallbacks.remove(client);
			}
		}
	}

	public String getUserTokenFromSXFIUserInfo(SXFIUserInfo userInfo)
	{
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError(TAG, "Error. AppAPI (907).");
			return null;
		}
		// Status-gated token read; the token comes from the object passed in, not from the
		// logged-in user.
		return userInfo.getUserToken();
	}

	public String getUserToken()
	{
		String userID = null;
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		// Unlike getUserTokenFromSXFIUserInfo there is no status check; null comes back when
		// BaseAccountMgr has no user info.
		SXFIUserInfo userInfo = baseAccountMgr.getUserInfo();
		if(userInfo != null)
		{
			userID = userInfo.getUserToken();
		}
		return userID;
	}

	public String getUserURLResource()
	{
		String URLResource = null;
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		// Same pattern for the URL resource, again without a status check.
		SXFIUserInfo userInfo = baseAccountMgr.getUserInfo();
		if(userInfo != null)
		{
			URLResource = userInfo.getURLResource();
		}
		return URLResource;
	}

	/*
	This method sends operation request to server with provided QR code token and type.
	*/
	public void processQRCodeOperation(SXFIQRCodeOperation type, OnQRCodeScannerListener listener)
	{
		// Handles an already parsed QR operation: only the type "login" with a token is acted on,
		// the token going in as the second argument of loginWithQRCode.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (911).");
			listener.onComplete("unknown", stsCode, null);
			return;
		}

		// qrLoginInProgress blocks a second scan while one is handled, answered with 306.
		if(baseAccountMgr.qrLoginInProgress)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Still processing current scanned QR code (127).");
			if(listener != null)
			{
				listener.onComplete("login", 306, null);
			}
			return;
		}

		String qrCodeToken = type.getQrCodeToken();
		// A missing token is 305 under the "login" type; an unknown type is 305 under "unknown".
		if(qrCodeToken == null)
		{
			if(listener != null)
			{
				listener.onComplete("login", 305, null);
			}
			return;
		}
		String payload = type.getQRCodeType();
		if(payload.equals("login"))
		{
			baseAccountMgr.loginWithQRCode(null, qrCodeToken, listener);
			return;
		}

		if(listener != null)
		{
			listener.onComplete("unknown", 305, null);
		}
	}

	public void processQRCode(String qrCode, OnQRCodeScannerListener listener)
	{
		// Parses a raw QR string: the first four characters are the type and the rest the payload;
		// "LGN abc" gives type "LGN " and payload "abc", which goes to loginWithQRCode as its
		// first argument.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (909).");
			return;
		}

		if(baseAccountMgr.qrLoginInProgress)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Still processing current scanned QR code (124).");
			if(listener != null)
			{
				listener.onComplete("login", 306, null);
			}
			return;
		}

		// Strings shorter than four characters get 305 through onRequestQRTokenComplete; exactly
		// "LGN " passes with an empty payload.
		if(qrCode.length() < 4)
		{
			if(listener != null)
			{
				listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 305, null);
			}
			return;
		}

		String type = qrCode.substring(0, 4);
		String payload = qrCode.substring(4);

		if(type.equals("LGN "))
		{
			baseAccountMgr.loginWithQRCode(payload, null, listener);
		}
		else
		{
			if(listener != null)
			{
				listener.onComplete("unknown", 305, null);
			}
		}
	}

	/*
	This method requests a login token from the server for a scanned login QR code.
	*/
	public void requestQRCodeToken(String qrCode, OnQRCodeScannerListener listener)
	{
		// Requests a QR login token from the server for a scanned "LGN " code, on behalf of the
		// logged-in user.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (910).");
			listener.onRequestQRTokenComplete(null, stsCode, null);
			return;
		}

		if(baseAccountMgr.qrLoginInProgress)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Still processing current scanned QR code (125).");
			if(listener != null)
			{
				listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 306, null);
			}
			return;
		}

		// Five characters are needed here, one more than in processQRCode, so the payload after
		// "LGN " is never empty.
		if(qrCode.length() < 5)
		{
			if(listener != null)
			{
				listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 305, null);
			}
			return;
		}
		String type = qrCode.substring(0, 4);
		String payload = qrCode.substring(4);
		if(type.equals("LGN "))
		{
			// The in-progress flag is set before the remaining checks, so each failure branch
			// below resets it before returning; without that reset, later scans would be refused
			// with 306.
			baseAccountMgr.qrLoginInProgress = true;
			Context context = baseAccountMgr.appContext;
			if(context == null)
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Error. Not initialized yet (133).");
				baseAccountMgr.qrLoginInProgress = false;
				if(listener != null)
				{
					listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 107, null);
				}
				return;
			}

			if(!MiscUtils.isNetworkAvailable(context))
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (134).");
				baseAccountMgr.qrLoginInProgress = false;
				if(listener != null)
				{
					listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 102, null);
				}
				return;
			}
			SXFIUserInfo userInfo = baseAccountMgr.userInfo;
			String userID = userInfo.getUserToken();
			String URLResource = userInfo.getURLResource();
			if(URLResource == null || URLResource.isEmpty())
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Error. No url resource (135).");
				baseAccountMgr.qrLoginInProgress = false;
				if(listener != null)
				{
					listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 118, null);
				}
				return;
			}

			if(!baseAccountMgr.isUserLoggedIn())
			{
				SdkUtils.logError("BaseSXFIAccountMgr", "Error. No logged in user (136).");
				baseAccountMgr.qrLoginInProgress = false;
				if(listener != null)
				{
					listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 104, null);
				}
				return;
			}

			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "user logged in: " + baseAccountMgr.getUserID() + "isLiveServer: " + SdkUtils.useProductionGateway, true);
			if(listener != null)
			{
				synchronized(baseAccountMgr.qrScannerListeners)
				{
					baseAccountMgr.qrScannerListeners.add(listener);
				}
			}

			// qrScanCallback is registered as an account client before the second network check;
			// offline, every account client gets -1.
			CloudApiManager.getInstance().addAccountClient(baseAccountMgr.qrScanCallback);
			CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
			if(!MiscUtils.isNetworkAvailable(cloudApiUserMgr.context))
			{
				synchronized(cloudApiUserMgr.accountClients)
				{
					for(QrScanCallback client : (Set<QrScanCallback>) cloudApiUserMgr.accountClients)
					{
						client.onAccountDetails(-1, false, null, null, null, null);
					}
				}
				return;
			}
			UserApi userApi = (UserApi) SdkUtils.loadCachedObject(UserApi.class, URLResource);
			com.google.gson.JsonObject body = new com.google.gson.JsonObject();
			// The payload is sent as {"param": payload} together with the cached SDK token and the
			// user token; the handler gets 5 as its last argument.
			body.addProperty("param", payload);
			retrofit2.Call<com.google.gson.JsonObject> call = userApi.createQrToken(SdkUtils.cachedToken, userID, body);
			okhttp3.Request request = call.request();
			ApiRequestInfo apiCallTrace = new ApiRequestInfo("requestQRCodeScannerLoginToken", request.url().toString(), request.method());
			call.enqueue(new ApiCallbackHandler(cloudApiUserMgr, apiCallTrace, 5));
		}
		else
		{
			if(listener != null)
			{
				listener.onRequestQRTokenComplete(new SXFIQRCodeOperation("login"), 305, null);
			}
		}
	}

	/**
	 * This function is to check if is a login QR Code.
	 *
	 * @param qrCodeContent: content of QR code.
	 *
	 * @return  true if it is a login QR Code
	 */
	public boolean isLoginQRCode(String qrCodeContent)
	{
		int stsCode = BaseAccountMgr.getInstance().getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (912).");
			return false;
		}

		// Same four-character prefix test as processQRCode; null and short strings give false, as
		// does any call while the account status is not 100.
		if(qrCodeContent == null || qrCodeContent.length() < 4)
		{
			return false;
		}
		String type = qrCodeContent.substring(0, 4);

		return type.equals("LGN ");
	}

	public void generateQRCodeForLogin(SXFIQRCodeGenerator qrCodeGenerator, OnQRCodeGeneratorListener listener)
	{
		// Starts a login QR session: marks it running, stores the generator, then opens the web
		// socket at ApiUrls.sharedDataUrl, or fetches the URLs first when that is unknown.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (914).");
			listener.onComplete(stsCode, null);
			return;
		}

		// While qrGenerating is set, a second start is refused with 306.
		if(baseAccountMgr.qrGenerating.get())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "QR code login process has already started (138).");
			if(listener != null)
			{
				listener.onComplete(306, null);
			}
			return;
		}

		if(!MiscUtils.isNetworkAvailable(baseAccountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (139).");
			if(listener != null)
			{
				listener.onComplete(102, null);
			}
			return;
		}
		// A null generator is replaced by a default-constructed SXFIQRCodeGenerator.
		baseAccountMgr.qrCodeGenerator = qrCodeGenerator == null ? new SXFIQRCodeGenerator() : qrCodeGenerator;

		// The flag is set before the listener is stored and before the URL fetch, so a later call
		// during this session stops at 306.
		baseAccountMgr.qrGenerating.set(true);

		if(listener != null)
		{
			synchronized(baseAccountMgr.qrGeneratorListeners)
			{
				baseAccountMgr.qrGeneratorListeners.add(listener);
			}
		}

		// Without a socket URL the URLs are fetched first with headProfileCallback, and the socket
		// is not opened in this call.
		if(ApiUrls.sharedDataUrl == null)
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "startQRCodeGeneratorLogin> no websocket endpoint, query it first...");
			URLGatewayManager.getInstance().fetchAnalyticsAndQrLoginUrls(baseAccountMgr.headProfileCallback);
			return;
		}
		// The flag was set just above, so this test fails only if stopGenerateQRCodeForLogin
		// cleared it in between; then only Error (137) is logged.
		if(baseAccountMgr.qrGenerating.get())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "startQRCodeGeneratorLogin> call openQRCodeGeneratorLoginWebSocket");
			// productHelper is registered as session client before the socket is opened.
			CloudApiManager.getInstance().addSessionClient(baseAccountMgr.productHelper);
			CloudApiManager.getInstance().connectWebSocket(ApiUrls.sharedDataUrl);
			return;
		}
		SdkUtils.logError("BaseSXFIAccountMgr", "Error (137).");
	}

	public void stopGenerateQRCodeForLogin()
	{
		// Ends a QR session: clears the flag, closes the socket, unregisters productHelper and
		// drops all waiting generator listeners, which this method does not call.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (915).");
			return;
		}
		SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "stopQRCodeGeneratorLogin>");

		baseAccountMgr.qrGenerating.set(false);

		// Close the QR login web socket with close code 1001
		okhttp3.WebSocket webSocket = CloudApiManager.getInstance().webSocket;
		if(webSocket != null)
		{
			// close on an OkHttp WebSocket starts a graceful close; null means no reason text is
			// sent.
			webSocket.close(1001, null);
		}

		CloudApiManager.getInstance().removeSessionClient(baseAccountMgr.productHelper);

		synchronized(baseAccountMgr.qrGeneratorListeners)
		{
			baseAccountMgr.qrGeneratorListeners.clear();
		}
	}

	public void deviceLocationEnable(boolean enable)
	{
		// Only stores the flag in SdkUtils.cacheEnabled; there is no status check.
		SdkUtils.cacheEnabled = enable;
	}

	/**
	 * This method is to check to see if it is using live server now.
	 */
	public boolean isServerConnectionLive()
	{
		BaseAccountMgr.getInstance();
		// Returns the static SdkUtils.useProductionGateway, which setServerConnection writes.
		return SdkUtils.useProductionGateway;
	}

	/**
	 * This function is to use production gateway or not.
	 *
	 * @param useProdServer If true, set with production gateway resource.
	 */
	public int setServerConnection(boolean useProdServer)
	{
		// Switches between production and staging gateways; refused with 107 before initialize,
		// 103 with a logged-in user, and 101 when the library cache cannot be cleared.
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		if(baseAccountMgr.appContext == null)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. Not initialized yet (207).");
			return 107;
		}

		if(baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (208).");
			return 103;
		}

		// Clearing the cache comes first; when it fails, 101 is returned before any URL, list or
		// preference changes.
		boolean clearStsCode = SXFICacheMgrLib.clearCache();
		if(!clearStsCode)
		{
			return 101;
		}

		// Socket URLs are set to null so generateQRCodeForLogin and the log upload methods fetch
		// them again before use.
		ApiUrls.sharedDataUrl = null;
		ApiUrls.websocketUrl = null;

		SXFIDeviceManager cloudProductManager = SXFIDeviceManager.getInstance();
		// The product list, its fetch time and the shared data key are reset, so product data from
		// the old server is not reused.
		cloudProductManager.productInfoList.clear();
		cloudProductManager.lastFetchTime = 0L;
		cloudProductManager.sharedDataKey = null;

		// lastQueryTime is reset to -1 on UserStateMgr.
		UserStateMgr.getInstance().lastQueryTime = -1L;

		BaseDeviceDataMgr deviceMig = BaseDeviceDataMgr.getInstance();
		// Clearing cacheKey and dataSource removes the cached store version that
		// queryAppStoreVersion reports before its own request.
		deviceMig.cacheKey = null;
		deviceMig.dataSource = null;

		LocalCacheStore cacheHelperX = LocalCacheStore.getInstance();
		Context context = baseAccountMgr.appContext;
		// Stored product and user caches are cleared, then the three headphone cache types are
		// refreshed.
		cacheHelperX.clearProductCache(context);

		LocalCacheStore cacheHelperY = LocalCacheStore.getInstance();
		Context myContext = baseAccountMgr.appContext;
		cacheHelperY.clearUserCache(myContext);

		SdkUtils.refreshHeadphoneCache(HeadProfileType.HEAD_PROFILE);
		SdkUtils.refreshHeadphoneCache(HeadProfileType.MASTER_HEAD_PROFILE);
		SdkUtils.refreshHeadphoneCache(HeadProfileType.HEADPHONE);

		Context sharedcontext = baseAccountMgr.appContext;
		LocalCacheStore.getInstance();
		// The choice is saved in private preferences named after the package, e.g.
		// "LibSXFIPreferencesFileApp_com.example.app", under the key
		// "LibSXFI_CachedServerConnection".
		SharedPreferences preferences = sharedcontext.getSharedPreferences("LibSXFIPreferencesFileApp_" + sharedcontext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LibSXFI_CachedServerConnection", useProdServer);
		editor.apply();

		ApiUrls.sharedDataUrl = null;
		ApiUrls.websocketUrl = null;

		// The flag and both URIs switch together: the gateway API URI and the user redirect URI
		// take their production values when useProdServer is true and staging values otherwise.
		SdkUtils.useProductionGateway = useProdServer;
		ApiUrls.sGatewayApiUri = useProdServer ? ApiUrls.sProductionGatewayApiUri : ApiUrls.sStagingGatewayApiUri;
		ApiUrls.sUsersRedirectUri = SdkUtils.useProductionGateway ? ApiUrls.sProductionUsersRedirectUri : ApiUrls.sStagingUsersRedirectUri;

		HeadProfileManager debugModeToggler = HeadProfileManager.getInstance();
		HeadProfileManager.getInstance();
		boolean isDebugModeEnabled = HeadProfileManager.debugMode;
		// The demo flag is written back with its own value and saved again, so the stored demo
		// setting is rewritten after the switch.
		HeadProfileManager.debugMode = isDebugModeEnabled;

		context = debugModeToggler.context;
		LocalCacheStore cacheHelperZ = LocalCacheStore.getInstance();
		cacheHelperZ.saveDemoMode(context, HeadProfileManager.debugMode);
		// Assets are extracted to the cache again, after the cache was cleared above.
		MiscUtils.extractAssetToCache(baseAccountMgr.appContext);

		// Reset Retrofit
		RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
		// Both cached Retrofit instances are dropped, so none built for the old gateway URI is
		// kept.
		retrofitMgr.defaultRetrofit = null;
		retrofitMgr.namedRetrofit = null;
		return 100;
	}

	/**
	 * This method is to allow configuring the library country.
	 */
	public void configureLibraryCountry(Context context, RegionType region)
	{
		BaseAccountMgr.getInstance();
		// The override country code from the region is stored before
		// SdkUtils.configureLibraryCountry is called; there is no status check.
		SdkUtils.overrideCountryCode = region.getCountryCode();
		SdkUtils.configureLibraryCountry(context);
	}

	/**
	 * This method is to encrypt data which is backwards compatibile with the assets
	 * embedded in this library.
	 */
	public byte[] encryptData(byte[] data)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (947).");
			return null;
		}
		// Returns null when the account status is not 100; a null input comes back null without
		// calling the crypto library.
		if(data != null)
		{
			data = SXFICryptoLib.encryptBuffer(accountMgr.appContext, data);
		}
		return data;
	}

	/**
	 * This method is to decrypt data which is backwards compatibile with the assets
	 * embedded in this library.
	 */
	public byte[] decryptData(byte[] encryptedData)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (949).");
			return null;
		}
		// Mirror of encryptData, with the same status gate and null pass-through.
		if(encryptedData != null)
		{
			encryptedData = SXFICryptoLib.decryptBuffer(accountMgr.appContext, encryptedData);
		}
		return encryptedData;
	}

	/**
	 * This method is to encrypt String which is backwards compatibile with the assets
	 * embedded in this library. Encryption result is stored as ISO_8859_1 string.
	 */
	public String encryptString(String data)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (946).");
			return null;
		}

		// Null or empty input returns null after logging; a missing app context or a null result
		// from the crypto library also gives null.
		if((data == null) || data.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "encryptString> cannot be null or empty");
			return null;
		}

		byte[] dataToEncrypt = data.getBytes(StandardCharsets.UTF_8);
		if((dataToEncrypt == null) || (dataToEncrypt.length <= 0) || (accountMgr.appContext == null))
		{
			return null;
		}

		byte[] encryptResult = SXFICryptoLib.encryptBuffer(accountMgr.appContext, dataToEncrypt);
		if(encryptResult == null)
		{
			return null;
		}
		// ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so decryptString can turn
		// the string back into the same bytes; e.g. byte 0xE9 becomes 'é' and back to 0xE9.
		// Decoding as UTF-8 instead would replace invalid byte sequences and lose data.
		data = new String(encryptResult, StandardCharsets.ISO_8859_1);
		return data;
	}

	/**
	 * This method is to decrypt String which is backwards compatibile with the assets
	 * embedded in this library. Decryption result is stored as UTF_8 string.
	 */
	public String decryptString(String data)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (948).");
			return null;
		}

		if((data == null) || data.isEmpty())
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "decryptString> cannot be null or empty", true);
			return null;
		}

		// Reverses encryptString: ISO-8859-1 recovers the cipher bytes, and the decrypted bytes
		// are read as UTF-8, the charset encryptString encoded with.
		byte[] encryptedData = data.getBytes(StandardCharsets.ISO_8859_1);
		if((encryptedData == null) || (encryptedData.length <= 0) || (accountMgr.appContext == null))
		{
			return null;
		}

		byte[] decryptedResult = SXFICryptoLib.decryptBuffer(accountMgr.appContext, encryptedData);
		if(decryptedResult == null)
		{
			return null;
		}
		data = new String(decryptedResult, StandardCharsets.UTF_8);
		return data;
	}

	/**
	 * Checks whether the user's head map config is enabled.
	 */
	public boolean isUserPersonalProfileEnable()
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (951).");
			return false;
		}

		// There is no login check, only a null check on the user object; the answer is that user's
		// head map config flag.
		if(accountMgr.userInfo == null)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "isUserPersonalProfileEnable> current user is empty");
			return false;
		}

		return accountMgr.userInfo.isUserHeadMapConfigEnabled();
	}

	/**
	 * Sets the user's head map config and stores the user info.
	 */
	public void setUserPersonalProfileEnable(boolean enable)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (950).");
			return;
		}

		// Without a logged-in user the call returns with only a log line.
		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "setUserPersonalProfileEnable> FAIL, no logged in user!");
			return;
		}

		// The new flag and the current time in milliseconds go into the user info, the user is
		// saved through LocalCacheStore with the account manager's Gson, and the static
		// BaseAccountMgr.setHeadMapEnabled is called last with the same flag.
		long timeStamp = System.currentTimeMillis();
		accountMgr.userInfo.updateUserHeadMapConfig(enable, timeStamp);

		Context context = accountMgr.appContext;
		com.google.gson.Gson gsonBuilderHolder = accountMgr.jsonConverter;
		SXFIUserInfo user = accountMgr.userInfo;
		LocalCacheStore.getInstance().saveUserInfo(context, gsonBuilderHolder, user);

		BaseAccountMgr.setHeadMapEnabled(accountMgr.userInfo, enable);
	}

	/**
	 * This method is to request send verification code.
	 */
	public void requestSendVerificationCode(String countryCode, OnCompleteListener listener)
	{
		// Sends an OTP verification code; the countryCode parameter, with its spaces removed, is
		// the value passed to sendOtpVerificationCode.
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (902).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (113).");
			listener.onComplete(102, null);
			return;
		}

		synchronized(accountMgr.verificationListeners)
		{
			accountMgr.verificationListeners.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		VerificationCodeCallback verificationClient = accountMgr.productCallback;
		synchronized(cloudApiUserMgr.otpClients)
		{
			// productCallback is added to otpClients only once; repeats are logged.
			if(!cloudApiUserMgr.otpClients.contains(verificationClient))
			{
				cloudApiUserMgr.otpClients.add(verificationClient);
			}
			else
			{
				SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (148).");
			}
		}
		String cleanPhoneNumber = MiscUtils.removeSpaces(countryCode);
		CloudApiManager.getInstance().sendOtpVerificationCode(cleanPhoneNumber);
	}

	public void setCloudDebugMsgListener(OnCloudDbgMsgListener listener)
	{
		// Stored on BaseAccountMgr; loginAccount, loginSocialAccount and the password reset
		// methods copy it to CloudDebugManager.listener at call time.
		BaseAccountMgr.getInstance().cloudDebugListener = listener;
	}

	public void closeDebugLogFile(String fileName)
	{
		SXFIDiagnosticMgr.getInstance();
	}

	/**
	 * Sends a debug log file. The file is rejected when its Base64 size exceeds 5000 KB.
	 */
	public void sendAppDebugLogData(File appdebugLogFile, String clientAppName, String clientAppVersion, String deviceModel, String OS, String OSVersion, String deviceSerialNumber, OnCompleteListener listener)
	{
		// Uploads a log file; the size limit is applied to the Base64 form of its bytes.
		AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
		// Gate on the analytics manager: 107 without its context, otherwise the value of
		// MiscUtils.getStatusCode.
		int stsCode = (Context) analyticsManager.context == null ? 107 : MiscUtils.getStatusCode();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAnalyticsMgr", "Error. AppAPI (900).");
			if(listener != null)
			{
				listener.onComplete(stsCode, null);
			}
			return;
		}

		if(!MiscUtils.isNetworkAvailable((Context) analyticsManager.context))
		{
			SdkUtils.logError("BaseSXFIAnalyticsMgr", "No network connection (101).");
			listener.onComplete(102, null);
			return;
		}

		SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "sendAppDebugLogData file: " + appdebugLogFile.getPath());
		byte[] data = MiscUtils.readFileBytes(appdebugLogFile.getPath());
		// Base64 grows data by 4/3, so the 5000 KB limit on the encoded size allows about
		// 3,840,000 raw bytes. Example: 3,900,000 raw bytes encode to 5,200,000, about 5078 KB,
		// and get 403. The raw bytes, not the Base64 text, are what is sent below.
		byte[] encoded = Base64.encode(data, Base64.NO_WRAP);

		int size = encoded.length;

		if(encoded.length / 1024.0 > 5000.0)
		{
			listener.onComplete(403, null);
			return;
		}

		// The listener joins the analytics manager's listeners only after the size check passes.
		synchronized((Set) analyticsManager.listeners)
		{
			((Set) analyticsManager.listeners).add(listener);
		}

		//Proceed to get app Analytics InApp URL
		if(ApiUrls.websocketUrl == null)
		{
			SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "sendAppDebugLogData> no analytics endpoint, query it first...");
			// With no analytics URL yet, every upload argument is parked in requestMap with
			// registrationStatus 1 and the URL fetch is started with analyticsQueryCallback; the
			// upload itself does not run in this call.
			analyticsManager.registrationStatus = 1;
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.DATA, data);
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.APP_NAME, clientAppName);
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.APP_VER, clientAppVersion);
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.DEV_NAME, deviceModel);
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.DEV_OS, OS);
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.DEV_OS_VER, OSVersion);
			((HashMap) analyticsManager.requestMap).put(AppInfoKey.INFO, deviceSerialNumber);

			URLGatewayManager.getInstance().fetchAnalyticsAndQrLoginUrls((OnSXFIResultListener) analyticsManager.analyticsQueryCallback);
			return;
		}
		//Use the existing URL
		AnalyticsManager2.getInstance().addStatusListener((AppDebugLogStatusListener) analyticsManager.analyticsStatusListener);
		// With a known URL the status listener is added and the upload goes straight to
		// ApiUrls.websocketUrl.
		AnalyticsManager2.getInstance().performSendAppDebugLog(ApiUrls.websocketUrl, data, clientAppName, clientAppVersion, deviceModel, OS, OSVersion, deviceSerialNumber);
	}

	/**
	 * Sends a debug log string in chunks of 5120000 characters, keeping only the last 5120000 bytes of an oversized log.
	 */
	public void sendAppDebugLogString(String logString, String clientAppVersion, String OSVersion, OnCompleteListener listener)
	{
		// Uploads a log text, trimmed to its newest 5,120,000 bytes, split into chunks kept in
		// logState, of which the first is sent.
		AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
		int stsCode = (Context) analyticsManager.context == null ? 107 : MiscUtils.getStatusCode();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAnalyticsMgr", "Error. AppAPI (902).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable((Context) analyticsManager.context))
		{
			SdkUtils.logError("BaseSXFIAnalyticsMgr", "No network connection (101).");
			listener.onComplete(102, null);
			return;
		}

		// getBytes uses the platform default charset, UTF-8 on Android; the limit 5000 KB equals
		// 5,120,000 bytes.
		byte[] stringBytes = logString.getBytes();
		if(stringBytes.length / 1024.0 > 5000.0)
		{
			SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "sendAppDebugLogString> full size: " + stringBytes.length + " (bytes)");
			SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "sendAppDebugLogString> hit max limit, we will trim to last 5120000 (bytes)");

			// Example: a 6,000,000-byte log gives startIdx 880,000, and bytes 880,000 to the end
			// are kept, so the oldest part of the log is dropped.
			int startIdx = stringBytes.length - 5120000;
			SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", SdkUtils.appendNumber(startIdx, "sendAppDebugLogString> start trim idx: "));

			byte[] slicedByteArray = Arrays.copyOfRange(stringBytes, startIdx, stringBytes.length);
			logString = new String(slicedByteArray);
		}
		SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "sendAppDebugLogString> logString size (bytes): " + logString.getBytes().length + ", max allowed: 5120000");

		Context context = (Context) analyticsManager.context;
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// The app name is the label resource when there is one, else the non-localized label.
		String clientAppName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

		String clientAppV = MiscUtils.getAppVersionName((Context) analyticsManager.context);
		if(clientAppVersion == null)
		{
			// A null version becomes "sxfidevicesdk-" plus the app's version name, e.g.
			// "sxfidevicesdk-2.1.0".
			clientAppVersion = "sxfidevicesdk-" + clientAppV;
		}

		//System device info
		String deviceModel = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;

		// The package name is passed in the serial slot of the upload state.
		String deviceSerialNo = ((Context) analyticsManager.context).getPackageName();
		int length = logString.length();
		// Chunks are counted in chars: ceil(length / 5,120,000), so 5,120,001 chars give 2 and 0
		// chars give 0, and the loop cuts [0, 5,120,000) and then the rest. With UTF-8 a string of
		// at most 5,120,000 bytes has at most that many chars, so there is at most one chunk.
		int chunkSize = (int) Math.ceil((double) length / 5120000);
		String[] logArray = new String[chunkSize];
		int start = 0;
		for(int i = 0; i < chunkSize; i++)
		{
			int end = Math.min(start + 5120000, length);

			logArray[i] = logString.substring(start, end);
			start = end;
		}
		SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", SdkUtils.appendNumber(chunkSize, "logArray > "));

		// All chunks go into logState with the app name, version and the OSVersion argument; only
		// the first chunk is used from here.
		analyticsManager.logState = new AppDebugLogState(clientAppName, clientAppVersion, OSVersion, logArray);
		String logStringSending = null;
		// An empty log gives no chunks, and the listener gets 101 at the end without being stored.
		if(chunkSize > 0)
		{
			logStringSending = logArray[0];
		}

		if(logStringSending != null)
		{
			synchronized((Set) analyticsManager.listeners)
			{
				((Set) analyticsManager.listeners).add(listener);
			}

			AnalyticsManager2.getInstance().addStatusListener((AppDebugLogStatusListener) analyticsManager.analyticsStatusListener);

			//Proceed to get app Analytics InApp URL
			if(ApiUrls.websocketUrl == null)
			{
				SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "sendAppDebugLogData> no analytics endpoint, query it first...");
				// Without an analytics URL, registrationStatus 1 is set and the URL fetch started;
				// the first chunk stays in logState and is not passed along in this call.
				analyticsManager.registrationStatus = 1;
				URLGatewayManager.getInstance().fetchAnalyticsAndQrLoginUrls((OnSXFIResultListener) analyticsManager.analyticsQueryCallback);
				return;
			}
			// sendAppDebugLog receives the first chunk with null as its second argument.
			analyticsManager.sendAppDebugLog(logStringSending, null);
			return;
		}
		listener.onComplete(101, null);
	}

	/**
	 * clone always throws, so the singleton cannot be copied through Cloneable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	public SXFIAccountMgr readResolve()
	{
		return getInstance();
	}

	/**
	 * The check stops construction only once an instance exists, e.g. by reflection; the first
	 * construction happens in getInstance.
	 */
	private SXFIAccountMgr()
	{
		//Prevent from the reflection api call.
		if(sSXFIAccountMgr != null)
		{
			throw new RuntimeException("Use getInstance() method to get the singleton instance.");
		}
	}

	/**
	 * Double-checked locking: the unlocked null test keeps later calls lock-free, and the second
	 * test inside the lock stops two threads that both saw null from creating two instances.
	 */
	public static SXFIAccountMgr getInstance()
	{
		if(sSXFIAccountMgr == null)
		{
			synchronized(SXFIAccountMgr.class)
			{
				if(sSXFIAccountMgr == null)
				{
					sSXFIAccountMgr = new SXFIAccountMgr();
				}
			}
		}
		return sSXFIAccountMgr;
	}

	/**
	 * Changes the logged-in user's password, sending the old and new values in the request body.
	 */
	public void changePassword(String password, String newPassword, OnCompleteListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (920).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(baseAccountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (147).");
			listener.onComplete(102, null);
			return;
		}

		if(!baseAccountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No logged in user (148).");
			listener.onComplete(104, null);
			return;
		}

		String userID = baseAccountMgr.userInfo.getUserToken();
		String URLResource = baseAccountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (149).");
			listener.onComplete(118, null);
			return;
		}
		synchronized(baseAccountMgr.passwordChangedCallbacks)
		{
			baseAccountMgr.passwordChangedCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		// A second offline check on CloudApiManager's context notifies every user client with -1
		// rather than calling the listener directly.
		if(!MiscUtils.isNetworkAvailable(cloudApiUserMgr.context))
		{
			synchronized(cloudApiUserMgr.userClients)
			{
				for(CloudResultListener client : (Set<CloudResultListener>) cloudApiUserMgr.userClients)
				{
					client.onStatusResult(-1, false, null, null);
				}
			}
			return;
		}
		UserApi userApi = (UserApi) SdkUtils.loadCachedObject(UserApi.class, URLResource);
		com.google.gson.JsonObject body = new com.google.gson.JsonObject();
		// The body is {"password": old, "newPassword": new}; the handler gets 0 as its last
		// argument.
		body.addProperty("password", password);
		body.addProperty("newPassword", newPassword);
		retrofit2.Call<Void> call = userApi.changePassword(SdkUtils.cachedToken, userID, body);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performChangePassword", request.url().toString(), request.method());
		call.enqueue(new ApiCallbackHandler(cloudApiUserMgr, apiCallTrace, 0));
	}

	/**
	 * Reports the app store version, possibly twice: first at once from the cached version and
	 * source, then from the server reply.
	 */
	public void queryAppStoreVersion(OnQueryAppStoreVersionListener listener)
	{
		BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
		int stsCode = baseAccountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (944).");
			listener.onComplete(stsCode, null, null, null);
			return;
		}

		// A logged-in user's URL resource is used first; otherwise the one saved for the last user
		// is read below.
		String URLResource = null;
		if(baseAccountMgr.isUserLoggedIn())
		{
			URLResource = baseAccountMgr.userInfo.getURLResource();
		}

		BaseDeviceDataMgr versionCache = BaseDeviceDataMgr.getInstance();
		final String packageName = baseAccountMgr.appContext.getPackageName();

		// The wrapper gets the listener with 14 as its middle argument; the offline, missing-URL,
		// cached and server results below all go through it.
		AnalyticsManager2 callbackWrapper0 = new AnalyticsManager2(baseAccountMgr, 14, listener);

		// The network check uses versionCache.listener cast to Context.
		if(!MiscUtils.isNetworkAvailable((Context) versionCache.listener))
		{
			callbackWrapper0.onAppDataResult(-1, false, null, null, null);
			return;
		}

		// Fall back to the cached URL resource of the last user
		if(URLResource == null || URLResource.isEmpty())
		{
			LocalCacheStore.getInstance();
			Context context = (Context) versionCache.listener;
			// Reads the preference file "LibSXFIPreferencesFileUser_" plus the package name, key
			// "LibSXFI_CachedPreserverURLResource".
			String prefsUri = "LibSXFIPreferencesFileUser_" + context.getPackageName();
			SharedPreferences preferences = context.getSharedPreferences(prefsUri, Context.MODE_PRIVATE);
			URLResource = preferences.getString("LibSXFI_CachedPreserverURLResource", null);
		}

		if(URLResource == null || URLResource.isEmpty())
		{
			// No URL resource from either source: -4 and no request.
			callbackWrapper0.onAppDataResult(-4, false, null, null, null);
			return;
		}

		// Report the cached version first
		String cachedVersion = versionCache.cacheKey;
		// Both cached values must be present; setServerConnection clears them, so right after a
		// switch only the server answer arrives.
		if(cachedVersion != null)
		{
			String cachedSource = (String) versionCache.dataSource;
			if(cachedSource != null)
			{
				callbackWrapper0.onAppDataResult(200, false, cachedVersion, cachedSource, null);
			}
		}

		AppDataApi appDataApi = (AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, URLResource);
		retrofit2.Call<com.google.gson.JsonObject> call = appDataApi.getAppVersion(SdkUtils.cachedToken);

		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performQueryAppStoreVersion", request.url().toString(), request.method());
		// CloudApiCallback5 gets the cache object, URL resource and package name, with 6 as its
		// last argument.
		call.enqueue(new CloudApiCallback5(versionCache, URLResource, packageName, apiCallTrace, callbackWrapper0, 6));
	}

	/**
	 * Fetches the user's GEQ config; one request runs at a time, guarded by
	 * customDataMgr.isUpdating.
	 */
	public void getAppDataGEQ(final OnGetAppDataGEQListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (940).");
			listener.onComplete(stsCode, null, false, null, 0.0F, 0.0F, 0L, null);
			return;
		}

		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (201).");
			listener.onComplete(104, null, false, null, 0.0F, 0.0F, 0L, null);
			return;
		}

		String userID = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (202).");
			listener.onComplete(118, null, false, null, 0.0F, 0.0F, 0L, null);
			return;
		}

		// The listener is stored before the busy check, so a call made while a request runs adds
		// its listener and returns without a second request.
		synchronized(accountMgr.geqListeners)
		{
			accountMgr.geqListeners.add(listener);
		}

		CloudCustomDataMgr.getInstance().addClient(accountMgr.sharedDataCallback);
		CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
		if(customDataMgr.isUpdating)
		{
			return;
		}
		// Offline, every client gets -1 with the values customDataMgr currently holds, and
		// isUpdating is not set.
		if(!MiscUtils.isNetworkAvailable(customDataMgr.context))
		{
			synchronized(customDataMgr.clients)
			{
				for(GeqResultNotifier dataListener : (Set<GeqResultNotifier>) customDataMgr.clients)
				{
					dataListener.onAppDataGeqReady(-1, false, customDataMgr.customDataKey, customDataMgr.isPaused, customDataMgr.scaleFactors,
							customDataMgr.scaleX, customDataMgr.scaleY, -1L, null, null);
				}
			}
			return;
		}
		// isUpdating is set before the request is built and is not cleared in this method.
		customDataMgr.isUpdating = true;
		retrofit2.Call<com.google.gson.JsonObject> call = ((AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, URLResource)).getGeqConfig(SdkUtils.cachedToken, userID);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetGEQAppData", request.url().toString(), request.method());
		call.enqueue(new AppDataCallback(customDataMgr, apiCallTrace, userID, 1));
	}

	/**
	 * Saves the active GEQ preset to the server; the values are stored on customDataMgr first.
	 */
	public void cacheAppDataGEQ(String name, float[] bands, float bass, float treble, OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (941).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (204).");
			listener.onComplete(104, null);
			return;
		}

		String userID = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (205).");
			listener.onComplete(118, null);
			return;
		}

		synchronized(accountMgr.setGeqListeners)
		{
			accountMgr.setGeqListeners.add(listener);
		}

		CloudCustomDataMgr.getInstance().addClient(accountMgr.sharedDataCallback);
		CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
		// Values are written before the network check, so even the offline result carries the new
		// bands.
		customDataMgr.customDataKey = name;
		customDataMgr.scaleFactors = bands;
		customDataMgr.scaleX = bass;
		customDataMgr.scaleY = treble;
		if(!MiscUtils.isNetworkAvailable(customDataMgr.context))
		{
			synchronized(customDataMgr.clients)
			{
				for(GeqResultNotifier dataListener : (Set<GeqResultNotifier>) customDataMgr.clients)
				{
					dataListener.onSetAppDataGeqDone(-1, false, customDataMgr.scaleFactors, null, null);
				}
			}
			return;
		}

		AppDataApi appDataApi = (AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, URLResource);
		com.google.gson.JsonObject body = new com.google.gson.JsonObject();
		com.google.gson.JsonObject dataObject = new com.google.gson.JsonObject();
		com.google.gson.JsonObject activeGeq = new com.google.gson.JsonObject();
		activeGeq.addProperty("name", name);
		activeGeq.addProperty("modified", Boolean.FALSE);
		activeGeq.addProperty("bass", bass);
		activeGeq.addProperty("treble", treble);
		com.google.gson.JsonArray bandArray = new com.google.gson.JsonArray();
		for(float band : bands)
		{
			Float boxedBand = band;
			bandArray.add(new com.google.gson.JsonPrimitive(boxedBand));
		}
		activeGeq.add("bands", bandArray);
		dataObject.add("active", activeGeq);
		// The preset goes out as a JSON string in dataStr, not a nested object. Example: name
		// "Rock", bands [1, 2], bass 3, treble 4 give
		// {"active":{"name":"Rock","modified":false,"bass":3.0,"treble":4.0,"bands":[1.0,2.0]}}.
		body.addProperty("dataStr", dataObject.toString());
		retrofit2.Call<Void> call = appDataApi.updateGeqConfig(SdkUtils.cachedToken, userID, body);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performSetGEQAppData", request.url().toString(), request.method());
		// CustomDataCallback gets the user ID and 0 here; getAppDataFeature passes 1.
		call.enqueue(new CustomDataCallback(customDataMgr, apiCallTrace, userID, 0));
	}

	/**
	 * Asks when the GEQ config was last updated; customDataMgr.isDirty is the in-flight guard
	 * here, set before the request.
	 */
	public void queryAppDataGEQLastUpdateTime(OnAppDataLastUpdateQueryListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (939).");
			listener.onComplete(stsCode, 0L, null);
			return;
		}

		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (198).");
			listener.onComplete(104, 0L, null);
			return;
		}

		String userID = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (199).");
			listener.onComplete(118, 0L, null);
			return;
		}

		synchronized(accountMgr.updateTimeListeners)
		{
			accountMgr.updateTimeListeners.add(listener);
		}

		CloudCustomDataMgr.getInstance().addClient(accountMgr.sharedDataCallback);
		CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
		// A call during a running request adds its listener to updateTimeListeners and returns.
		if(customDataMgr.isDirty)
		{
			return;
		}
		if(!MiscUtils.isNetworkAvailable(customDataMgr.context))
		{
			synchronized(customDataMgr.clients)
			{
				for(GeqResultNotifier dataListener : (Set<GeqResultNotifier>) customDataMgr.clients)
				{
					dataListener.onGetGeqConfigLastUpdated(-1, false, null, -1L, null, null);
				}
			}
			return;
		}
		// isDirty is set before the request and not cleared in this method; the callback gets 0 as
		// its last argument.
		customDataMgr.isDirty = true;
		retrofit2.Call<com.google.gson.JsonObject> call = ((AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, URLResource)).getGeqConfigUpdatedAt(SdkUtils.cachedToken, userID);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetGEQAppDataUpdatedTime", request.url().toString(), request.method());
		call.enqueue(new AppDataCallback(customDataMgr, apiCallTrace, 0));
	}

	/**
	 * Same pattern for the feature data update time, with isReady as the guard and
	 * customDataCallback registered through addListener.
	 */
	public void queryAppDataFeatureLastUpdateTime(OnAppDataLastUpdateQueryListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		SdkUtils.logError("BaseSXFIAccountMgr", "queryAppDataFeatureLastUpdateTime");
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (942).");
			listener.onComplete(stsCode, 0L, null);
			return;
		}

		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (207).");
			listener.onComplete(104, 0L, null);
			return;
		}

		String userID = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (208).");
			listener.onComplete(118, 0L, null);
			return;
		}

		synchronized(accountMgr.updateTimeListeners)
		{
			// The listener shares updateTimeListeners with queryAppDataGEQLastUpdateTime.
			accountMgr.updateTimeListeners.add(listener);
		}

		CloudCustomDataMgr.getInstance().addListener(accountMgr.customDataCallback);
		CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
		if(customDataMgr.isReady)
		{
			return;
		}
		SdkUtils.logCloudDebug("CloudAPICustomDataMgr", "performGetFeatureAppDataUpdatedTime>");
		// isReady is set before the request and not cleared here; the callback gets 2 as its last
		// argument.
		customDataMgr.isReady = true;
		retrofit2.Call<com.google.gson.JsonObject> call = ((AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, URLResource)).getFeaturesUpdatedAt(SdkUtils.cachedToken, userID);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetFeatureAppDataUpdatedTime", request.url().toString(), request.method());
		call.enqueue(new AppDataCallback(customDataMgr, apiCallTrace, 2));
	}

	/**
	 * Fetches feature flags and firmware build lists for the user, answering from the user info
	 * when they were fetched before.
	 */
	public void getAppDataFeature(final OnGetAppDataFeatureListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (943).");
			listener.onComplete(stsCode, false, 0, false, null, null, null);
			return;
		}
		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (210).");
			listener.onComplete(104, false, 0, false, null, null, null);
			return;
		}
		else if(accountMgr.userInfo.isUserCustomFeatureRetrieved())
		{
			// Already fetched: the stored values are returned at once with 100, before the URL
			// resource is checked.
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "retrieveUserCustomFeatureData> we have retrieved the user data already");
			listener.onComplete(100, accountMgr.userInfo.isFeaturePrevFW(), accountMgr.userInfo.getFeaturePrevFwCount(), accountMgr.userInfo.isFeatureDebugStatus(), accountMgr.userInfo.getSpecialFWBuilds(), accountMgr.userInfo.getMinFWBuilds(), null);
			return;
		}

		String userID = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (211).");
			listener.onComplete(118, false, 0, false, null, null, null);
			return;
		}

		synchronized(accountMgr.appDataFeatureListeners)
		{
			accountMgr.appDataFeatureListeners.add(listener);
		}

		CloudCustomDataMgr.getInstance().addListener(accountMgr.customDataCallback);
		CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
		// isBusy guards a running request; later callers only add their listener.
		if(customDataMgr.isBusy)
		{
			return;
		}

		customDataMgr.isBusy = true;

		AppDataApi appDataApi = (AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, URLResource);
		retrofit2.Call<com.google.gson.JsonObject> call = appDataApi.getFeatures(SdkUtils.cachedToken, userID);

		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetFeaturesAppData", request.url().toString(), request.method());

		call.enqueue(new CustomDataCallback(customDataMgr, apiCallTrace, userID, 1));
	}

	/**
	 * Requests a password reset mail for the given region and email on the default Retrofit
	 * instance with false as the last argument; the third-party variant passes a host-specific
	 * instance and true.
	 */
	public void requestResetPasswordMailer(String region, String email, OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (921).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (151).");
			listener.onComplete(102, null);
			return;
		}

		synchronized(accountMgr.resetMailerListeners)
		{
			accountMgr.resetMailerListeners.add(listener);
		}

		String cleanEmailAddress = MiscUtils.removeSpaces(email);

		CloudDebugManager cloudDebugMgr = CloudDebugManager.getInstance();
		String cleanEmailAddress2 = MiscUtils.removeSpaces(cleanEmailAddress);
		ListenerNotifier userCallbackProtocol = accountMgr.userCallbackHelper;
		cloudDebugMgr.listener = accountMgr.cloudDebugListener;
		synchronized(cloudDebugMgr.listeners)
		{
			cloudDebugMgr.listeners.add(userCallbackProtocol);
		}
		String cleanEmailAddress3 = MiscUtils.removeSpaces(cleanEmailAddress2);
		// On the CN gateway the region and cleaned email are kept in
		// CloudDebugManager.verificationInfo, region first.
		if(SdkUtils.isCnGatewaySelected())
		{
			cloudDebugMgr.verificationInfo = new StringPair(region, cleanEmailAddress3);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.requestPasswordResetMailer(cleanEmailAddress3, region, RetrofitMgr.getInstance().getRetrofit(), false);
	}

	public void resetUserPassword(String passcodeToken, String password, OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (924).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (157).");
			listener.onComplete(102, null);
			return;
		}

		synchronized(accountMgr.resetPasswordListeners)
		{
			accountMgr.resetPasswordListeners.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		// Resets the password with a passcode token on the default Retrofit instance, false as the
		// last argument.
		cloudApiUserMgr.resetPasswordWithToken(passcodeToken, password, RetrofitMgr.getInstance().getRetrofit(), false);
	}

	public void requestPasswordResetPasscode(String email, String region, OnAccountVerificationListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (922).");
			listener.onPasscodeRequest(stsCode, -1, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (153).");
			listener.onPasscodeRequest(102, -1, null);
			return;
		}

		// The listener waits in passcodeListeners.
		synchronized(accountMgr.passcodeListeners)
		{
			accountMgr.passcodeListeners.add(listener);
		}

		CloudDebugManager cloudDebugMgr = CloudDebugManager.getInstance();
		ListenerNotifier userCallbackProtocol = accountMgr.userCallbackHelper;
		cloudDebugMgr.listener = accountMgr.cloudDebugListener;
		synchronized(cloudDebugMgr.listeners)
		{
			cloudDebugMgr.listeners.add(userCallbackProtocol);
		}
		// On the CN gateway the email and region are kept in resetCredentials, email first, the
		// reverse order of verificationInfo in requestResetPasswordMailer.
		if(SdkUtils.isCnGatewaySelected())
		{
			cloudDebugMgr.resetCredentials = new StringPair(email, region);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.requestPasswordReset(email, region, RetrofitMgr.getInstance().getRetrofit(), false);
	}

	public void verifyResetPasswordPasscode(final String email, String passcode, String region, OnAccountVerificationListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (923).");
			listener.onVerifyResetPasswordPasscode(stsCode, null, -1, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Fail, No network connection (155).");
			listener.onVerifyResetPasswordPasscode(102, null, -1, null);
			return;
		}

		synchronized(accountMgr.resetPasswordTokenCallbacks)
		{
			// The listener waits in resetPasswordTokenCallbacks; the default Retrofit instance is
			// used with false.
			accountMgr.resetPasswordTokenCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.verifyResetPasswordPasscode(email, passcode, region, RetrofitMgr.getInstance().getRetrofit(), false);
	}

	/**
	 * Deletes the logged-in user's account.
	 */
	public void deleteAccount(OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (926).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (163).");
			listener.onComplete(102, null);
			return;
		}

		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (164).");
			listener.onComplete(104, null);
			return;
		}

		String userToken = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (165).");
			listener.onComplete(118, null);
			return;
		}

		synchronized(accountMgr.deleteAccountCallbacks)
		{
			accountMgr.deleteAccountCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		// Offline on CloudApiManager's context, each user client gets onSimpleResult with -1.
		if(!MiscUtils.isNetworkAvailable(cloudApiUserMgr.context))
		{
			for(CloudResultListener client : (Set<CloudResultListener>) cloudApiUserMgr.userClients)
			{
				client.onSimpleResult(-1, false, null, null);
			}
			return;
		}
		retrofit2.Call<Void> call = ((UserApi) SdkUtils.loadCachedObject(UserApi.class, URLResource)).deleteUser(SdkUtils.cachedToken, userToken);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performDeleteAccount", request.url().toString(), request.method());
		// ApiCallbackHandler gets 6 here; changePassword passes 0, set3rdUserActiveHeadProfile 2
		// and requestQRCodeToken 5.
		call.enqueue(new ApiCallbackHandler(cloudApiUserMgr, apiCallTrace, 6));
	}

	public void requestResetPasswordMailer3rdParty(String region, String email, final boolean areDetailsValid, final OnCompleteListener listener)
	{
		// Third-party reset mail; the host comes from SdkUtils.getGatewayUrl with the details flag
		// and the gateway-derived region, which is also stored on userMgr.region.
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (904).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(hostState.context))
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. No network connection (151).");
			listener.onComplete(102, null);
			return;
		}

		synchronized(hostState.qrLoginListeners)
		{
			hostState.qrLoginListeners.add(listener);
		}

		UserAccountManager userMgr = UserAccountManager.getInstance();

		String cleanEmailAddress = MiscUtils.removeSpaces(email);

		ListenerNotifier loginListener = hostState.qrLoginHandler;
		synchronized(userMgr.listeners)
		{
			userMgr.listeners.add(loginListener);
		}

		String cleanEmailAddress2 = MiscUtils.removeSpaces(cleanEmailAddress);
		if(SdkUtils.isCnGatewaySelected())
		{
			// On the CN gateway the region and email are kept in userMgr.info, region first.
			userMgr.info = new StringPair(region, cleanEmailAddress2);
		}

		RegionType gatewayRegion = userMgr.region = SdkUtils.regionForUrl(ApiUrls.sGatewayApiUri);
		userMgr.isEnabled = areDetailsValid;

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		String postFix = SdkUtils.getGatewayUrl(areDetailsValid, gatewayRegion);
		cloudApiUserMgr.requestPasswordResetMailer(cleanEmailAddress2, region, RetrofitMgr.getInstance().getRetrofitForHost(postFix), true);
	}

	/**
	 * Third-party passcode request on a host chosen like in requestResetPasswordMailer3rdParty;
	 * the listener waits in hostState.cloudListeners.
	 */
	public void requestPasswordResetPasscode3rdParty(String email, String region, final boolean areDetailsValid, final OnAccountVerificationListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (905).");
			listener.onPasscodeRequest3rdParty(stsCode, -1, null, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(hostState.context))
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "requestPasswordResetPasscode> FAIL, no network connection!");
			listener.onPasscodeRequest3rdParty(102, -1, null, null);
			return;
		}

		synchronized(hostState.cloudListeners)
		{
			hostState.cloudListeners.add(listener);
		}

		UserAccountManager userMgr = UserAccountManager.getInstance();
		ListenerNotifier loginListener = hostState.qrLoginHandler;
		synchronized(userMgr.listeners)
		{
			userMgr.listeners.add(loginListener);
		}

		if(SdkUtils.isCnGatewaySelected())
		{
			// On the CN gateway the email and region are kept in callbackHolder, email first.
			userMgr.callbackHolder = new StringPair(email, region);
		}

		RegionType gatewayRegion = userMgr.region = SdkUtils.regionForUrl(ApiUrls.sGatewayApiUri);
		userMgr.isEnabled = areDetailsValid;

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		String postFix = SdkUtils.getGatewayUrl(areDetailsValid, gatewayRegion);
		cloudApiUserMgr.requestPasswordReset(email, region, RetrofitMgr.getInstance().getRetrofitForHost(postFix), true);
	}

	/**
	 * Third-party passcode check; unlike the two calls before it, the gateway region comes from
	 * the caller instead of the current gateway URL, and nothing is stored on UserAccountManager.
	 */
	public void verifyResetPasswordPasscode3rdParty(String email, String passcode, String region, final boolean areDetailsValid, final RegionType gatewayRegion, final OnAccountVerificationListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (906).");
			listener.onVerifyResetPasswordPasscode(stsCode, null, -1, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(hostState.context))
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "verifyResetPasswordPasscode> FAIL, no network connection!");
			listener.onVerifyResetPasswordPasscode(102, null, -1, null);
			return;
		}

		synchronized(hostState.firmwareListeners)
		{
			hostState.firmwareListeners.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		String postFix = SdkUtils.getGatewayUrl(areDetailsValid, gatewayRegion);
		cloudApiUserMgr.verifyResetPasswordPasscode(email, passcode, region, RetrofitMgr.getInstance().getRetrofitForHost(postFix), true);
	}

	/**
	 * Third-party password reset with a passcode token; again the caller supplies the region that
	 * picks the host.
	 */
	public void resetUserPassword3rdParty(String passcodeToken, String password, final boolean areDetailsValid, final RegionType region, final OnCompleteListener listener)
	{
		HostSdkState hostState = HostSdkState.getInstance();
		int stsCode = hostState.checkAppStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "Error. AppAPI (907).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(hostState.context))
		{
			SdkUtils.logError("BaseSXFIAccountMgr3rd", "resetUserPasswordUsingPasscodeToken> FAIL, no network connection!");
			listener.onComplete(102, null);
			return;
		}

		synchronized(hostState.volumeListeners)
		{
			// The listener waits in hostState.volumeListeners.
			hostState.volumeListeners.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		String postFix = SdkUtils.getGatewayUrl(areDetailsValid, region);
		cloudApiUserMgr.resetPasswordWithToken(passcodeToken, password, RetrofitMgr.getInstance().getRetrofitForHost(postFix), true);
	}

	/**
	 * Verifies the user's email with a passcode keyed by getUserID; there is no login check here.
	 */
	public void verifyEmailUsingPasscode(String passcode, OnAccountVerificationListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (929).");
			listener.onVerifyEmailWithPasscode(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (171).");
			listener.onVerifyEmailWithPasscode(102, null);
			return;
		}

		synchronized(accountMgr.verifyEmailCallbacks)
		{
			accountMgr.verifyEmailCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.verifyEmailUsingPasscode(accountMgr.getUserID(), passcode);
	}

	/**
	 * Asks for an email verification passcode for getUserID; the listener waits in
	 * passcodeCallbacks.
	 */
	public void requestVerifyEmailPasscode(OnAccountVerificationListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (928).");
			listener.onPasscodeRequest(stsCode, -1, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (169).");
			listener.onPasscodeRequest(102, -1, null);
			return;
		}

		synchronized(accountMgr.passcodeCallbacks)
		{
			accountMgr.passcodeCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.verifyEmailPasscode(accountMgr.getUserID());
	}

	/**
	 * Asks for a verification mail for getUserID; the listener waits in
	 * emailVerificationCallbacks.
	 */
	public void requestAccountVerificationEmail(OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (927).");
			listener.onComplete(stsCode, null);
			return;
		}

		if(!MiscUtils.isNetworkAvailable(accountMgr.appContext))
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (167).");
			listener.onComplete(102, null);
			return;
		}

		synchronized(accountMgr.emailVerificationCallbacks)
		{
			accountMgr.emailVerificationCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		cloudApiUserMgr.sendEmailVerificationMailer(accountMgr.getUserID());
	}

	/**
	 * Adds a product to the logged-in user's account.
	 */
	public void registerSXFIProduct(String productName, String serialNumber, String productId, OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "registerSXFIProduct> prodName: " + productName + ", prodSerialNum: " + serialNumber + ", prodId: " + productId, true);
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (935).");
			listener.onComplete(stsCode, null);
			return;
		}

		// A null serial is refused with 128, before the login check; an empty serial is accepted
		// and sent without a code.
		if(serialNumber == null)
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "product serial number is null.");
			listener.onComplete(128, null);
			return;
		}

		if(!accountMgr.isUserLoggedIn())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (189).");
			listener.onComplete(104, null);
			return;
		}

		String userToken = accountMgr.userInfo.getUserToken();
		String URLResource = accountMgr.userInfo.getURLResource();
		if(URLResource == null || URLResource.isEmpty())
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error (190).");
			listener.onComplete(118, null);
			return;
		}

		// An active user who already has this serial gets 100 with no request, and the listener is
		// not stored.
		if(accountMgr.userInfo.isActiveUser() && accountMgr.userInfo.isProductAddedToUser(serialNumber))
		{
			SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "Error (191).");
			listener.onComplete(100, null);
			return;
		}

		synchronized(accountMgr.addProductCallbacks)
		{
			accountMgr.addProductCallbacks.add(listener);
		}

		CloudApiManager cloudApiUserMgr = CloudApiManager.getInstance();
		SXFIUserInfo userInfo = accountMgr.userInfo;
		if(!MiscUtils.isNetworkAvailable(cloudApiUserMgr.context))
		{
			synchronized(cloudApiUserMgr.userClients)
			{
				for(CloudResultListener client : (Set<CloudResultListener>) cloudApiUserMgr.userClients)
				{
					client.onProductResult(-1, false, null, null, null);
				}
			}
			return;
		}

		UserApi userApi = (UserApi) SdkUtils.loadCachedObject(UserApi.class, URLResource);
		com.google.gson.JsonObject body = new com.google.gson.JsonObject();
		com.google.gson.JsonArray products = new com.google.gson.JsonArray();
		com.google.gson.JsonObject product = new com.google.gson.JsonObject();
		product.addProperty("name", productName);
		// Example body for name "X", serial "S1" and ID "P1":
		// {"products":[{"name":"X","code":"S1","id":"P1"}]}; an empty serial leaves out "code" and
		// a null or empty ID leaves out "id".
		if(!serialNumber.isEmpty())
		{
			product.addProperty("code", serialNumber);
		}
		if(productId != null && !productId.isEmpty())
		{
			product.addProperty("id", productId);
		}
		products.add(product);
		body.add("products", products);
		retrofit2.Call<com.google.gson.JsonObject> call = userApi.updateProduct(SdkUtils.cachedToken, userToken, body);
		okhttp3.Request request = call.request();
		ApiRequestInfo apiCallTrace = new ApiRequestInfo("performAddProductsToUser", request.url().toString(), request.method());
		// CloudApiCallback5 gets the user info, name, serial and user token along with the trace.
		call.enqueue(new CloudApiCallback5(cloudApiUserMgr, userInfo, productName, serialNumber, apiCallTrace, userToken));
	}

	/**
	 * Returns the logged-in user's country, or null after logging the reason.
	 */
	public String getUserRegisteredCountry()
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		String errorMsg;
		if(accountMgr.getAccountStatus() != 100)
		{
			errorMsg = "Error. AppAPI (919).";
		}
		else
		{
			if(accountMgr.isUserLoggedIn())
			{
				SXFIUserInfo userInfo = accountMgr.userInfo;
				if(userInfo != null)
				{
					return userInfo.getUserCountry();
				}
				return null;
			}
			errorMsg = "Error. No logged in user (145).";
		}
		SdkUtils.logError("BaseSXFIAccountMgr", errorMsg);
		return null;
	}

	public void logout(OnCompleteListener listener)
	{
		// Delegates to BaseAccountMgr.logout.
		BaseAccountMgr.getInstance().logout(listener);
	}

	public int startUserLogin(Activity activity, int requestCode, String loginHint, boolean isRegister, boolean isThirdParty)
	{
		BaseAccountMgr.getInstance();
		// Delegates to LoginManager with no status check here.
		return LoginManager.getInstance().startUserLogin(activity, requestCode, loginHint, isRegister, isThirdParty);
	}

	/**
	 * Opens the OAuth login page: stores the context, activity, this instance, BaseAccountMgr's
	 * cloudStatusCallback and the caller's listener on OAuthLoginManager, then launches with
	 * ApiUrls.qrLoginUrl.
	 */
	public void startAuthLoginPage(Activity activity, OnCompleteListener listener)
	{
		BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
		int stsCode = accountMgr.getAccountStatus();
		if(stsCode != 100)
		{
			SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (908).");
			return;
		}
		SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "startAuthLoginPage>");

		OAuthLoginManager oAuthLoginMgr = OAuthLoginManager.getInstance();
		oAuthLoginMgr.context = accountMgr.appContext;
		oAuthLoginMgr.activity = activity;
		oAuthLoginMgr.accountMgr = this;
		oAuthLoginMgr.loginListener = accountMgr.cloudStatusCallback;
		oAuthLoginMgr.completeListener = listener;

		// Without the login URL, logoutInProgress is set and the URLs are fetched with
		// headProfileCallback; the page is not launched in this call.
		if(ApiUrls.qrLoginUrl == null)
		{
			// Query the login page url first
			accountMgr.logoutInProgress.set(true);
			URLGatewayManager.getInstance().fetchAnalyticsAndQrLoginUrls(accountMgr.headProfileCallback);
			return;
		}
		OAuthLoginManager.getInstance().launchOAuthLogin(ApiUrls.qrLoginUrl);
	}
}
