/*
 * Keeps the app-wide list of ad campaigns, cached as JSON in shared preferences and restored in
 * the constructor. The messaging service adds new campaigns to adsList and calls startDownload,
 * which queues each campaign's zip with the system DownloadManager and registers a receiver for
 * download completion. isExpired compares a campaign's expiry with device time corrected by a
 * cached network time offset. removeExpiredAds and removeAdsItem delete a campaign's files and
 * rewrite the cached list, and showAdsNotification posts a notification that opens MainActivity
 * with the campaign id.
 */
package com.fennolor.apps.superxfiplayer.firebase;

import app.ui.callbacks.DispatchRunnable;

import app.receiver.MultiplexedReceiver;

import app.ntp.NetworkNTPTimeManager;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.notification.NotificationMgr;
import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import app.sdk.StringUtils;

import app.util2.MiscUtils;

public final class AdsManager
{
    /**
     * Newest campaigns come first, since the message service inserts at index 0; every removal
     * rewrites the cached JSON copy.
     */
    public final ArrayList<AdsItem> adsList;
    public final ArrayList<Long> downloadIds;
    public static SimpleDateFormat dateFormat;
    public final DownloadManager downloadManager;
    public static AdsManager instance;
    public final Common common;
    /**
     * Stays null when getExternalFilesDir returns null, that is, when external storage is not
     * available.
     */
    public File adsDirectory;

    public final MultiplexedReceiver downloadReceiver = new MultiplexedReceiver(6,this);

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public AdsManager() {
        common = (Common) Common.appContext;
        downloadManager = (DownloadManager) common
                .getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        adsList = new ArrayList<>();
        downloadIds = new ArrayList<>();

        File downloadDir =
                common.getApplicationContext().getExternalFilesDir(null);
        if (downloadDir != null) {
            adsDirectory = new File(downloadDir.getPath(), "ads");

            if (!adsDirectory.exists()) {
                adsDirectory.mkdir();
            }
        }

        // An empty or unparsable cache leaves adsList empty; parse errors are logged, not
        // rethrown.
        String advertisementJsonList = common.preferences.getString(
                "PenguinPreference_Firebase_AdvertisementJsonList","");
        try {
            // The TypeToken subclass carries the generic List<AdsItem> type, which Gson needs in
            // order to build AdsItem elements.
            List<AdsItem> list = (List<AdsItem>) common.gson.fromJson(advertisementJsonList, new FirebaseAdsManager$1().getType());
            if (list != null && !list.isEmpty()) {
                adsList.addAll(list);
            }
        } catch (JsonIOException ex) {
            Logger.error("FirebaseAdsManager", "failed to load cached ads!");
            ex.printStackTrace();
        } catch (JsonSyntaxException ex) {
            Logger.error("FirebaseAdsManager", "failed to parse cached ads!");
            ex.printStackTrace();
        }
    }

    public static boolean isExpired(AdsItem adsItem) {

        // On first use, the network time manager is created and its request runs on a new
        // single-thread executor. Because execute returns at once, this call uses whatever offset
        // is already cached, or 0 if none is stored.
        if (NetworkNTPTimeManager.instance == null) {
            NetworkNTPTimeManager timeManager = new NetworkNTPTimeManager(21);
            Executor executor = Executors.newSingleThreadExecutor();
            Logger.debug("NetworkNTPTimeManager", "NetworkNTPTimeManager init");
            Logger.debug("NetworkNTPTimeManager", "NTPTimeNetworkTask> request>");
            executor.execute(new DispatchRunnable(14, timeManager));
            NetworkNTPTimeManager.instance = timeManager;
        }

        // Device time is formatted to a UTC string and parsed back, so it goes through the same
        // parser as the expiry string.
        long deviceTime = new Date().getTime();
        // Device time corrected by the cached difference to network time
        long currentTimeInUTC =
                NetworkNTPTimeManager.parseUtcDateTime(getDateFormat().format(new Date(deviceTime)))
                        + ((Common) Common.appContext).preferences.getLong("PenguinPreference_CachedNetworkTimeDifference", 0L);

        long adsExpiryInUTC =
                NetworkNTPTimeManager.parseUtcDateTime(adsItem.expiryDateTime);

        Logger.debug("FirebaseAdsManager",
                "currentTimeInUTC>" + currentTimeInUTC +"  adsExpiryInUTC>" + adsExpiryInUTC);

        // Equal times count as expired: with device time 1,000,000 ms, a cached offset of 5,000
        // and an expiry that parses to 1,005,000, the ad is expired.
        if (currentTimeInUTC >= adsExpiryInUTC) {
            Logger.debug("FirebaseAdsManager", "ads is expired!!");
            return true;
        }

        Logger.debug("FirebaseAdsManager", "ads is valid!!");
        return false;
    }
    public static SimpleDateFormat getDateFormat() {

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            dateFormat.setTimeZone(
                    TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }

    /**
     * Expired items are collected first and removed in a second loop, because removing from
     * adsList inside its for-each would throw ConcurrentModificationException. The live list is
     * returned, not a copy.
     */
    public final ArrayList<AdsItem> removeExpiredAds() {
        ArrayList<AdsItem> expiredAdsList = new ArrayList<>();
        for (AdsItem ads :adsList) {
            if (isExpired(ads)) {
                expiredAdsList.add(ads);
            }
        }

        for (AdsItem ads : expiredAdsList) {
            removeAdsItem(ads);
        }

        return adsList;
    }

    public final void removeAdsItem(AdsItem ads) {
        // AdsItem defines no equals, so contains and remove match only the same instance held in
        // the list.
        if (adsList.contains(ads)) {
            try {
                File adsDirectory = new File(ads.directoryPath);
                if (adsDirectory.isDirectory()) {
                    File[] files = adsDirectory.listFiles();
                    if (files != null) {
                        // The folder's children are deleted first, because File.delete fails on a
                        // non-empty directory.
                        for (File child : files) {
                            MiscUtils.deleteRecursively(child);
                        }
                    }
                }
                // A failed delete is only logged; the item is still dropped from the list and the
                // cache is rewritten.
                if (!adsDirectory.delete()) {
                    Logger.error("FirebaseAdsManager", "Failed deleting file: " + adsDirectory.getPath());
                }
                Logger.debug("FirebaseAdsManager",
                        "removeAdsItem> ads campaignId: " + ads.campaignId + " is removed!");
                adsList.remove(ads);
                common.getSharedPreferences("PenguinPreferencesFile", 0)
                        .edit()
                        .putString("PenguinPreference_Firebase_AdvertisementJsonList", common.gson.toJson(adsList))
                        .apply();
            } catch (Exception ex) {
                // Any exception is printed and swallowed; if it occurs before remove, the item
                // stays in adsList.
                ex.printStackTrace();
            }

        } else {
            Logger.error("FirebaseAdsManager", "removeAdsItem> ads does not exist in our list!");
        }
    }

    public final void startDownload(AdsItem ads) {
        Context ctx = common;
        Logger.debug("FirebaseAdsManager", "startDownload>");
        String url = ads.displayUrl;
        if (url != null) {
            // The destination is relative to the app's external files folder and built from the
            // ads folder, the campaign id and a .zip suffix, so the zip lands inside adsDirectory
            // next to the campaign's folder.
            String target =
                    StringUtils.appendField(
                            new StringBuilder("ads" + File.separator), ads.campaignId, ".zip");
            Uri uri = Uri.parse(url);
            try {
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDestinationInExternalFilesDir(ctx.getApplicationContext(), null, target);
                // The completion receiver is registered only while no download id is recorded, so
                // further downloads do not register it again.
                if (downloadIds.isEmpty()) {
                    Logger.debug("FirebaseAdsManager", "startDownload> mDownloadStatusReceiver registered!");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    // API 34 and above need an explicit export flag when a receiver is registered
                    // at runtime.
                    if (Build.VERSION.SDK_INT > 33) {
                        ctx.getApplicationContext().registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        ctx.getApplicationContext().registerReceiver(downloadReceiver, filter);
                    }
                }
                long downloadId = downloadManager.enqueue(request);
                downloadIds.add(downloadId);
                Logger.debug("FirebaseAdsManager", "startDownload> queue a download with id: " + downloadId);

            } catch (IllegalArgumentException ex) {
                // DownloadManager.Request rejects URIs that are not http or https; such campaigns
                // are logged and not queued.
                Logger.error("FirebaseAdsManager",
                        "startDownload> IllegalArgumentException downloading " + url + "! Cancel download.");
            }
        }
    }

    public final void showAdsNotification(AdsItem ads) {

        Context context = (Common) Common.appContext;


        String campaignId = ads.campaignId;
        Intent resultIntent = new Intent(this.common, MainActivity.class);
        Bundle bundleData = new Bundle();
        bundleData.putString("EXTRA_FirebaseManager.AdsItemCampaignId", campaignId);
        resultIntent.putExtras(bundleData);
        // The campaign id is used as the action so that the PendingIntents of different campaigns
        // are not treated as equal, since extras are ignored when PendingIntents are matched.
        resultIntent.setAction(campaignId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.common, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationMgr.getInstance().createNotificationChannel(
                "Firebase_Messaging",
                context.getString(R.string.firebase_messaging),
                NotificationManager.IMPORTANCE_HIGH,
                defaultSoundUri);

        NotificationMgr.getInstance().postNotification(ads.title, ads.body, "Firebase_Messaging", resultPendingIntent);
    }
}
