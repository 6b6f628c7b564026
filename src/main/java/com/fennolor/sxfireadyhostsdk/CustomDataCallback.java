/*
 * Handles the outcome of a retrying custom app-data request for a CloudCustomDataMgr and passes
 * the result to one of that manager's three listener lists. Kind 1 is the feature-data fetch: a
 * successful body is parsed into the manager's fields, and notifyFeatureListeners passes those
 * fields on. Kind 0 reports to GEQ clients with the manager's scale factors. Any other kind drives
 * the head-map sync state of each observer's account session. A give-up reports -1, a cancellation
 * reports -2 and a response reports its HTTP code, each only after callState has been updated.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;
import java.io.IOException;
import java.util.Objects;

public final class CustomDataCallback extends RetryingCallback {
    /**
     * Chooses which list is told: 1 means feature listeners, 0 means GEQ clients, and any other
     * value means head-map observers.
     */
    public final int kind;
    public final CloudCustomDataMgr manager;
    public final ApiRequestInfo callState;
    /**
     * Key that is handed through to listeners unchanged.
     */
    public final String key;

    public CustomDataCallback(CloudCustomDataMgr manager, ApiRequestInfo callState, String key, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.callState = callState;
        this.key = key;
    }

    @Override // a7.e
    public final void onGiveUp(retrofit2.Call call) {
        int statusCode = -1;
        boolean hasErrorMsg = false;

        switch (this.kind) {
            case 0:
                SdkUtils.logError("CloudAPICustomDataMgr",
                        "performSetGEQAppData > onFailureToHandle: Error (102).");
                callState.responseBody = "onFailure";
                notifyListeners(statusCode, callState, null, key, hasErrorMsg);
                return;

            case 1:
                SdkUtils.logError("CloudAPICustomDataMgr",
                        "performGetFeatureAppData > onFailureToHandle: Error (101).");
                callState.responseBody = "onFailure";
                notifyFeatureListeners(statusCode, hasErrorMsg, null, key, callState, null);
                return;

            default:
                SdkUtils.logError("CloudAPICustomDataMgr", "onFailure> fail on call to " + call.request().url());
                callState.responseBody = "onFailure";
                notifyListeners(statusCode, callState, null, key, hasErrorMsg);
        }
    }

    @Override // a7.e
    public final void handleCancelled(retrofit2.Call call) {
        SdkUtils.consumeResponse(call);
        int statusCode = -2;
        this.callState.responseBody = "onCancelled";
        // Only kind 1 goes to feature listeners; kind 0 and all other kinds share notifyListeners,
        // which splits them further.
        if (this.kind == 1) {
            notifyFeatureListeners(statusCode, false, null, this.key, this.callState, null);
        } else {
            notifyListeners(statusCode, this.callState, null, this.key, false);
        }
    }

    @Override // a7.e
    public final void onResponseError(retrofit2.Call call, retrofit2.Response result, SXFIServerErrorInfo errorInfo) {
        okhttp3.Response response = result.raw();
        boolean hasErrorMsg = false;

        if (this.kind == 1) {
            String errorMessage = null;
            if (response.isSuccessful()) {
                com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                Objects.toString(obj);
                if (obj != null) {
                    CloudCustomDataMgr manager = this.manager;
                    try {
                        // The feature settings arrive as a JSON string in appData.dataStr, so that
                        // string is parsed a second time. If it is absent or empty, every field
                        // except updatedAt keeps its value.
                        com.google.gson.JsonObject appData = obj.getAsJsonObject("results").getAsJsonObject("appData");
                        if (appData != null) {
                            manager.updatedAt = SdkUtils.getLongFromJson("updatedAt", appData);
                            String dataStr = SdkUtils.getStringFromJson("dataStr", appData);
                            if (dataStr != null && !dataStr.isEmpty()) {
                                com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(dataStr).getAsJsonObject();
                                manager.previousFirmware = SdkUtils.getBooleanFromJson("previousFirmware", data);
                                String count = SdkUtils.getStringFromJson("previousFirmwareCount", data);
                                // previousFirmwareCount is sent as a string and becomes 0 when it
                                // is missing.
                                manager.previousFirmwareCount = count != null ? Integer.parseInt(count) : 0;
                                manager.debug = SdkUtils.getBooleanFromJson("debug", data);
                                com.google.gson.JsonArray specialBuild = data.getAsJsonArray("specialBuild");
                                // Both version lists are cleared before parsing, so they hold only
                                // this response's entries; a missing array passes null to the
                                // parser.
                                manager.firmwareVersions.clear();
                                manager.parseFirmwareVersions(specialBuild);
                                com.google.gson.JsonArray minBuild = data.getAsJsonArray("minBuild");
                                manager.pendingFirmwareVersions.clear();
                                manager.parsePendingFirmwareVersions(minBuild);
                            }
                        }
                    } catch (com.google.gson.JsonParseException e) {
                        SdkUtils.logError("CloudAPICustomDataMgr", "Exception caught (104).");
                        e.printStackTrace();
                    }
                }
            } else {
                okhttp3.ResponseBody responseBody = result.errorBody();
                if (responseBody != null) {
                    try {
                        String jsonStr = responseBody.string();
                        hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        // errorMessage carries getErrorCode's result from the error body to the
                        // listeners, and it stays null on success.
                        errorMessage = SdkUtils.getErrorCode(jsonStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorMessage = null;
                    }
                }
            }

            this.callState.recordResponse(result, errorInfo, null);

            notifyFeatureListeners(response.code(), hasErrorMsg, errorMessage, this.key, this.callState, errorInfo);
            return;
        }

        // Other kinds do not parse a success body; they only take the error flag from a failed
        // response.
        if (!response.isSuccessful()) {
            okhttp3.ResponseBody responseBody = result.errorBody();
            if (responseBody != null) {
                try {
                    String jsonStr = responseBody.string();
                    hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                } catch (IOException e) {
                    e.printStackTrace();
                    hasErrorMsg = false;
                }
            }
        }

        this.callState.recordResponse(result, errorInfo, null);

        int statusCode = response.code();
        notifyListeners(statusCode, this.callState, errorInfo, this.key, hasErrorMsg);
    }

    public void notifyListeners(int statusCode, ApiRequestInfo callState, SXFIServerErrorInfo errorInfo,
                                String key, boolean hasErrorMsg) {
        switch (this.kind) {
            case 0:
                synchronized (manager.clients) {
                    for (GeqResultNotifier client : this.manager.clients) {
                        // Every GEQ client receives the manager's current scaleFactors, whatever
                        // the outcome.
                        client.onSetAppDataGeqDone(statusCode, hasErrorMsg, this.manager.scaleFactors, callState, errorInfo);
                    }
                }
                return;

            default:
                synchronized (manager.observers) {
                    for (HeadMapConfigSyncHandler listener : this.manager.observers) {
                        BaseAccountMgr session = listener.owner;
                        // mapErrorCode turns the HTTP code and the error flag into the status that
                        // the session logic below checks.
                        int status = MiscUtils.mapErrorCode(session.appContext, statusCode, hasErrorMsg);
                        // 111 marks an expired user
                        if (status != 111) {
                            LocalCacheStore.saveUserInfo(session.appContext, session.jsonConverter, session.userInfo);
                        }
                        // A ready session passes the status to handleSyncError with 8. Otherwise,
                        // only an expired status, with user info present, marks the user expired
                        // and logs them out.
                        if (session.readyToUse) {
                            session.handleSyncError(status, 8);
                        } else {
                            SXFIUserInfo userInfo = session.userInfo;
                            if (userInfo != null && status == 111) {
                                userInfo.setUserExpired();
                                session.handleUserLoggedOutOrExpired();
                            }
                        }
                        // Cleared for every observer on every outcome, so the flag never stays set
                        // after a result.
                        session.headMapSyncInProgress = false;
                    }
                }
        }
    }

    public void notifyFeatureListeners(int statusCode, boolean hasErrorMsg, String errorMessage, String key,
                                       ApiRequestInfo callState, SXFIServerErrorInfo errorInfo) {
        CloudCustomDataMgr manager = this.manager;
        // isBusy is cleared on every outcome, including give-up and cancel, before listeners run.
        manager.isBusy = false;
        synchronized (manager.listeners) {
            for (FeatureConfigHandler listener : this.manager.listeners) {
                CloudCustomDataMgr current = this.manager;
                // Listeners get the manager's fields as they stand, so after a failure they see
                // the values from the last successful parse.
                listener.onCustomFeatureDataComplete(statusCode, hasErrorMsg, current.previousFirmware,
                        current.previousFirmwareCount, current.debug, current.firmwareVersions, current.pendingFirmwareVersions,
                        current.updatedAt, callState, errorInfo);
            }
        }
    }
}
