/*
 * Turns the outcome of one cloud app-data request into updates on a shared CloudCustomDataMgr and
 * into calls to the listener sets it holds. The kind value picks the request: 0, 2 and 3 report a
 * last-updated timestamp, 1 carries an equalizer setting, and any other value carries a head-map
 * enabled flag. Each of the three overridden hooks (cancel, give-up, response) fills in the
 * request record and then calls one notify method. That method clears a busy flag on the manager
 * and calls every listener in the matching set while holding that set's monitor. A cancel reports
 * status -2, a give-up -1, and a response its HTTP code.
 */
package com.fennolor.sxfireadyhostsdk;

import java.io.IOException;
import java.util.Set;
import app.barcode.RetryingCallback;

public final class AppDataCallback extends RetryingCallback {
	/**
	 * Fixed at construction. 1 routes to notifyAppDataUpdated, and values outside 0 to 3 route to
	 * notifyAppDataHead. The rest go to notifyStatusListeners, which switches on it again to pick
	 * a listener set.
	 */
	public final int kind;
	public final CloudCustomDataMgr manager;

	/**
	 * Request record that each hook writes its outcome into before notifying; only kinds 0, 1 and
	 * 2 pass it on to their listeners.
	 */
	public final ApiRequestInfo callback;

	public AppDataCallback(CloudCustomDataMgr manager, ApiRequestInfo callback, int kind) {
		this.kind = kind;
		this.manager = manager;
		this.callback = callback;
	}

	/**
	 * The clientId argument is not stored, so this overload builds the same state as the
	 * three-argument one.
	 */
	public AppDataCallback(CloudCustomDataMgr manager, ApiRequestInfo callback, String clientId, int kind) {
		this.kind = kind;
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public final void handleCancelled(retrofit2.Call apicall) {
		switch (this.kind) {
			case 0:
				apicall.request().url().getClass();
				this.callback.responseBody = "onCancelled";
				notifyStatusListeners(-2, false, null, 0L, this.callback, null);
				break;
			case 1:
				SdkUtils.consumeResponse(apicall);
				this.callback.responseBody = "onCancelled";
				notifyAppDataUpdated(-2, false, 0L, this.callback, null);
				break;
			case 2:
				apicall.request().url().getClass();
				this.callback.responseBody = "onCancelled";
				notifyStatusListeners(-2, false, null, 0L, this.callback, null);
				break;
			case 3:
				apicall.request().url().getClass();
				this.callback.responseBody = "onCancelled";
				notifyStatusListeners(-2, false, null, 0L, this.callback, null);
				break;
			default:
				SdkUtils.consumeResponse(apicall);
				this.callback.responseBody = "onCancelled";
				notifyAppDataHead(-2, false, null, null);
				break;
		}
	}

	@Override
	public final void onGiveUp(retrofit2.Call apicall) {
		switch (this.kind) {
			case 0:
				SdkUtils.logError("CloudAPICustomDataMgr", "performGetGEQAppDataUpdatedTime > onFailureToHandle: Error (100).");
				this.callback.responseBody = "onFailure";
				notifyStatusListeners(-1, false, null, 0L, this.callback, null);
				break;
			case 1:
				SdkUtils.logError("CloudAPICustomDataMgr", "performGetGEQAppData > onFailureToHandle: Error (101).");
				this.callback.responseBody = "onFailure";
				notifyAppDataUpdated(-1, false, 0L, this.callback, null);
				break;
			case 2:
				SdkUtils.logError("CloudAPICustomDataMgr", "performGetFeatureAppDataUpdatedTime > onFailureToHandle: Error (100).");
				this.callback.responseBody = "onFailure";
				notifyStatusListeners(-1, false, null, 0L, this.callback, null);
				break;
			case 3:
				SdkUtils.logError("CloudAPICustomDataMgr", "onFailure> fail on call to "+apicall.request().url().toString());
				this.callback.responseBody = "onFailure";
				notifyStatusListeners(-1, false, null, 0L, this.callback, null);
				break;
			default:
				SdkUtils.logError("CloudAPICustomDataMgr", "onFailure> fail on call to "+apicall.request().url());
				this.callback.responseBody = "onFailure";
				notifyAppDataHead(-1, false, null, null);
				break;
		}
	}

	/**
	 * Clears isUpdating, then hands every GeqResultNotifier the equalizer fields as they now stand
	 * on the manager. After a successful kind 1 response these are the values just parsed; after a
	 * cancel, give-up or error they are whatever the manager held before.
	 */
	public void notifyAppDataUpdated(int i, boolean z, long j, ApiRequestInfo apirequestinfo, final SXFIServerErrorInfo sxfiservererrorinfo) {
		this.manager.isUpdating = false;
		synchronized(this.manager.clients) {
			for (GeqResultNotifier notifier : (Set<GeqResultNotifier>) this.manager.clients) {
				notifier.onAppDataGeqReady(i, z, this.manager.customDataKey, this.manager.isPaused, this.manager.scaleFactors, this.manager.scaleX, this.manager.scaleY, j, apirequestinfo, sxfiservererrorinfo);
			}
		}
	}

	/**
	 * Clears a different readiness flag and calls a different set per kind: 0 goes to clients, 2
	 * to listeners, and any other kind (3 in the shown calls) to observers. The observers'
	 * callback takes neither the request record nor the server error info.
	 */
	public void notifyStatusListeners(int i, boolean z, String s, long l, ApiRequestInfo apirequestinfo, final SXFIServerErrorInfo sxfiservererrorinfo) {
		switch (this.kind) {
			case 0:
				this.manager.isDirty = false;
				synchronized(this.manager.clients) {
					for (GeqResultNotifier notifier : (Set<GeqResultNotifier>) this.manager.clients) {
						notifier.onGetGeqConfigLastUpdated(i, z, s, l, apirequestinfo, sxfiservererrorinfo);
					}
				} break;
			case 2:
				this.manager.isReady = false;
				synchronized(this.manager.listeners) {
					for (FeatureConfigHandler handler : (Set<FeatureConfigHandler>) this.manager.listeners) {
						handler.onFeatureConfigTimeComplete(i, z, s, l, apirequestinfo, sxfiservererrorinfo);
					}
				} break;
			default:
				this.manager.isLoaded = false;
				synchronized(this.manager.observers) {
					for (HeadMapConfigSyncHandler handler : (Set<HeadMapConfigSyncHandler>) this.manager.observers) {
						handler.onGetHeadMapConfigLastUpdatedTime(i, z, s, l);
					}
				} break;
		}
	}

	/**
	 * A null throttle state reaches the head-map observers as enabled false and timestamp 0, the
	 * same as a cancel or give-up. Otherwise they get its active flag and timestamp; for example a
	 * state with active true and timestamp 42 arrives as (code, flag, s, true, 42).
	 */
	public void notifyAppDataHead(final int i, final boolean flag, final String s, ThrottleState throttlestate) {
		boolean enabled = false;
		final long tstamp;
		// isEnabled is cleared before the lock is taken, so it already reads false while observers
		// are being called.
		this.manager.isEnabled = false;
		synchronized(this.manager.observers) {
			if(throttlestate != null) {
				enabled = throttlestate.active;
				tstamp = throttlestate.timestamp;
			} else {
				tstamp = 0L;
			}

			for (HeadMapConfigSyncHandler handler : (Set<HeadMapConfigSyncHandler>) this.manager.observers) {
				handler.onUpdateHeadMapConfig(i, flag, s, enabled, tstamp);
			}
		}
	}

	@Override
	public final void onResponseError(retrofit2.Call apicall, retrofit2.Response callresult, SXFIServerErrorInfo sxfiservererrorinfo) {
		switch (this.kind) {
			case 0:
				okhttp3.Response g_2 = callresult.raw();
				boolean flag = g_2.isSuccessful();
				boolean hasError = false;
				long tstamp = 0L;
				String s;
				// On success the timestamp comes from parseUpdatedAt on the JSON body. A null body
				// leaves it at 0, and the error code is always null here.
				if(flag) {
					com.google.gson.JsonObject jsonobject = (com.google.gson.JsonObject) callresult.body();
					if(jsonobject != null) {
						tstamp = CloudCustomDataMgr.parseUpdatedAt(this.manager, jsonobject);
					}
					s = null;
				}
				else {
					// OkHttp's ResponseBody.string() drains the body, so the text is read once
					// into s1 and handed to both SdkUtils helpers; a read failure leaves hasError
					// false and the code null.
					okhttp3.ResponseBody j = callresult.errorBody();
					if(j != null) {
						try {
							String s1 = j.string();
							hasError = SdkUtils.hasErrorInResponse(s1);
							s = SdkUtils.getErrorCode(s1);
						}
						catch(IOException ioexception) {
							ioexception.printStackTrace();
							s = null;
						}
					}
					else {
						s = null;
					}
				}

				// The response is recorded on the shared request record before notifying, so
				// listeners receive it already filled in.
				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyStatusListeners(g_2.code(), hasError, s, tstamp, this.callback, sxfiservererrorinfo);
				break;
			case 1:
				okhttp3.Response g_2_0 = callresult.raw();
				boolean flag_1 = g_2_0.isSuccessful();
				long tstamp_0 = 0L;
				boolean hasError_0 = false;
				if(flag_1) {
					com.google.gson.JsonObject jsonobject_0 = (com.google.gson.JsonObject) callresult.body();
					if(jsonobject_0 != null) {
						CloudCustomDataMgr manager = this.manager;
						try {
							// The body is expected as results.appData, whose dataStr field holds a
							// second JSON document as a string. A missing results or appData
							// object leaves every manager field untouched and the timestamp at 0.
							com.google.gson.JsonObject results_0 = jsonobject_0.getAsJsonObject("results");
							com.google.gson.JsonObject jsonobject1 = results_0 != null ? results_0.getAsJsonObject("appData") : null;
							if(jsonobject1 != null) {
								tstamp_0 = SdkUtils.getLongFromJson("updatedAt", jsonobject1);
								String dataStr = SdkUtils.getStringFromJson("dataStr", jsonobject1);
								if(dataStr != null && !dataStr.isEmpty()) {
									// Only the inner document's active object is used. For example
									// active
									// {"name":"Rock","modified":true,"bass":2.5,"bands":[1,2,3]}
									// sets customDataKey "Rock", isPaused true, scaleX 2.5, scaleY
									// 0 and scaleFactors {1,2,3}.
									com.google.gson.JsonObject jsonobject_active = com.google.gson.JsonParser.parseString(dataStr).getAsJsonObject().getAsJsonObject("active");
									if(jsonobject_active != null) {
										manager.customDataKey = SdkUtils.getStringFromJson("name", jsonobject_active);
										manager.isPaused = SdkUtils.getBooleanFromJson("modified", jsonobject_active);

										// Missing, null or unreadable values fall back to 0
										float f = 0.0F;
										try {
											com.google.gson.JsonElement jsonelement_0 = jsonobject_active.get("bass");
											if(jsonelement_0 != null && !(jsonelement_0 instanceof com.google.gson.JsonNull)) {
												f = jsonelement_0.getAsFloat();
											}
										}
										catch(Exception e) {
											e.printStackTrace();
										}
										manager.scaleX = f;

										float f_2 = 0.0F;
										try {
											com.google.gson.JsonElement jsonelement_1 = jsonobject_active.get("treble");
											if(jsonelement_1 != null && !(jsonelement_1 instanceof com.google.gson.JsonNull)) {
												f_2 = jsonelement_1.getAsFloat();
											}
										}
										catch(Exception e) {
											e.printStackTrace();
										}
										manager.scaleY = f_2;

										com.google.gson.JsonArray jsonarray_bands = jsonobject_active.getAsJsonArray("bands");
										if(jsonarray_bands != null) {
											// A missing or empty bands array keeps the previous
											// scaleFactors rather than replacing it with an empty
											// array.
											if(jsonarray_bands.size() > 0) {
												manager.scaleFactors = new float[jsonarray_bands.size()];

												for (int k = 0; k < jsonarray_bands.size(); ++k) {
													manager.scaleFactors[k] = jsonarray_bands.get(k).getAsFloat();
												}
											}
										}
									}
								}
							}
						}
						catch(com.google.gson.JsonParseException e) {
							// The JsonParseException is logged and swallowed. Listeners are still
							// notified with the HTTP code, plus whatever fields were set before
							// the exception.
							SdkUtils.logError("CloudAPICustomDataMgr", "Exception caught (104).");
							e.printStackTrace();
						}
					}
				}
				else {
					// On an error response only the error flag is kept, since notifyAppDataUpdated
					// takes no error-code argument.
					okhttp3.ResponseBody j_0 = callresult.errorBody();
					if(j_0 != null) {
						try {
							String s1_0 = j_0.string();
							hasError_0 = SdkUtils.hasErrorInResponse(s1_0);
							SdkUtils.getErrorCode(s1_0);
						}
						catch(IOException ioexception_0) {
							ioexception_0.printStackTrace();
						}
					}
				}

				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyAppDataUpdated(g_2_0.code(), hasError_0, tstamp_0, this.callback, sxfiservererrorinfo);
				break;
			// Same flow as kind 0; only the listener set that notifyStatusListeners picks for kind
			// 2 differs.
			case 2:
				okhttp3.Response g_2_1 = callresult.raw();
				boolean flag_3 = g_2_1.isSuccessful();
				boolean hasError_1 = false;
				long tstamp_1 = 0L;
				String s_1;
				if(flag_3) {
					com.google.gson.JsonObject jsonobject_1 = (com.google.gson.JsonObject) callresult.body();
					if(jsonobject_1 != null) {
						tstamp_1 = CloudCustomDataMgr.parseUpdatedAt(this.manager, jsonobject_1);
					}
					s_1 = null;
				}
				else {
					okhttp3.ResponseBody j_1 = callresult.errorBody();
					if(j_1 != null) {
						try {
							String s1_1 = j_1.string();
							hasError_1 = SdkUtils.hasErrorInResponse(s1_1);
							s_1 = SdkUtils.getErrorCode(s1_1);
						}
						catch(IOException ioexception_1) {
							ioexception_1.printStackTrace();
							s_1 = null;
						}
					}
					else {
						s_1 = null;
					}
				}

				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyStatusListeners(g_2_1.code(), hasError_1, s_1, tstamp_1, this.callback, sxfiservererrorinfo);
				break;
			// Same flow as kind 0, but notifyStatusListeners sends kind 3 to the head-map
			// observers, which receive neither the request record nor the error info.
			case 3:
				okhttp3.Response g_2_2 = callresult.raw();
				boolean flag_4 = g_2_2.isSuccessful();
				boolean hasError_2 = false;
				long tstamp_2 = 0L;
				String s_2;
				if(flag_4) {
					com.google.gson.JsonObject jsonobject_2 = (com.google.gson.JsonObject) callresult.body();
					if(jsonobject_2 != null) {
						tstamp_2 = CloudCustomDataMgr.parseUpdatedAt(this.manager, jsonobject_2);
					}
					s_2 = null;
				}
				else {
					okhttp3.ResponseBody j_2 = callresult.errorBody();
					if(j_2 != null) {
						try {
							String s1_2 = j_2.string();
							hasError_2 = SdkUtils.hasErrorInResponse(s1_2);
							s_2 = SdkUtils.getErrorCode(s1_2);
						}
						catch(IOException ioexception_2) {
							ioexception_2.printStackTrace();
							s_2 = null;
						}
					}
					else {
						s_2 = null;
					}
				}

				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyStatusListeners(g_2_2.code(), hasError_2, s_2, tstamp_2, this.callback, sxfiservererrorinfo);
				break;
			// Head-map kind: dataStr is parsed as its own JSON object, and its isEnabled flag is
			// paired with appData.updatedAt in a ThrottleState. Any missing layer, empty dataStr,
			// parse error or error response yields null, which notifyAppDataHead reports as
			// disabled with timestamp 0.
			default:
				okhttp3.Response g_2_3 = callresult.raw();
				boolean flag_5 = g_2_3.isSuccessful();
				boolean hasError_3 = false;
				ThrottleState throttlestate_0;
				String s_3;
				if(flag_5) {
					com.google.gson.JsonObject jsonobject_3 = (com.google.gson.JsonObject) callresult.body();
					if(jsonobject_3 != null) {
						try {
							com.google.gson.JsonObject results_1 = jsonobject_3.getAsJsonObject("results");
							com.google.gson.JsonObject jsonobject1_1 = results_1 != null ? results_1.getAsJsonObject("appData") : null;
							if(jsonobject1_1 != null) {
								long tstamp_3 = SdkUtils.getLongFromJson("updatedAt", jsonobject1_1);
								String dataStr_0 = SdkUtils.getStringFromJson("dataStr", jsonobject1_1);
								if(dataStr_0 != null && !dataStr_0.isEmpty()) {
									boolean flag_6 = SdkUtils.getBooleanFromJson("isEnabled", com.google.gson.JsonParser.parseString(dataStr_0).getAsJsonObject());
									throttlestate_0 = new ThrottleState();
									throttlestate_0.timestamp = tstamp_3;
									throttlestate_0.active = flag_6;
								}
								else {
									throttlestate_0 = null;
								}
							}
							else {
								throttlestate_0 = null;
							}
						}
						catch(com.google.gson.JsonParseException jsonexception) {
							SdkUtils.logError("CloudAPICustomDataMgr", "parseAppDataHeadMap> JsonParseException caught!");
							jsonexception.printStackTrace();
							throttlestate_0 = null;
						}
						s_3 = null;
					}
					else {
						s_3 = null;
						throttlestate_0 = null;
					}
				}
				else {
					okhttp3.ResponseBody j_3 = callresult.errorBody();
					if(j_3 != null) {
						try {
							String s1_3 = j_3.string();
							hasError_3 = SdkUtils.hasErrorInResponse(s1_3);
							s_3 = SdkUtils.getErrorCode(s1_3);
							throttlestate_0 = null;
						}
						catch(IOException ioexception_3) {
							ioexception_3.printStackTrace();
							s_3 = null;
							throttlestate_0 = null;
						}
					}
					else {
						s_3 = null;
						throttlestate_0 = null;
					}
				}

				// recordResponse still fills in the shared request record here, although
				// notifyAppDataHead does not pass it on.
				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyAppDataHead(g_2_3.code(), hasError_3, s_3, throttlestate_0);
				break;
		}
	}
}
