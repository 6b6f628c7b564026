/*
 * Handles Firebase Cloud Messaging callbacks: a new token is stored in preferences, and a data
 * message becomes an AdsItem that is merged into AdsManager's list. A campaign id that would
 * resolve outside the ads folder is rejected. An existing entry with the same id is removed, and a
 * still-valid campaign is inserted first, downloaded and announced before the list is written back
 * to preferences.
 */
package com.fennolor.apps.superxfiplayer.firebase;

import android.content.SharedPreferences;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import app.sdk.AppUtils;

import org.json.JSONObject;

public class FirebaseMsgSvc extends FirebaseMessagingService
{
    @Override
    public final void onNewToken(String token) {
        ((Common) Common.appContext).getSharedPreferences("PenguinPreferencesFile", 0).edit()
                .putString("PenguinPreference_Firebase_KeyAccessToken", token)
                .apply();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.debug("FirebaseMsgSvc", "onMessageReceived> From: " +
                remoteMessage.getFrom());

        if (!remoteMessage.getData().isEmpty()) {
            Map map = remoteMessage.getData();
            Logger.debug("FirebaseMsgSvc", "handleMessageDataPayload>");

            AdsManager adsManager = AdsManager.getInstance();
            try {
                AdsItem newAds = new AdsItem(new JSONObject(map));
                // The campaign id becomes both a folder name and a zip name under the ads folder,
                // so both forms must resolve inside it; an id such as "../x" is rejected and
                // nothing is saved.
                if (adsManager.adsDirectory != null && newAds.campaignId != null
                        && (!isWithinDirectory(adsManager.adsDirectory, newAds.campaignId)
                        || !isWithinDirectory(adsManager.adsDirectory, newAds.campaignId + ".zip"))) {
                    Logger.error("FirebaseAdsManager", "addAdsItem> invalid campaignId, ads ignored!");
                    return;
                }
                ArrayList<AdsItem> adsList = adsManager.adsList;
                boolean removed = false;
                boolean updated = false;
                // Only the first entry with the same id is handled; the loop breaks right after
                // removeAdsItem shrinks the list, so the index never runs past its end.
                for (int i = 0; i < adsList.size(); i++) {
                    AdsItem existingAds = adsList.get(i);
                    if (newAds.campaignId != null && newAds.campaignId.equals(existingAds.campaignId)) {
                        // An expired update deletes the stored campaign and is not re-added; a
                        // valid one replaces it, so its files are deleted and downloaded again.
                        if (AdsManager.isExpired(newAds)) {
                            Logger.debug("FirebaseAdsManager", "addAdsItem> ads is expired! Removed it!");
                            adsManager.removeAdsItem(existingAds);
                            removed = true;
                        } else {
                            Logger.debug("FirebaseAdsManager", "addAdsItem> ads is updated!");
                            adsManager.removeAdsItem(existingAds);
                            updated = true;
                        }
                        break;
                    }
                }

                boolean delivered;
                // A new campaign is added only if not expired. delivered falls back to updated
                // when an entry was replaced but this second expiry check now finds the campaign
                // expired.
                if (!removed && !AdsManager.isExpired(newAds)) {
                    Logger.debug("FirebaseAdsManager",
                            "addAdsItem> ads campaignId: " + newAds.campaignId + " is added!");
                    newAds.directoryPath = adsManager.adsDirectory.getPath() + File.separator + newAds.campaignId;
                    adsList.add(0, newAds);
                    adsManager.startDownload(newAds);
                    delivered = true;
                } else {
                    delivered = updated;
                }

                if (delivered) {
                    AppUtils.logAdCampaign("advertisement_delivered", newAds.campaignId);
                    // Delivery is logged for every added or updated campaign, but a notification
                    // needs both a title and a body.
                    if (newAds.title != null && newAds.body != null) {
                        adsManager.showAdsNotification(newAds);
                    }
                }

                Common common = adsManager.common;
                SharedPreferences.Editor editor = common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                editor.putString("PenguinPreference_Firebase_AdvertisementJsonList", common.gson.toJson(adsList));
                editor.apply();
            } catch (NumberFormatException e) {
                Logger.error("FirebaseAdsManager", "addAdsItem> NumberFormatException caught.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator after the base stops a
     * sibling such as "adsX" from matching "ads", and any IO failure counts as outside.
     */
    private static boolean isWithinDirectory(File base, String name) {
        try {
            String basePath = base.getCanonicalPath();
            String childPath = new File(base, name).getCanonicalPath();
            return childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
