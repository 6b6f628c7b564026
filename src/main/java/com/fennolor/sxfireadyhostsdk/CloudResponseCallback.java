/*
 * Reports the outcome of an analytics cloud call to every listener in the manager's
 * debugLogStatusListeners set. Each outcome becomes a status code: -2 for a cancelled call, -1
 * when retrying gives up, otherwise the HTTP code of the response. A successful response has its
 * JSON body parsed by AnalyticsManager2.parseAnalyticsStatus, while a failed one has its error
 * body read only to set the error flag. The request trace is updated before any listener runs, and
 * the kind field picks between switch branches that carry out the same steps.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.Set;

/**
 * Handles the responses of the analytics cloud calls and passes the outcome
 * to the registered debug log status listeners.
 */
public final class CloudResponseCallback extends RetryingCallback
{
    /**
     * trace of the request being handled
     */
    public final ApiRequestInfo request;
    /**
     * Selects the switch branch in each handler; case 0 and every other value run the same steps.
     */
    public final int kind;
    public final AnalyticsManager2 manager;

    /**
     * id handed back to the listeners
     */
    public final int callbackId;

    /**
     * Stores references only; request must be non-null because every handler writes its outcome to
     * it.
     */
    public CloudResponseCallback(
            AnalyticsManager2 manager, ApiRequestInfo request, int callbackId, int kind)
    {
        this.kind = kind;
        this.manager = manager;
        this.request = request;
        this.callbackId = callbackId;
    }

    @Override
    public final void handleCancelled(retrofit2.Call apiCall)
    {
        switch (kind)
        {
            case 0:
                // The response is consumed before the trace is marked, and listeners get -2 with
                // no data or error info, which keeps a cancel apart from the -1 that onGiveUp
                // reports.
                SdkUtils.consumeResponse(apiCall);

                request.responseBody = "onCancelled";

                notifyListeners(-2,
                        false,
                        null,
                        callbackId,
                        null);
                return;
            default:
                SdkUtils.consumeResponse(apiCall);
                request.responseBody = "onCancelled";

                notifyListeners(-2, false,null, callbackId, null);
                return;
        }
    }

    @Override
    public final void onGiveUp(retrofit2.Call apiCall)
    {
        // Reached once retrying has stopped; listeners get -1, no parsed data and no server error
        // info.
        SdkUtils.logError("CloudAPIAnalyticsMgr", "Error (100).");

        request.responseBody = "onFailure";

        notifyListeners(-1,
                false,
                null,
                callbackId,
                null);
    }

    @Override
    public final void onResponseError(
            retrofit2.Call apiCall,
            retrofit2.Response result,
            SXFIServerErrorInfo errorInfo)
    {
        switch (kind)
        {
            case 0:
            {
                boolean hasErrorInBody = false;
                // Taken from the raw response, so listeners get the real status, for example 200
                // or 500, in both the success and the failure branch.
                int res = result.raw().code();

                ValuePair data = null;
                // For a 2xx code the body is cast to a Gson JsonObject, and a null body leaves
                // data null; any other code never yields data.
                if (result.raw().isSuccessful())
                {
                    com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                    if (obj != null)
                    {
                        data = AnalyticsManager2.parseAnalyticsStatus(manager, obj);
                    }
                }
                else
                {
                    String body;
                    if (result.errorBody() != null)
                    {
                        try
                        {
                            // OkHttp's string() consumes the error body, so it is read once here;
                            // if reading fails the exception is printed and hasErrorInBody stays
                            // false.
                            body = result.errorBody().string();
                            hasErrorInBody = SdkUtils.hasErrorInResponse(body);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // The trace is updated before any listener is called; no error code is extracted
                // in this callback, so null goes in the third argument.
                request.recordResponse(result, errorInfo, null);

                notifyListeners(res, hasErrorInBody, data, callbackId, errorInfo);
                return;
            }
            default:
            {
                boolean hasErrorInBody = false;
                int res = result.raw().code();

                ValuePair data = null;
                if (result.raw().isSuccessful())
                {
                    com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                    if (obj != null)
                    {
                        data = AnalyticsManager2.parseAnalyticsStatus(manager, obj);
                    }
                }
                else
                {
                    String body;
                    if (result.errorBody() != null)
                    {
                        try
                        {
                            body = result.errorBody().string();
                            hasErrorInBody = SdkUtils.hasErrorInResponse(body);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                request.recordResponse(result, errorInfo, null);

                notifyListeners(res, hasErrorInBody, data, callbackId, errorInfo);
                return;
            }
        }
    }


    /**
     * Calls onAppDebugLogStatus on each listener while holding the set's monitor, so code that
     * also locks the set to add or remove listeners waits until every listener has returned, and a
     * slow listener delays the ones after it.
     */
    public final void notifyListeners(
            int res,
            boolean hasErrorInResponse,
            ValuePair parsedResponse,
            int appClientId,
            SXFIServerErrorInfo errorInfo)
    {
        switch (kind)
        {
            case 0:
            {
                ValuePair data = parsedResponse;
                int responseCode = res;
                boolean hasErrorInBody = hasErrorInResponse;
                int callbackId = appClientId;
                synchronized ((Set) manager.debugLogStatusListeners)
                {
                    for (AppDebugLogStatusListener listener : (Set<AppDebugLogStatusListener>) manager.debugLogStatusListeners)
                    {
                        listener.onAppDebugLogStatus(responseCode,
                                hasErrorInBody,
                                data,
                                callbackId,
                                errorInfo);
                    }
                }

                return;
            }
            default:
            {
                synchronized ((Set) manager.debugLogStatusListeners)
                {
                    for (AppDebugLogStatusListener listener : (Set<AppDebugLogStatusListener>) manager.debugLogStatusListeners)
                    {
                        listener.onAppDebugLogStatus(res, hasErrorInResponse, parsedResponse, appClientId, errorInfo);
                    }
                }
                return;
            }
        }
    }
}
