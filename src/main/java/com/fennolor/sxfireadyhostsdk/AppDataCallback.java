package com.fennolor.sxfireadyhostsdk;

import java.io.IOException;
import java.util.Set;
import l5.m_2;
import l5.n_2;
import l5.p_2;
import l5.q_2;
import l5.r_2;
import app.barcode.RetryingCallback;

/**
 * Serves five request types, chosen by kind. Kinds 0, 2 and 3 report a last-updated time through
 * notifyStatusListeners, kind 1 loads GEQ settings through notifyAppDataUpdated, and any other
 * value loads head-map data through notifyAppDataHead.
 */
public final class AppDataCallback extends RetryingCallback {
	public final int kind;
	public final CloudCustomDataMgr manager;

	public final ApiRequestInfo callback;

	public AppDataCallback(CloudCustomDataMgr manager, ApiRequestInfo callback, int kind) {
		this.kind = kind;
		this.manager = manager;
		this.callback = callback;
	}

	public AppDataCallback(CloudCustomDataMgr manager, ApiRequestInfo callback, String clientId, int kind) {
		this.kind = kind;
		this.manager = manager;
		this.callback = callback;
	}

	/**
	 * A cancel reports status -2 with no error flag, no error code and timestamp 0. responseBody
	 * is set before notifying, so listeners that read the request info see "onCancelled".
	 */
	@Override
	public final void handleCancelled(a7.c_2 apicall) {
		switch (this.kind) {
			case 0:
				apicall.l().a.getClass();
				this.callback.responseBody = "onCancelled";
				notifyStatusListeners(-2, false, null, 0L, this.callback, null);
				break;
			case 1:
				SdkUtils.consumeResponse(apicall);
				this.callback.responseBody = "onCancelled";
				notifyAppDataUpdated(-2, false, 0L, this.callback, null);
				break;
			case 2:
				apicall.l().a.getClass();
				this.callback.responseBody = "onCancelled";
				notifyStatusListeners(-2, false, null, 0L, this.callback, null);
				break;
			case 3:
				apicall.l().a.getClass();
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

	/**
	 * Giving up reports status -1 rather than the -2 of a cancel, so listeners can tell the two
	 * apart.
	 */
	@Override
	public final void onGiveUp(a7.c_2 apicall) {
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
				SdkUtils.logError("CloudAPICustomDataMgr", "onFailure> fail on call to "+apicall.l().a.i);
				this.callback.responseBody = "onFailure";
				notifyStatusListeners(-1, false, null, 0L, this.callback, null);
				break;
			default:
				SdkUtils.logError("CloudAPICustomDataMgr", "onFailure> fail on call to "+apicall.l().a);
				this.callback.responseBody = "onFailure";
				notifyAppDataHead(-1, false, null, null);
				break;
		}
	}

	/**
	 * The loading flag is cleared before listeners run, so a listener that checks it sees the load
	 * as finished. The GEQ values passed are the manager's current fields, so after a failure or
	 * cancel listeners get whatever was loaded last.
	 */
	public void notifyAppDataUpdated(int i, boolean z, long j, ApiRequestInfo apirequestinfo, final SXFIServerErrorInfo sxfiservererrorinfo) {
		this.manager.geqDataLoading = false;
		synchronized(this.manager.geqListeners) {
			for (GeqResultNotifier notifier : (Set<GeqResultNotifier>) this.manager.geqListeners) {
				notifier.onAppDataGeqReady(i, z, this.manager.geqName, this.manager.geqModified, this.manager.geqBands, this.manager.geqBass, this.manager.geqTreble, j, apirequestinfo, sxfiservererrorinfo);
			}
		}
	}

	/**
	 * Only kinds 0, 2 and 3 call this, and kind 3 lands in the head-map branch.
	 */
	public void notifyStatusListeners(int i, boolean z, String s, long l, ApiRequestInfo apirequestinfo, final SXFIServerErrorInfo sxfiservererrorinfo) {
		switch (this.kind) {
			case 0:
				this.manager.geqTimeLoading = false;
				synchronized(this.manager.geqListeners) {
					for (GeqResultNotifier notifier : (Set<GeqResultNotifier>) this.manager.geqListeners) {
						notifier.onGetGeqConfigLastUpdated(i, z, s, l, apirequestinfo, sxfiservererrorinfo);
					}
				} break;
			case 2:
				this.manager.featureTimeLoading = false;
				synchronized(this.manager.featureListeners) {
					for (FeatureConfigHandler handler : (Set<FeatureConfigHandler>) this.manager.featureListeners) {
						handler.onFeatureConfigTimeComplete(i, z, s, l, apirequestinfo, sxfiservererrorinfo);
					}
				} break;
			default:
				this.manager.headMapTimeLoading = false;
				synchronized(this.manager.geqListeners) {
					for (HeadMapConfigSyncHandler handler : (Set<HeadMapConfigSyncHandler>) this.manager.headMapListeners) {
						handler.onGetHeadMapConfigLastUpdatedTime(i, z, s, l);
					}
				} break;
		}
	}

	/**
	 * A null throttle state is reported as disabled with timestamp 0.
	 */
	public void notifyAppDataHead(final int i, final boolean flag, final String s, ThrottleState throttlestate) {
		boolean enabled = false;
		final long tstamp;
		this.manager.headMapDataLoading = false;
		synchronized(this.manager.headMapListeners) {
			if(throttlestate != null) {
				enabled = throttlestate.enabled;
				tstamp = throttlestate.updatedAt;
			} else {
				tstamp = 0L;
			}

			for (HeadMapConfigSyncHandler handler : (Set<HeadMapConfigSyncHandler>) this.manager.headMapListeners) {
				handler.onUpdateHeadMapConfig(i, flag, s, enabled, tstamp);
			}
		}
	}

	/**
	 * Every kind follows the same order. It parses the body on success or reads the error body
	 * otherwise, records the response on the request info, then notifies with the raw status code
	 * from callresult.a.
	 */
	@Override
	public final void onResponseError(a7.c_2 apicall, a7.M_2 callresult, SXFIServerErrorInfo sxfiservererrorinfo) {
		switch (this.kind) {
			case 0:
				O6.G_2 g_2 = callresult.a;
				boolean flag = g_2.d();
				boolean hasError = false;
				long tstamp = 0L;
				String s;
				// hasError and the error code come only from the error body, so a successful
				// response always reports false and null.
				if(flag) {
					q_2 jsonobject = (q_2) callresult.b;
					if(jsonobject != null) {
						tstamp = CloudCustomDataMgr.parseAppDataUpdatedAt(this.manager, jsonobject);
					}
					s = null;
				}
				else {
					O6.J j = callresult.c;
					if(j != null) {
						try {
							String s1 = j.l();
							hasError = SdkUtils.hasErrorInResponse(s1);
							s = SdkUtils.getErrorCode(s1);
						}
						catch(IOException ioexception) {
							// If the error body cannot be read, the error code is null and
							// hasError stays false, but listeners are still notified.
							ioexception.printStackTrace();
							s = null;
						}
					}
					else {
						s = null;
					}
				}

				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyStatusListeners(g_2.c, hasError, s, tstamp, this.callback, sxfiservererrorinfo);
				break;
			case 1:
				O6.G_2 g_2_0 = callresult.a;
				boolean flag_1 = g_2_0.d();
				long tstamp_0 = 0L;
				boolean hasError_0 = false;
				if(flag_1) {
					q_2 jsonobject_0 = (q_2) callresult.b;
					if(jsonobject_0 != null) {
						CloudCustomDataMgr manager = this.manager;
						try {
							q_2 jsonobject1 = jsonobject_0.v("results").v("appData");
							if(jsonobject1 != null) {
								tstamp_0 = SdkUtils.getLongFromJson("updatedAt", jsonobject1);
								String dataStr = SdkUtils.getStringFromJson("dataStr", jsonobject1);
								if(dataStr != null && !dataStr.isEmpty()) {
									// dataStr is parsed a second time as its own JSON object, and
									// only its "active" member is used.
									q_2 jsonobject_active = z2.e_2.y(dataStr).g().v("active");
									if(jsonobject_active != null) {
										manager.geqName = SdkUtils.getStringFromJson("name", jsonobject_active);
										manager.geqModified = SdkUtils.getBooleanFromJson("modified", jsonobject_active);

										// Missing, null or unreadable values fall back to 0
										float f = 0.0F;
										try {
											n_2 jsonelement_0 = jsonobject_active.t("bass");
											if(jsonelement_0 != null && !(jsonelement_0 instanceof p_2)) {
												f = jsonelement_0.b();
											}
										}
										catch(Exception e) {
											e.printStackTrace();
										}
										manager.geqBass = f;

										float f_2 = 0.0F;
										try {
											n_2 jsonelement_1 = jsonobject_active.t("treble");
											if(jsonelement_1 != null && !(jsonelement_1 instanceof p_2)) {
												f_2 = jsonelement_1.b();
											}
										}
										catch(Exception e) {
											e.printStackTrace();
										}
										manager.geqTreble = f_2;

										m_2 jsonarray_bands = jsonobject_active.u("bands");
										if(jsonarray_bands != null) {
											// The band array is replaced only when the response
											// has at least one band, and it is sized to match, so
											// ten bands give float[10]. A missing or empty list
											// keeps the previous bands.
											if(jsonarray_bands.a.size() > 0) {
												manager.geqBands = new float[jsonarray_bands.a.size()];

												for (int k = 0; k < jsonarray_bands.a.size(); ++k) {
													manager.geqBands[k] = jsonarray_bands.n(k).b();
												}
											}
										}
									}
								}
							}
						}
						catch(r_2 e) {
							// Values assigned before the parse error stay on the manager.
							// Listeners are still notified with the response's status code and any
							// timestamp already read.
							SdkUtils.logError("CloudAPICustomDataMgr", "Exception caught (104).");
							e.printStackTrace();
						}
					}
				}
				else {
					O6.J j_0 = callresult.c;
					if(j_0 != null) {
						try {
							String s1_0 = j_0.l();
							hasError_0 = SdkUtils.hasErrorInResponse(s1_0);
							SdkUtils.getErrorCode(s1_0);
						}
						catch(IOException ioexception_0) {
							ioexception_0.printStackTrace();
						}
					}
				}

				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyAppDataUpdated(g_2_0.c, hasError_0, tstamp_0, this.callback, sxfiservererrorinfo);
				break;
			case 2:
				O6.G_2 g_2_1 = callresult.a;
				boolean flag_3 = g_2_1.d();
				boolean hasError_1 = false;
				long tstamp_1 = 0L;
				String s_1;
				if(flag_3) {
					q_2 jsonobject_1 = (q_2) callresult.b;
					if(jsonobject_1 != null) {
						tstamp_1 = CloudCustomDataMgr.parseAppDataUpdatedAt(this.manager, jsonobject_1);
					}
					s_1 = null;
				}
				else {
					O6.J j_1 = callresult.c;
					if(j_1 != null) {
						try {
							String s1_1 = j_1.l();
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
				notifyStatusListeners(g_2_1.c, hasError_1, s_1, tstamp_1, this.callback, sxfiservererrorinfo);
				break;
			case 3:
				O6.G_2 g_2_2 = callresult.a;
				boolean flag_4 = g_2_2.d();
				boolean hasError_2 = false;
				long tstamp_2 = 0L;
				String s_2;
				if(flag_4) {
					q_2 jsonobject_2 = (q_2) callresult.b;
					if(jsonobject_2 != null) {
						tstamp_2 = CloudCustomDataMgr.parseAppDataUpdatedAt(this.manager, jsonobject_2);
					}
					s_2 = null;
				}
				else {
					O6.J j_2 = callresult.c;
					if(j_2 != null) {
						try {
							String s1_2 = j_2.l();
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
				notifyStatusListeners(g_2_2.c, hasError_2, s_2, tstamp_2, this.callback, sxfiservererrorinfo);
				break;
			default:
				O6.G_2 g_2_3 = callresult.a;
				boolean flag_5 = g_2_3.d();
				boolean hasError_3 = false;
				ThrottleState throttlestate_0;
				String s_3;
				// A throttle state is built only when dataStr is present and parses. Otherwise it
				// stays null, and the updatedAt read from appData is not passed on.
				if(flag_5) {
					q_2 jsonobject_3 = (q_2) callresult.b;
					if(jsonobject_3 != null) {
						try {
							q_2 jsonobject1_1 = jsonobject_3.v("results").v("appData");
							if(jsonobject1_1 != null) {
								long tstamp_3 = SdkUtils.getLongFromJson("updatedAt", jsonobject1_1);
								String dataStr_0 = SdkUtils.getStringFromJson("dataStr", jsonobject1_1);
								if(dataStr_0 != null && !dataStr_0.isEmpty()) {
									boolean flag_6 = SdkUtils.getBooleanFromJson("isEnabled", z2.e_2.y(dataStr_0).g());
									throttlestate_0 = new ThrottleState();
									throttlestate_0.updatedAt = tstamp_3;
									throttlestate_0.enabled = flag_6;
								}
								else {
									throttlestate_0 = null;
								}
							}
							else {
								throttlestate_0 = null;
							}
						}
						catch(r_2 jsonexception) {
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
					O6.J j_3 = callresult.c;
					if(j_3 != null) {
						try {
							String s1_3 = j_3.l();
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

				this.callback.recordResponse(callresult, sxfiservererrorinfo, null);
				notifyAppDataHead(g_2_3.c, hasError_3, s_3, throttlestate_0);
				break;
		}
	}
}
