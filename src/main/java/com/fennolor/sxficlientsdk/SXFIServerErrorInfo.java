package com.fennolor.sxficlientsdk;

import androidx.annotation.Keep;

/**
 * The class is use to store the server error information.
 */
@Keep
public class SXFIServerErrorInfo {

    //fields
    /**
     * Rate limit information
     */
    public final String mRateLimit;

    /**
     * Retry after specified amount of second
     */
    public final String mRetryAfterInSec;

    //constructor
    public SXFIServerErrorInfo(String rateLimit, String retryAfterInSec) {
        // Both values are kept as the raw strings, unparsed and possibly null.
        mRateLimit = rateLimit;
        mRetryAfterInSec = retryAfterInSec;
    }

    //methods
    public String getRateLimitString() {
        return mRateLimit;
    }

    public String getRetryAfterInSecString() {
        return mRetryAfterInSec;
    }

    @Override
    public String toString() {

        // A null field prints as "null" here.
        return "Rate Limit: " +
                mRateLimit +
                " Retry-After: " +
                mRetryAfterInSec;
    }
}
