/*
 * Holds one ad campaign built from a JSON object, plus the local folder holding its files and
 * lazily found paths to its launch and banner images. The constructor copies only the keys that
 * are present. The image getters scan directoryPath once a caller has set it, and toString lists
 * the text fields.
 */
package com.fennolor.apps.superxfiplayer.firebase;

import logging.Logger;

import java.io.File;

import app.sdk.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdsItem
{
    public String campaignId;
    public String title;
    public String body;
    public String displayUrl;
    public String expiryDateTime;
    public String onClickUrl;
    /**
     * Not set by the constructor; the message service sets it to the campaign's folder under the
     * ads directory before the download starts.
     */
    public String directoryPath;
    public String launchImagePath;
    public String bannerImagePath;

    /**
     * Each key is read only if present, so a missing key leaves its field null. A JSONException
     * stops parsing at the failing key and keeps the fields already read.
     */
    public AdsItem(JSONObject jsonObject) {
        try {

            if (jsonObject.has("campaignID")) {
                campaignId = jsonObject.getString("campaignID");
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("body")) {
                body = jsonObject.getString("body");
            }
            if (jsonObject.has("advertisementDisplayURL")) {
                displayUrl = jsonObject.getString("advertisementDisplayURL");
            }
            if (jsonObject.has("onClickURL")) {
                onClickUrl = jsonObject.getString("onClickURL");
            }
            if (jsonObject.has("expiryDateTime")) {
                expiryDateTime = jsonObject.getString("expiryDateTime");
            }
        }catch (JSONException e) {
            Logger.error("AdsItem", "createAdsFromJson> JSONException caught!");
            e.printStackTrace();
        }
    }

    /**
     * Returns and caches the path of the first file in the directory listing whose name contains
     * "launch". If no such file exists yet, it returns null and the next call scans again, so an
     * image that appears later is still found.
     */
    public final String getLaunchImagePath() {
        if (launchImagePath == null) {
            File adsDir = new File(directoryPath);
            if (adsDir.isDirectory()) {
                File[] files = adsDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().contains("launch")) {
                            launchImagePath = f.getPath();
                            break;
                        }
                    }
                }
            }
        }
        return launchImagePath;
    }

    /**
     * Same lookup as the launch image, matching names that contain "banner".
     */
    public final String getBannerImagePath() {
        if (bannerImagePath == null) {
            File adsDir = new File(directoryPath);
            if (adsDir.isDirectory()) {
                File[] files = adsDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().contains("banner")) {
                            bannerImagePath = f.getPath();
                            break;
                        }
                    }
                }
            }
        }
        return bannerImagePath;
    }

    /**
     * Only the text fields are listed; the directory and image paths are left out.
     */
    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();

        result.append(StringUtils.appendField(new StringBuilder("Campaign ID: "), campaignId, "\n"));
        result.append(StringUtils.appendField(new StringBuilder("Title: "), title, "\n"));
        result.append(StringUtils.appendField(new StringBuilder("Body: "), body, "\n"));
        result.append(StringUtils.appendField(
                new StringBuilder("Ads Display URL: "), displayUrl, "\n"));
        result.append(StringUtils.appendField(
                new StringBuilder("onClick URL: "), onClickUrl, "\n"));
        result.append(StringUtils.appendField(
                new StringBuilder("NTP Expiry Date: "), expiryDateTime, "\n"));
        return result.toString();
    }
}
