/*
 * Overrides the three outcome hooks of RetryingCallback for cloud requests and routes each outcome
 * to listeners chosen by kind. Kind 0 serves a URL gateway lookup and reports only to a
 * HeadProfileDownloadCallback. Kind 1 reports a region-tagged result to every CloudApiManager
 * client and then to a ThirdPartyLoginTask. Other kinds report a plain outcome to the
 * CloudApiManager clients only. Listeners get -2 for a cancelled call, -1 for a give-up that is
 * not retried, and otherwise the HTTP status code, and callTrace is updated before they are
 * called.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.Set;

public final class CloudApiCallback
        extends RetryingCallback
{
    /**
     * Per-request trace. Every non-retrying path writes a response marker or the recorded response
     * into it before listeners see it.
     */
    public final ApiRequestInfo callTrace;

    /**
     * URLGatewayManager for kind 0, CloudApiManager for the others; the notify methods and the
     * retries cast it that way.
     */
    public final Object owner;

    /**
     * Request key. It is passed back to listeners for kind 1, and it is reused to reissue the
     * request when kind 0 or the default kinds retry.
     */
    public final String key;

    /**
     * Its type depends on kind: HeadProfileDownloadCallback for 0, ThirdPartyLoginTask for 1, and
     * for other kinds a String that is passed as the passcode when the request is retried.
     */
    public final Object listener;
    /**
     * Selects the branch taken in each override, so it must agree with the runtime types of owner
     * and listener.
     */
    public final int kind;



    public CloudApiCallback(Object callOwner,
            ApiRequestInfo callTrace, String key,
                     Object listener, int kind) {

            super();

        this.kind = kind;
        this.owner = callOwner;
        this.callTrace = callTrace;
        this.key = key;
        this.listener = listener;
    }



    @Override
    public final void handleCancelled(retrofit2.Call call)
    {
        switch(this.kind)      
        {
            // Kind 0 reports only to its own listener, and unlike the other kinds it does not call
            // consumeResponse first.
            case 0:
            {
            // the request of the cancelled call is resolved but not used
            call.request().url().getClass();
            callTrace.responseBody = "onCancelled";
            
            HeadProfileDownloadCallback listener = (HeadProfileDownloadCallback) this.listener;
            
            // A null listener is allowed, and the cancellation is then reported to no one.
            if (null != listener)
            {
                listener.onQueryComplete(-2, false, null, callTrace);
            }
            
            return;
            }

            case 1:
            {
                SdkUtils.consumeResponse(call);
                
                callTrace.responseBody = "onCancelled";

                String url = call.request().url().toString();
                // The region is derived from the request URL so listeners learn which region the
                // cancelled call belonged to.
                RegionType type = SdkUtils.regionForUrl(url);
                notifyListenersWithRegion(-2, false, this.key, false, this.callTrace, null, (ThirdPartyLoginTask) this.listener, type);
                
                return;
            }

                // Other kinds notify only the CloudApiManager clients; no extra listener is
                // called.
                default:                
                SdkUtils.consumeResponse(call);
                
                callTrace.responseBody = "onCancelled";
                
                notifyListenersCompleted(-2, false, callTrace, null);

        }
        
    }
    /* end handleCancelled() */
    
    public void notifyListenersWithRegion(int code, boolean ok,
                                   String key, boolean connected,
                                   ApiRequestInfo callTrace,
                                   SXFIServerErrorInfo error,
                                   CloudResultListener citizensListener,
                                   RegionType regionType)
    {
        // Holds the client set's lock for the whole loop, so code that locks the same set cannot
        // change it during the iteration. The task listener is called afterwards, outside the
        // lock, with the same arguments.
        synchronized (((CloudApiManager)owner).userClients)
        {
            // process client list here
            for (CloudResultListener client : (Set<CloudResultListener>) ((CloudApiManager)owner).userClients)
            {
                client.onFlaggedRegionResult(code, ok, key, connected,
                        callTrace, error, regionType);
            }
            /* end for (CloudResultListener client : owner.userClients) */
        }
        /* end synchronized (((CloudApiManager)owner).userClients) */
        
        citizensListener.onFlaggedRegionResult(code, ok, key, connected,
                                                         callTrace, error, regionType);        
    }
    
    
    /**
     * The owner is cast to CloudApiManager here, so this is only reached from the default
     * branches, never for kind 0.
     */
    public void notifyListenersCompleted(int code, boolean ok,
                                  ApiRequestInfo callTrace,
                                  SXFIServerErrorInfo error)
    {
        synchronized (((CloudApiManager)owner).userClients)
        {
            // process client list here
            for (CloudResultListener client : (Set<CloudResultListener>) ((CloudApiManager)owner).userClients)
            {
                client.onOutcomeResult(code, ok, callTrace, error);
            }
            /* end for (CloudResultListener client : owner.userClients) */
        }
        /* end synchronized (((CloudApiManager)owner).userClients) */
        
    }    


    @Override
    public final void onResponseError(retrofit2.Call call,
                                   retrofit2.Response result,
                                   SXFIServerErrorInfo error)
    {
        switch(this.kind)      
        {
           case 0:
        {
            
            // Becomes true only when a non-2xx response has an error body that hasErrorInResponse
            // flags.
            boolean promo = false;
            okhttp3.Response resp = result.raw();

            String result200 = null;
            if (resp.isSuccessful())
            {
              com.google.gson.JsonObject respJson = (com.google.gson.JsonObject) result.body();
              if (respJson != null)
              {
                try
                {
                  // Walks results.urls.resource. A missing level leaves result200 null; for
                  // example, a body with results but no urls gives the listener a null URL.
                  com.google.gson.JsonObject results = respJson.getAsJsonObject("results");
                  com.google.gson.JsonObject urls = (results == null) ? null : results.getAsJsonObject("urls");
                  if (urls != null)
                  {
                    result200 = SdkUtils.getStringFromJson("resource", urls);
                  }
                }
                catch (com.google.gson.JsonParseException e)
                {
                  // A malformed member is logged and treated as no resource rather than ending the
                  // callback.
                  SdkUtils.logError("CloudAPIURLGatewayMgr", "Exception caught (102).");
                  e.printStackTrace();
                  result200 = null;
                }
              }
            }
            else
            {
              okhttp3.ResponseBody respBody = result.errorBody();
              if (respBody != null)
              {
                try
                {
                  // string() reads the whole error body, so the body can be inspected only once.
                  promo = SdkUtils.hasErrorInResponse(respBody.string());
                }
                catch (IOException e)
                  {e.printStackTrace();}
              }
            }
            // Recorded before the listener runs, so the trace the listener receives already holds
            // this response.
            this.callTrace.recordResponse(result, error, null);

            HeadProfileDownloadCallback downloadCallback = (HeadProfileDownloadCallback) this.listener;
            
            if (null != downloadCallback)
              downloadCallback.onQueryComplete(resp.code(), promo, result200, this.callTrace);


        }
            return;

        case 1:
        {

                boolean connected = false;
                okhttp3.Response resp = result.raw();
                com.google.gson.JsonObject entity = (com.google.gson.JsonObject) result.body();
                boolean promo = false;

                if(resp.isSuccessful())
                {
                    if(null != entity)
                    {
                        // connected is true only when parseIsExistResult says so for a 2xx body
                        // with content; any failure status keeps it false.
                        connected = CloudApiManager.parseIsExistResult((CloudApiManager) this.owner, entity);
                    }

                }
                else
                {
                    // check the error body for server errors
                    okhttp3.ResponseBody bodyError = result.errorBody();
                    if(null != bodyError)
                    {
                        try
                        {
                             promo = SdkUtils.hasErrorInResponse(bodyError.string());
                        }
                        catch (IOException e)
                        {
                             e.printStackTrace();
                        }
                    }

                }

                this.callTrace.recordResponse(result, error, null);

                RegionType regionType = SdkUtils.regionForUrl(call.request().url().toString());

                notifyListenersWithRegion(resp.code(), promo, this.key, connected, this.callTrace, error, (ThirdPartyLoginTask) this.listener, regionType);

        }
                return;
            
             default:
             {
                    boolean promo = false;
                    okhttp3.Response resp = result.raw();

                    // Default kinds parse nothing from a success body; only an error body is
                    // checked.
                    if (!resp.isSuccessful())
                    {

                    okhttp3.ResponseBody respBody = result.errorBody();
                    
                      if (null != respBody)
                      {
                        try
                        {
                          String respData = respBody.string();
                          
                          if (SdkUtils.hasErrorInResponse(respData))
                          {
                            promo = true;
                          }
                          
                        }
                        catch (IOException e)
                        {
                          e.printStackTrace();
                        }
                      
                      }
                      
                    }

                    this.callTrace.recordResponse(result, error, null);
                    
                    notifyListenersCompleted(resp.code(), promo, this.callTrace, error);
             }

        }
        
    }
    /* end onResponseError() */


    @Override
    public final void onGiveUp(retrofit2.Call call)
    {
        switch(this.kind)      
        {
           case 0:
        {

            SdkUtils.logError("CloudAPIURLGatewayMgr",
                    "Error (100).");

            String authEndpoint = call.request().url().toString();

            // The call is reissued when handleGatewayFailure returns 1, or returns 5 while
            // isLastFailedGatewayUsed holds for this endpoint. Any other result is reported as -1.
            int ret = SdkUtils.handleGatewayFailure(authEndpoint);

            HeadProfileDownloadCallback listener = (HeadProfileDownloadCallback) this.listener;

            if ((ret == 1) || ((ret == 5) && SdkUtils.isLastFailedGatewayUsed(authEndpoint)))
            {
                SdkUtils.logCloudDebug("CloudAPIURLGatewayMgr",
                        "onFailureToHandle> retrying api");

                URLGatewayManager gwMgr = (URLGatewayManager)this.owner;

                // Starts a fresh request with the same key and listener instead of notifying, so
                // this callback reports nothing for the failed call.
                gwMgr.fetchUrlResource(this.key, listener);

            } else
            {
                callTrace.responseBody = "onFailure";

                if (null != listener)
                {
                    listener.onQueryComplete(-1, false, null, this.callTrace);
                }

            }

            return;

        }

        // Kind 1 never retries; a give-up is reported at once as -1 with connected false and no
        // error info.
        case 1:
        {
                SdkUtils.logError("CloudAPIUserMgr",
                        "onFailure> fail on call to "
                                + call.request().url());

                String url = call.request().url().toString();

                callTrace.responseBody = "onFailure";

                RegionType regionType = SdkUtils.regionForUrl(url);
                notifyListenersWithRegion(-1, false, this.key, false, this.callTrace, null, (ThirdPartyLoginTask) this.listener, regionType);

        }
                return;

          default:
          {

          SdkUtils.logError("CloudAPIUserMgr",
                "Error (104).");


          String authEndpoint = call.request().url().toString();

          int ret = SdkUtils.handleGatewayFailure(authEndpoint);

          if ((ret == 1) || ((ret == 5) && SdkUtils.isLastFailedGatewayUsed(authEndpoint)))
          {

            // retry
          
            SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
          
            // For these kinds listener holds the passcode String, so the retry repeats
            // verifyEmailUsingPasscode with the same key and code.
            String code = (String)this.listener;
            
            CloudApiManager cloudApi = (CloudApiManager)this.owner;
          
            cloudApi.verifyEmailUsingPasscode(this.key, code);

          }
          else {

              // return failed to the listeners
              callTrace.responseBody = "onFailure";

              notifyListenersCompleted(-1, false, this.callTrace, null);

                 }
          }
             }
         
         }
    /* end onGiveUp() */


}
