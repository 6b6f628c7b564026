package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/**
 * Listener to receive API results from the cloud APIs.
 */
public abstract class CloudResultListener {
    /**
     * Method to get return strings from the Cloud APIs.
     *
     * @param statusCode status codes from the response.
     * @param listener contains details about the API call.
     * @param errorInfo contains error details if there is an error.
     * @param stringResult response string from the Cloud API.
     * @param hasErrorMsg has error message from Http response.
     */
    public void onStringResult(int statusCode, ApiRequestInfo listener,
                SXFIServerErrorInfo errorInfo, String stringResult, boolean hasErrorMsg) {}

    /**
     * Method to get integer values in response from the Cloud APIs.
     *
     * @param statusCode status codes from the response.
     * @param hasErrorMsg has error message from Http response.
     * @param intResult integer values in response from the Cloud APIs.
     * @param listener contains details about the API call.
     * @param errorInfo contains error details if there is an error.
     */
    public void onIntResult(int statusCode, boolean hasErrorMsg,
                            int intResult, ApiRequestInfo listener, SXFIServerErrorInfo errorInfo) {}

    /**
     * Every method here defaults to doing nothing. A subclass overrides only the results it
     * expects, and the rest are dropped silently.
     */
    public void onRegionResult(int statusCode, boolean hasErrorMsg, int minBuild,
                     String minBuildBM, ApiRequestInfo listener, SXFIServerErrorInfo errorInfo, RegionType regionType) {}

    /**
     * Receives a status, the error flag and a ProfileRecord; there is no errorInfo parameter.
     */
    public void onObjectResult(int statusCode, boolean hasErrorMsg,
                            ProfileRecord profileRecord, ApiRequestInfo listener) {}

    /**
     * Carries only the status, the error flag and call details, with no payload.
     */
    public void onSimpleResult(int statusCode, boolean hasErrorMsg,
                           ApiRequestInfo listener, SXFIServerErrorInfo errorInfo) {}

    /**
     * Receives the UserStateMgr itself, so the listener reads its state when called.
     */
    public void onProductResult(int statusCode, boolean hasErrorMsg,
                               UserStateMgr userStateMgr, ApiRequestInfo listener,
                               SXFIServerErrorInfo errorInfo) {}

    /**
     * Combines the string values and build number from one response in a single call.
     */
    public void onNamedResult(int statusCode, boolean hasErrorMsg,
                              String runRate, int buildVer,
                              String fwName, ApiRequestInfo listener,
                              SXFIServerErrorInfo errorInfo) {}

    public void onRegionNameResult(int statusCode, boolean hasErrorMsg,
                                String region, ApiRequestInfo listener,
                                SXFIServerErrorInfo errorInfo, RegionType regionType) {}

    /**
     * hasCrossRegionKey is passed alongside the region name.
     */
    public void onFlaggedRegionResult(int statusCode, boolean hasErrorMsg, String region,
                   boolean hasCrossRegionKey, ApiRequestInfo listener, SXFIServerErrorInfo errorInfo, RegionType regionType) {}

    /**
     * devList is a raw ArrayList, so its element type is not checked at compile time.
     */
    public void onListResult(int statusCode, boolean hasErrorMsg,
                               ArrayList devList, ApiRequestInfo listener) {}

    /**
     * Method to get data result from the Cloud APIs.
     *
     * @param statusCode status codes from the response.
     * @param listener contains details about the API call.
     * @param errorInfo contains error details if there is an error.
     * @param stringResult response string from the Cloud API.
     * @param hasErrorMsg has error message from Http response.
     */
    public void onDataResult(int statusCode, ApiRequestInfo listener,
                             SXFIServerErrorInfo errorInfo, String stringResult, boolean hasErrorMsg) {}

    /**
     * Method to get data result from the Cloud APIs.
     *
     * @param statusCode status codes from the response.
     * @param hasErrorMsg has error message from Http response.
     * @param listener contains details about the API call.
     * @param errorInfo contains error details if there is an error.
     */
    public void onStatusResult(int statusCode, boolean hasErrorMsg,
              ApiRequestInfo listener, SXFIServerErrorInfo errorInfo) {}

    /**
     * Method to get data result from the Cloud APIs.
     *
     * @param statusCode status codes from the response.
     * @param hasErrorMsg has error message from Http response.
     * @param listener contains details about the API call.
     * @param errorInfo contains error details if there is an error.
     */
    public void onOutcomeResult(int statusCode, boolean hasErrorMsg,
               ApiRequestInfo listener, SXFIServerErrorInfo errorInfo) {}
}
