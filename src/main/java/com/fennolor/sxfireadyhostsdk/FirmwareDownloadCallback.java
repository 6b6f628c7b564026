/*
 * Finishes firmware requests for SXFIFirmwareMgr in two modes chosen by kind. Kind 0 parses a
 * firmware listing into three lists, and any other kind streams a firmware file to fwPath. Listing
 * results are cached in three maps on the manager keyed by fwPath, keeping the first result per
 * path. Every outcome is passed to the manager's UpdateTask clients while holding the lock of
 * their set. Clients receive -2 for a cancelled call, -1 for a give-up, -3 for a failed file
 * write, and otherwise the HTTP status.
 */
package com.fennolor.sxfireadyhostsdk;

import android.os.SystemClock;

import app.barcode.RetryingCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class FirmwareDownloadCallback
        extends RetryingCallback
{
    /**
     * Manager whose clients set receives notifications, and whose callback, productKey and secret
     * fields hold the listing maps keyed by fwPath.
     */
    public final SXFIFirmwareMgr cache;

    /**
     * For kind 0, the cache key of the listing. For downloads, the destination file, which is
     * written through fwPath plus .tmp first.
     */
    public final String fwPath;

    public final ApiRequestInfo callTrace;
    /**
     * 0 selects the listing handlers; any other value selects the file download handlers.
     */
    public final int kind;



    public FirmwareDownloadCallback(SXFIFirmwareMgr cache, String fwPath,
            ApiRequestInfo trace, int kind)
    {
        super();
        this.kind = kind;
        this.cache = cache;
        this.fwPath = fwPath;
        this.callTrace = trace;
    }


    @Override
    public final void handleCancelled(retrofit2.Call call)
    {
        switch(this.kind){      
            case 0:
        SdkUtils.consumeResponse(call);
        this.callTrace.responseBody = "onCancelled";

        // Cancelled listing calls give clients null for all three lists, not empty lists.
        notifyFirmwareLists(-2, false, null, null, null, null);
        
        return;

        default:
        SdkUtils.consumeResponse(call);
        this.callTrace.responseBody = "onCancelled";
        notifyDownloaded(-2, this.fwPath, false);

        }

    }
    /* end handleCancelled() */



    @Override
    public final void onResponseError(retrofit2.Call call,
                                   retrofit2.Response result,
                                   SXFIServerErrorInfo error)
    {
        // Stays false unless a failure status carries an error body that hasErrorInResponse flags.
        boolean promo = false;

        switch(this.kind){      
            case 0:
            {
                okhttp3.Response resp = result.raw();

                // The lists stay null when the status is not 2xx or the body is empty. When a body
                // is present, each becomes a list, possibly empty.
                ArrayList embeddedlist = null;
                ArrayList buyablelist = null;
                ArrayList vendorlist = null;


                if (resp.isSuccessful())
                {

                    com.google.gson.JsonObject entity = (com.google.gson.JsonObject)result.body();
                    if(null != entity)
                    {
                        embeddedlist = new ArrayList<>();
                        // Each array is parsed in its own try, so a parse error in one does not
                        // stop the other two from being parsed.
                        try
                        {
                            com.google.gson.JsonArray firmwares = entity.getAsJsonObject("results").getAsJsonArray("firmwares");
                            if (firmwares != null)
                            {
                                SXFIFirmwareMgr.parseFirmwareList(embeddedlist, firmwares, true);
                            }
                        }
                        catch (com.google.gson.JsonParseException e)
                        {
                            SdkUtils.logError("CloudFirmwareMgr", "Exception caught (102)");
                            e.printStackTrace();
                        }

                        buyablelist = new ArrayList<>();
                        try
                        {
                            com.google.gson.JsonArray requestFirmwares = entity.getAsJsonObject("results").getAsJsonArray("requestFirmwares");
                            if (requestFirmwares != null)
                            {
                                SXFIFirmwareMgr.parseFirmwareList(buyablelist, requestFirmwares, true);
                            }
                        }
                        catch (com.google.gson.JsonParseException e)
                        {
                            SdkUtils.logError("CloudFirmwareMgr", "Exception caught (102)");
                            e.printStackTrace();
                        }

                        vendorlist = new ArrayList<>();
                        try
                        {
                            com.google.gson.JsonArray vendorInfos = entity.getAsJsonObject("results").getAsJsonArray("vendorUpdateInfos");
                            if (vendorInfos != null)
                            {
                                // Vendor update entries are parsed with the last flag false,
                                // unlike the two firmware arrays.
                                SXFIFirmwareMgr.parseFirmwareList(vendorlist, vendorInfos, false);
                            }
                        }
                        catch (com.google.gson.JsonParseException e)
                        {
                            SdkUtils.logError("CloudFirmwareMgr", "Exception caught (102)");
                            e.printStackTrace();
                        }

                        // keep the first result per key
                        HashMap firmwareLists = (HashMap) this.cache.callback;
                        // A later listing for the same fwPath is not stored but is still passed to
                        // clients below, so the cached and notified lists can differ.
                        if (!firmwareLists.containsKey(fwPath))
                        {
                            firmwareLists.put(fwPath, embeddedlist);
                        }

                        HashMap requestFirmwareLists = (HashMap) this.cache.productKey;
                        if (!requestFirmwareLists.containsKey(fwPath))
                        {
                            requestFirmwareLists.put(fwPath, buyablelist);
                        }

                        HashMap vendorUpdateLists = (HashMap) this.cache.secret;
                        if (!vendorUpdateLists.containsKey(fwPath))
                        {
                            vendorUpdateLists.put(fwPath, vendorlist);
                        }
                    }

                }
                else
                {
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

                notifyFirmwareLists(resp.code(), promo, embeddedlist, buyablelist, vendorlist, error);            
           


                return;
            }

            default:
            {
                okhttp3.Response resp = result.raw();
                // Starts as the HTTP status and is replaced by -3 only when writing the file
                // fails.
                int code = resp.code();

                if (resp.isSuccessful())
                {
                    okhttp3.ResponseBody body = (okhttp3.ResponseBody)result.body();

                    if (body != null)
                    {
                            // Timing starts before the copy, so fileWriteDuration covers reading
                            // the body stream and writing the file, in milliseconds of
                            // elapsedRealtime.
                            long fs = SystemClock.elapsedRealtime();
                            InputStream direct = body.byteStream();
                            OutputStream os = null;

                            try
                            {
                                // Writing to a .tmp sibling leaves fwPath untouched until the copy
                                // has finished. The file is renamed to fwPath only after both
                                // streams are closed.
                                final String tmpPath = fwPath + ".tmp";
                                os = new FileOutputStream(tmpPath);
                                // Copies in 4096-byte chunks until read returns -1; for example, a
                                // 10000-byte body takes writes of 4096, 4096 and 1808 bytes.
                                byte[] data = new byte[4096];
                                int count = 0;
                                
                                while ((count = direct.read(data)) != -1)
                                {
                                    os.write(data, 0, count);
                                }


                                os.close();
                                direct.close();
                                
                                File file = new File(tmpPath);

                                File f = new File(fwPath);

                                if (file.exists())
                                {
                                    file.renameTo(f);
                                }

                            } catch (Exception ex)
                            {

                                // Any exception while copying or renaming closes both streams,
                                // deletes the partial .tmp file and reports -3 instead of the HTTP
                                // code. It then returns before the success bookkeeping.
                                SdkUtils.logError("MiscUtils",
                                        "Exception caught (107).");

                                ex.printStackTrace();

                                try { if (os != null) os.close(); } catch (IOException ignored) { }
                                try { direct.close(); } catch (IOException ignored) { }
                                new File(fwPath + ".tmp").delete();


                                this.callTrace.fileWriteSuccess = Boolean.FALSE;
                                code = -3;

                                this.callTrace.recordResponse(result, error, null);

                                notifyDownloaded(code, this.fwPath, promo);

                                return;
                            }

                            long timeToDownload = SystemClock.elapsedRealtime() - fs;
                            // Only reached when the copy finished without an exception. A success
                            // status with an empty body sets neither the timing nor
                            // fileWriteSuccess.
                            this.callTrace.fileWriteSuccess = Boolean.TRUE;
                            this.callTrace.fileWriteDuration = timeToDownload;

                    } /* end if (body != null) */
                } else
                {
                    okhttp3.ResponseBody origEntity = result.errorBody();
                    
                    if (null != origEntity)
                    {
                        try
                        {
                          promo = SdkUtils.hasErrorInResponse(origEntity.string());
                        }
                        catch (IOException e)
                        {
                          e.printStackTrace();
                        }
                      
                      }
                }


                this.callTrace.recordResponse(result, error, null);
                
                notifyDownloaded(code, this.fwPath, promo);
                
                return;
            }
          }
    
    }
    /* end onResponseError() */


    @Override
    public final void onGiveUp(retrofit2.Call call)
    {
        // Give-ups are not retried here; both kinds report -1 with no lists and no error flag.
        switch(this.kind){      
            case 0:
        SdkUtils.logError("CloudFirmwareMgr", "Error (100)");

        this.callTrace.responseBody = "onFailure";

        notifyFirmwareLists(-1, false, null, null, null, null);
        
        return;

       
          default:
        SdkUtils.logError("CloudFirmwareMgr", "Error (101)");

        this.callTrace.responseBody = "onFailure";

        notifyDownloaded(-1, this.fwPath, false);
              
        }
    
    }
    /* end onGiveUp() */


    public void notifyDownloaded(int code, String path, boolean err)
    {
        // Holds the clients lock across the whole loop, so another thread that locks the set to
        // change it waits until every client has been told.
        synchronized ((Set) cache.clients)
        {
            // process client list here
            for (UpdateTask client : (Set<UpdateTask>) cache.clients)
            {
                client.onDownloaded(code, path, err);
            }
            /* end for (UpdateTask client : cache.clients) */
        }
        /* end synchronized (cache.clients) */
    }
    /* end notifyDownloaded() */
    
    public void notifyFirmwareLists(int code,
                             boolean err,
                             ArrayList embList,
                             ArrayList buyList,
                             ArrayList venList,
                             SXFIServerErrorInfo error)
    {
        synchronized ((Set) cache.clients)
        {
            // process client list here
            for (UpdateTask client : (Set<UpdateTask>) cache.clients)
            {
                // Each client gets the same list objects, which are also the cached ones when this
                // result was newly stored in the maps.
                client.onFirmwareLists(code, err, embList, buyList, venList,
                        error);
            }
            /* end for (UpdateTask client : cache.clients) */
        }
        /* end synchronized (cache.clients) */
    }
    /* end notifyFirmwareLists() */
}
