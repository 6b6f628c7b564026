/*
 * Immutable pair of a rate-limit value and a retry-after value, both stored as plain strings with
 * no parsing; toString joins them into one line for logging.
 */
package com.fennolor.xfial;

import androidx.annotation.Keep;

@Keep
public class CloudRateLimitErrorDetail {
    public final String mRateLimit;
    public final String mRetryAfterInSec;

    public CloudRateLimitErrorDetail(String rateLimit, String retryAfterInSec) {
        mRateLimit = rateLimit;
        mRetryAfterInSec = retryAfterInSec;
    }

    public String getRateLimitString() {
        return mRateLimit;
    }

    public String getRetryAfterInSecString() {
        return mRetryAfterInSec;
    }

    @Override
    public String toString() {
        // Null fields print as the text null.
        return "Rate Limit: " + mRateLimit + " Retry-After: " + mRetryAfterInSec;
    }
}
