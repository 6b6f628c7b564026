/*
 * Immutable holder for a rate limit and a retry delay in seconds, with a readable toString.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

@Keep
public class SXFIServerErrorInfo
{
    private final int mRetryAfterInSec;
    private final int mRateLimit;

    /**
     * Rate limit comes first and retry seconds second; both are ints, so swapping them still
     * compiles.
     */
    public SXFIServerErrorInfo(int rateLimit, int retryAfterInSec)
    {
        mRateLimit = rateLimit;
        mRetryAfterInSec = retryAfterInSec;
    }

    public int getRateLimit()
    {
        return mRateLimit;
    }

    public int getRetryAfterInSec()
    {
        return mRetryAfterInSec;
    }

    @Override
    public String toString()
    {
        return "Rate Limit: " + mRateLimit + " Retry-After: " + mRetryAfterInSec;
    }
}
