/*
 * Retrofit callback that re-dispatches a call after a random delay and reports every other outcome
 * to subclass hooks. The mutable retryCount is shared by onFailure and onResponse. Each retry
 * increments it, and once it reaches 3, failures go to onGiveUp and gateway errors fall through to
 * onResponseError. Cancelled calls go straight to handleCancelled. A 429 response gets an
 * SXFIServerErrorInfo built from its rate-limit and retry-after headers; every other response that
 * is not retried is reported with null info.
 */
package app.barcode;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sxfireadyhostsdk.DispatchRunnable;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetryingCallback implements Callback {
    public int retryCount;

    public RetryingCallback() {
        this.retryCount = 0;
    }

    public abstract void handleCancelled(Call apiCall);

    public abstract void onGiveUp(Call apiCall);

    public abstract void onResponseError(Call apiCall, Response callResult, SXFIServerErrorInfo sXFIServerErrorInfo);

    public RetryingCallback(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void onFailure(Call apiCall, Throwable th) {
        SdkUtils.logError("RetCallbackWithRetry", "Error (100).");
        if (apiCall.isCanceled()) {
            handleCancelled(apiCall);
            return;
        }
        // The retry is posted on the main looper, where Retrofit delivers callbacks on Android.
        int attempts = this.retryCount;
        // Starting from 0, counts 0, 1 and 2 each allow a retry, so at most three retries happen.
        // A callback built with retryCount 2 retries only once.
        if (attempts < 3) {
            this.retryCount = attempts + 1;
            char[] sdkChars = SdkUtils.pathTokenA;
            // Retry after a random delay of 100 to 1000 ms
            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, apiCall, 1), new Random().nextInt(901) + 100);
        } else {
            onGiveUp(apiCall);
        }
    }

    @Override
    public void onResponse(Call apiCall, Response callResult) {
        SXFIServerErrorInfo sXFIServerErrorInfo;
        okhttp3.Response rawResponse = callResult.raw();
        int status = rawResponse.code();
        // Only 502, 503 and 504 are retried. Once the limit is reached they drop through to
        // onResponseError with null info, like any other status except 429.
        if (status == 502 || status == 503 || status == 504) {
            int attempts = this.retryCount;
            if (attempts < 3) {
                this.retryCount = attempts + 1;
                char[] sdkChars = SdkUtils.pathTokenA;
                // This uses the same delay range as onFailure, but passes 0 instead of 1 to
                // DispatchRunnable.
                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, apiCall, 0), new Random().nextInt(901) + 100);
                return;
            }
        }
        if (status == 429) {
            // A missing header becomes 0. A non-numeric rate limit makes parseInt throw
            // NumberFormatException; a retry-after given as an HTTP date becomes seconds from now.
            String rateLimit = rawResponse.header("x-ratelimit-limit");
            String retryAfter = callResult.raw().header("retry-after");
            int parseInt = rateLimit != null ? Integer.parseInt(rateLimit) : 0;
            sXFIServerErrorInfo = new SXFIServerErrorInfo(parseInt, retryAfter != null ? parseRetryAfter(rawResponse, retryAfter) : 0);
        } else {
            sXFIServerErrorInfo = null;
        }
        onResponseError(apiCall, callResult, sXFIServerErrorInfo);
    }

    /**
     * First tries the header as whole seconds. If that fails, OkHttp parses it as an HTTP date,
     * and an unparsable date yields 0.
     */
    private static int parseRetryAfter(okhttp3.Response rawResponse, String retryAfter) {
        try {
            return Integer.parseInt(retryAfter);
        } catch (NumberFormatException e) {
            java.util.Date date = rawResponse.headers().getDate("retry-after");
            if (date == null) {
                return 0;
            }
            // Integer division truncates, so a date 30.9 s ahead gives 30. A date in the past
            // clamps to 0, and one too far ahead clamps to Integer.MAX_VALUE.
            long seconds = (date.getTime() - System.currentTimeMillis()) / 1000;
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0, seconds));
        }
    }
}
