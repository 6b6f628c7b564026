package com.fennolor.sxfireadyhostsdk;

import android.os.SystemClock;

import O6.G_2;
import a7.M_2;
import l5.q_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Per-request trace built by the caller and filled by recordResponse; toString formats it for
 * logs.
 */
public final class ApiRequestInfo {
    public final String apiId;
    public String contentKey;
    public final String endpointUri;
    public final String requestMethod;
    public final long requestTimestamp;
    public final long startElapsedTime;
    public M_2 response;
    /**
     * "undefined" stays only until recordResponse runs, which overwrites both ids with the header
     * values.
     */
    public String amznRequestId = "undefined";
    public String alibabaRequestId = "undefined";
    public String responseBody = "undefined";
    public Boolean fileWriteSuccess = null;
    /**
     * -1 means no file write was timed; fileWriteSuccess stays null unless a cache write was
     * tried.
     */
    public long fileWriteDuration = -1;
    public int rateLimit = 0;
    public int retryAfter = 0;
    /**
     * -1 until a response is recorded; callbacks report their own -1 and -2 codes without changing
     * this field.
     */
    public int statusCode = -1;
    public long responseTimestamp = -1;
    public long endElapsedTime;
    public boolean networkResponse = false;
    public boolean cachedResponse = false;
    public String cacheHeader = null;
    public String cacheControl = null;

    /**
     * Wall time is kept for display and elapsed-realtime for the duration, so clock changes do not
     * skew the duration.
     */
    public ApiRequestInfo(String apiId, String endpointUri, String requestMethod) {
        this.apiId = apiId;
        this.endpointUri = endpointUri;
        this.requestMethod = requestMethod;
        this.requestTimestamp = System.currentTimeMillis();
        this.startElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * failureBody is stored only for unsuccessful responses and may be null, which replaces any
     * earlier text.
     */
    public final void recordResponse(M_2 callResult, SXFIServerErrorInfo errorInfo, String failureBody) {
        this.responseTimestamp = System.currentTimeMillis();
        this.endElapsedTime = SystemClock.elapsedRealtime();
        this.response = callResult;
        G_2 responseInfo = callResult.a;
        this.statusCode = responseInfo.c;
        this.contentKey = responseInfo.f.c("x-content-key");
        this.amznRequestId = responseInfo.f.c("x-amzn-RequestId");
        this.alibabaRequestId = responseInfo.f.c("x-fc-request-id");
        this.cacheHeader = responseInfo.f.c("x-cache");
        this.cacheControl = responseInfo.f.c("Cache-Control");
        // Without server error info, rateLimit and retryAfter stay 0.
        if (errorInfo != null) {
            this.rateLimit = errorInfo.getRateLimit();
            this.retryAfter = errorInfo.getRetryAfterInSec();
        }
        // On success only a q_2 body is stored as text; other body types leave responseBody
        // unchanged.
        if (callResult.a.d()) {
            Object body = callResult.b;
            if (body instanceof q_2) {
                this.responseBody = body.toString();
            }
        } else {
            this.responseBody = failureBody;
        }
        G_2 responseInfo2 = callResult.a;
        this.cachedResponse = responseInfo2.r != null;
        this.networkResponse = responseInfo2.h != null;
    }

    @Override
    public final String toString() {
        // Before recordResponse, endElapsedTime is 0, so the duration is negative; after it, e.g.
        // 5000 to 5250 gives 250.
        long duration = this.endElapsedTime - this.startElapsedTime;
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits stable.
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
        if (this.contentKey != null) {
            sb.append("Response Header CKey: " + this.contentKey + "\n");
        }
        sb.append("Response Status Code: " + this.statusCode + "\n");
        sb.append("Response: " + this.responseBody + "\n");
        // File write lines appear only when a cache write was tried.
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
