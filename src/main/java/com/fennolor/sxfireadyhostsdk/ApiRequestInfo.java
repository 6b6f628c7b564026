/*
 * Holds the trace of one cloud API call for logging. The constructor stamps the request's
 * wall-clock and elapsed start times. recordResponse copies the status code, selected headers,
 * rate-limit data and body text out of a Retrofit response. toString renders everything as one
 * multi-line block ending in a dashed separator. Fields are public and mutable, so response
 * handlers also write marker text into responseBody and file-write results directly. Calling
 * toString before recordResponse leaves endElapsedTime at 0, so Duration comes out negative.
 */
package com.fennolor.sxfireadyhostsdk;

import android.os.SystemClock;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ApiRequestInfo {
    public final String apiId;
    public String contentKey;
    public final String endpointUri;
    public final String requestMethod;
    public final long requestTimestamp;
    public final long startElapsedTime;
    public retrofit2.Response response;
    /**
     * These "undefined" defaults show only until recordResponse runs; it overwrites them with the
     * header value, which is null when the header is absent.
     */
    public String amznRequestId = "undefined";
    public String alibabaRequestId = "undefined";
    public String responseBody = "undefined";
    /**
     * Null means no file write was attempted, and toString then omits both file-write lines;
     * download handlers set TRUE or FALSE after saving the body.
     */
    public Boolean fileWriteSuccess = null;
    /**
     * Stays -1 unless a handler records a successful write.
     */
    public long fileWriteDuration = -1;
    public int rateLimit = 0;
    public int retryAfter = 0;
    public int statusCode = -1;
    public long responseTimestamp = -1;
    public long endElapsedTime;
    public boolean networkResponse = false;
    public boolean cachedResponse = false;
    public String cacheHeader = null;
    public String cacheControl = null;

    public ApiRequestInfo(String apiId, String endpointUri, String requestMethod) {
        this.apiId = apiId;
        this.endpointUri = endpointUri;
        this.requestMethod = requestMethod;
        // Wall-clock time feeds the printed Start and End, while elapsedRealtime feeds Duration,
        // so Duration is unaffected by changes to the device clock.
        this.requestTimestamp = System.currentTimeMillis();
        this.startElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * failureBody becomes responseBody only for non-2xx responses; callers pass null or an
     * extracted error code, so a null there leaves responseBody null.
     */
    public final void recordResponse(retrofit2.Response callResult, SXFIServerErrorInfo errorInfo, String failureBody) {
        this.responseTimestamp = System.currentTimeMillis();
        this.endElapsedTime = SystemClock.elapsedRealtime();
        this.response = callResult;
        okhttp3.Response responseInfo = callResult.raw();
        this.statusCode = responseInfo.code();
        this.contentKey = responseInfo.headers().get("x-content-key");
        this.amznRequestId = responseInfo.headers().get("x-amzn-RequestId");
        this.alibabaRequestId = responseInfo.headers().get("x-fc-request-id");
        this.cacheHeader = responseInfo.headers().get("x-cache");
        this.cacheControl = responseInfo.headers().get("Cache-Control");
        // Without server error info, rateLimit and retryAfter keep their default of 0.
        if (errorInfo != null) {
            this.rateLimit = errorInfo.getRateLimit();
            this.retryAfter = errorInfo.getRetryAfterInSec();
        }
        // On success only a com.google.gson.JsonObject body is stored as text; other body types leave responseBody
        // unchanged.
        if (callResult.raw().isSuccessful()) {
            Object body = callResult.body();
            if (body instanceof com.google.gson.JsonObject) {
                this.responseBody = body.toString();
            }
        } else {
            this.responseBody = failureBody;
        }
        okhttp3.Response responseInfo2 = callResult.raw();
        // Both flags can be true at once, for a cached response that was revalidated over the
        // network.
        this.cachedResponse = responseInfo2.cacheResponse() != null;
        this.networkResponse = responseInfo2.networkResponse() != null;
    }

    @Override
    public final String toString() {
        // Example: a start elapsed time of 1000 ms and an end of 1250 ms give Duration 250.
        long duration = this.endElapsedTime - this.startElapsedTime;
        // A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        String start = dateFormat.format(new Date(this.requestTimestamp));
        String end = dateFormat.format(new Date(this.responseTimestamp));
        StringBuilder sb = new StringBuilder();
        sb.append("API ID: " + this.apiId + "\n");
        sb.append("Endpoint URI: " + this.endpointUri + "\n");
        sb.append("Request Method: " + this.requestMethod + "\n");
        sb.append("Is Cached Response: " + this.cachedResponse + "\n");
        sb.append("Is Network Response: " + this.networkResponse + "\n");
        sb.append("Response Header (AWS) Request ID: " + this.amznRequestId + "\n");
        sb.append("Response Header (Alibaba) Request ID: " + this.alibabaRequestId + "\n");
        sb.append("Response Header retry-after: " + this.retryAfter + "\n");
        sb.append("Response Header x-ratelimit-limit: " + this.rateLimit + "\n");
        sb.append("Response Header x-cache: " + this.cacheHeader + "\n");
        sb.append("Response Header Cache-Control: " + this.cacheControl + "\n");
        // The CKey line appears only when the x-content-key header was present.
        if (this.contentKey != null) {
            sb.append("Response Header CKey: " + this.contentKey + "\n");
        }
        sb.append("Response Status Code: " + this.statusCode + "\n");
        sb.append("Response: " + this.responseBody + "\n");
        if (this.fileWriteSuccess != null) {
            sb.append("File Write Success: " + this.fileWriteSuccess + "\n");
            sb.append("File Write Duration: " + this.fileWriteDuration + "\n");
        }
        sb.append("Start: " + start + "\n");
        sb.append("End: " + end + "\n");
        sb.append("Duration: " + duration + "\n");
        sb.append("---------------\n");
        return sb.toString();
    }
}
