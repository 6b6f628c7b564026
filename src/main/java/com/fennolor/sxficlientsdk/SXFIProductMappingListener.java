package com.fennolor.sxficlientsdk;

import androidx.annotation.Keep;

/**
 * An interface for listener to receive product mapping information when it is available.
 *
 */
@Keep
public interface SXFIProductMappingListener {
    /**
     * Occur when the SXFIProductMapping is available.
     *
     * @param productMapping  SXFI product mapping info.
     * @param errCode         If errCode is 0, means the product mapping info is available
     * @param serverErrorInfo More information about an error, if any.
     */
    void onSXFIProductMapping(
            SXFIProductMapping productMapping, int errCode, SXFIServerErrorInfo serverErrorInfo);
}
