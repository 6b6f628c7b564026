package app.barcode;

import app.http.RawResponse;
import app.net.ApiCall;
import app.net.CallHost;
import app.net.CallResult;

import android.os.Handler;

import com.fennolor.sxfireadyhostsdk.B0;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.b0_2;
import com.fennolor.sxfireadyhostsdk.l0_2;

import java.util.Random;

/**
 * Failures and 502/503/504 responses share one retry counter. It is never reset, so a call gets at
 * most three retries in total.
 */
public abstract class RetryingCallback implements CallHost {
    public int retryCount;

    public RetryingCallback() {
        this.retryCount = 0;
    }

    public abstract void handleCancelled(ApiCall apiCall);

    public abstract void onGiveUp(ApiCall apiCall);

    public abstract void onResponseError(ApiCall apiCall, CallResult callResult, SXFIServerErrorInfo sXFIServerErrorInfo);

    public abstract int getCode();

    public abstract int getKind();

    public abstract int getMode();

    public abstract int getFlags();

    public abstract int getLimit();

    public RetryingCallback(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void onFailure(ApiCall apiCall, Throwable th) {
        B0.o("RetCallbackWithRetry", "Error (100).");
        // A cancelled call is never retried.
        if (apiCall.isCanceled()) {
            handleCancelled(apiCall);
            return;
        }
        // new Handler() binds to the current thread's Looper, so these callbacks must run on a
        // looper thread.
        int attempts = this.retryCount;
        if (attempts < 3) {
            this.retryCount = attempts + 1;
            char[] sdkChars = b0_2.a;
            // Retry after a random delay of 100 to 1000 ms
            new Handler().postDelayed(new l0_2(this, apiCall, 1), new Random().nextInt(901) + 100);
        } else {
            onGiveUp(apiCall);
        }
    }

    @Override
    public void onResponse(ApiCall apiCall, CallResult callResult) {
        SXFIServerErrorInfo sXFIServerErrorInfo;
        RawResponse rawResponse = callResult.rawResponse;
        int status = rawResponse.code;
        // Once the retries are used up, a gateway error falls through to onResponseError with null
        // error info.
        if (status == 502 || status == 503 || status == 504) {
            int attempts = this.retryCount;
            if (attempts < 3) {
                this.retryCount = attempts + 1;
                char[] sdkChars = b0_2.a;
                new Handler().postDelayed(new l0_2(this, apiCall, 0), new Random().nextInt(901) + 100);
                return;
            }
        }
        if (status == 429) {
            // A missing header becomes 0. A non-numeric one makes parseInt throw
            // NumberFormatException.
            String rateLimit = rawResponse.headers.get("x-ratelimit-limit");
            String retryAfter = callResult.rawResponse.headers.get("retry-after");
            int parseInt = rateLimit != null ? Integer.parseInt(rateLimit) : 0;
            sXFIServerErrorInfo = new SXFIServerErrorInfo(parseInt, retryAfter != null ? Integer.parseInt(retryAfter) : 0);
        } else {
            sXFIServerErrorInfo = null;
        }
        onResponseError(apiCall, callResult, sXFIServerErrorInfo);
    }
}
