package com.fennolor.sxfireadyhostsdk;

/**
 * Wraps another listener so the shared-data response is parsed into product mappings before the
 * caller hears the result.
 */
public final class SharedDataSuppDevicesListener implements RequestResultListener
{
    public final SXFIDeviceManager productMgr;

    public final ResultListener listener;

    public SharedDataSuppDevicesListener(
            SXFIDeviceManager productMgr,
            ResultListener listener)
    {
        this.productMgr = productMgr;
        this.listener = listener;
    }

    /**
     * Callback for cloud api.
     * <p>
     * Passes a successful response to the product manager's parser and then
     * forwards the result to the wrapped listener.
     *
     * @param res            http response code
     * @param apiCall        trace of the call
     * @param errorInfo      server error information
     * @param serverResponse Response body.
     * @param hasErrorInBody whether the response body reports an error
     */
    @Override
    public final void onResult(
            int res, // http response code
            ApiRequestInfo apiCall,
            SXFIServerErrorInfo errorInfo,
            String serverResponse,
            boolean hasErrorInBody)
    {

        SdkUtils.logDiagnostic(
                "CloudAPIProductMgr",
                SdkUtils.appendNumber(res,
                        "querySharedDataSuppDevicesIfNecessary.onQuerySharedDataSuppDevices> httpResCode: "));

        SXFIDeviceManager productMgr = this.productMgr;
        // Mappings are initialised on every result, even a failed one. Only a 200 body is handed
        // to the parser, and the wrapped listener is always called.
        productMgr.initProductMappings();

        if (res == 200)
        {
            productMgr.productMappingParser.useCloudSharedData(serverResponse);
        }

        // forwards the result to the wrapped listener
        listener.onResult(res, apiCall, errorInfo, serverResponse, hasErrorInBody);
    }
}
