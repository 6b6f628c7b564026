/*
 * Drives the ad flow end to end. push hands a data message to FirebaseMsgSvc, which stores the ad
 * in AdsManager, posts a notification and queues DownloadManager requests. runDownloads plays the
 * download service: it copies each request's URL from a local HttpServer into the request's
 * destination and broadcasts completion. After that the fullscreen carousel and MainActivity's
 * drawer are checked. AdsManager.instance is static and outlives each test, so noAds and clear
 * reset it, remove stored ads, clear account callbacks and stop the server. The other tests cover
 * a push without a campaign id and ads that expire by plain or network-corrected time.
 */
package com.fennolor.apps.superxfiplayer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.AdsFullscreenActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import start.SignedIn;
import start.Start;

/** Ads: a push stores the ad, its zip is fetched from this machine, the fullscreen carousel and the drawer show it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = start.HostAudio.class)
public class AdsTest {
    /**
     * Set only by the test that serves zips; clear stops it when it is not null.
     */
    private HttpServer server;

    /** AdsManager outlives the test's Application; each test starts with none and no stored ads. */
    @Before
    public void noAds() {
        AdsManager.instance = null;
        // Points network time queries at this machine's loopback address.
        app.ntp.NetworkNTPTimeManager.host = "127.0.0.1";
    }

    @After
    public void clear() {
        if (server != null) server.stop(0);
        // Walks a copy so each removeAdsItem call does not change the list being iterated.
        for (AdsItem ad : new java.util.ArrayList<>(AdsManager.getInstance().adsList)) {
            AdsManager.getInstance().removeAdsItem(ad);
        }
        AdsManager.instance = null;
        com.fennolor.sxfireadyhostsdk.BaseAccountMgr.getInstance().accountStatusCallbacks.clear(); // the launched screens' registrations
        // Signs out only when a gateway was started.
        if (Start.gateway != null) SignedIn.clear();
    }

    /**
     * Formats now plus the given hours with AdsManager's own date format, so the text parses back
     * the same way. For example 24 adds 86,400,000 ms and -1 gives an hour ago. The long cast
     * drops any fraction of a millisecond.
     */
    private static String inHours(double hours) {
        return AdsManager.getDateFormat().format(new Date(System.currentTimeMillis() + (long) (hours * 3600_000)));
    }

    /** The push the messaging service hands the app (a test's own call stands in for FCM). */
    private static void push(String campaign, String url, String expiry) {
        // Field names are the keys FirebaseMsgSvc reads from the message data.
        Bundle data = new Bundle();
        data.putString("from", "/topics/sxfi_playerandroid");
        data.putString("campaignID", campaign);
        data.putString("title", "Offer " + campaign);
        data.putString("body", "New headphones");
        // The ad's zip URL is url/campaign.zip, e.g. ".../spring.zip". The test server answers
        // every path with the same zip.
        data.putString("advertisementDisplayURL", url + "/" + campaign + ".zip");
        data.putString("onClickURL", url + "/offer");
        data.putString("expiryDateTime", expiry);
        // Calls the service's handler directly on a new instance, so the message is processed
        // synchronously in the test thread.
        new FirebaseMsgSvc().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * One 240x400 solid-colour PNG stored twice, as launch.png and banner.png, the two images the
     * ad paths point to after download.
     */
    private static byte[] campaignZip() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap art = Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888);
        art.eraseColor(0xFF2D6CDF);
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which writes the zip's central directory
        // before the bytes are read out.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[] {"launch.png", "banner.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(png.toByteArray());
            }
        }
        return zip.toByteArray();
    }

    /** The system's download service: fetches each queued request into its destination and reports it done. */
    private static void runDownloads() throws Exception {
        DownloadManager dm = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // A snapshot of the ids, so only the requests queued before this call are run.
        for (long id : new java.util.ArrayList<>(AdsManager.getInstance().downloadIds)) {
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            File target = new File(shadowOf(request).getDestination().getPath());
            // Fetches the request's URI with a plain URL stream, so the bytes come from the local
            // server.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTitle(target.getName()); // the provider titles an untitled download by its file name
            // Marks the request done and broadcasts ACTION_DOWNLOAD_COMPLETE with its id. Idling
            // the main looper lets the receiver handle each download before the next one is
            // fetched.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pushedAdsAreFetchedThenShownFullscreenAndInTheDrawer() throws Exception {
        byte[] zip = campaignZip();
        // Port 0 has the system pick a free port, which is read back when building url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Sends the zip's exact length as the content length, for whatever path is asked.
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();

        push("spring", url, inHours(24));
        push("summer", url, inHours(24));
        AdsManager ads = AdsManager.getInstance();
        // The ad pushed last comes first in the list: summer at 0, spring at 1.
        assertEquals("summer", ads.adsList.get(0).campaignId);
        // The stored ads are also written as JSON to preferences, which must include the first
        // campaign.
        assertTrue(((Common) Common.appContext).preferences.getString("PenguinPreference_Firebase_AdvertisementJsonList", "").contains("spring"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // One notification per push, two in all.
        assertEquals(2, shadowOf(notifications).size());

        runDownloads();
        // Spring's launch image ends in spring/launch.png: the zip entries are kept in a folder
        // named after the campaign.
        assertTrue(ads.adsList.get(1).getLaunchImagePath().endsWith("spring" + File.separator + "launch.png"));
        assertNotNull(ads.adsList.get(0).getBannerImagePath());

        // The fullscreen carousel: a slide every 3 s, closed after 15 s; a tap on an ad opens its link.
        AdsFullscreenActivity full = (AdsFullscreenActivity) Start.launch("AdsFullscreenActivity", null, "");
        Start.screenshot(full);
        // The carousel starts on the first ad.
        assertEquals(0, full.viewPager.getCurrentItem());
        full.findViewById(R.id.Button).performClick();
        assertEquals(url + "/offer", shadowOf(full).getNextStartedActivity().getDataString());
        // 3 s of looper time moves the carousel one slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, full.viewPager.getCurrentItem());
        assertFalse(full.isFinishing());
        // 3 + 12 = 15 s in all, which reaches the close time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(full.isFinishing());

        // Signed in, the main screen opens the carousel (request 4) and its drawer header pages through the ads.
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token"));
        MainActivity main = (MainActivity) Start.launch("MainActivity", null, "");
        // Skips every other activity MainActivity started for a result until the fullscreen ad one
        // is found. If none is found, started is null and the next assertion fails.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        while (started != null && (started.intent.getComponent() == null
                || !AdsFullscreenActivity.class.getName().equals(started.intent.getComponent().getClassName()))) {
            started = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(4, started.requestCode);
        assertEquals(View.VISIBLE, main.viewPager2.getVisibility());
        // Two stored ads give the drawer's pager two items.
        assertEquals(2, main.adapter.getItemCount());
        main.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the open drawer pages every 3 s
        assertEquals(1, main.viewPager2.getCurrentItem());
    }

    @Test
    public void aPushWithoutACampaignIdKeepsTheStoredAds() throws Exception {
        // Nothing is downloaded in this test, so this URL is never fetched.
        String url = "http://127.0.0.1:9";
        push("soon", url, inHours(1));
        push(null, url, inHours(1)); // a data message that names no campaign
        AdsManager ads = AdsManager.getInstance();
        // The earlier soon ad must remain after the campaign-less push.
        assertTrue(ads.adsList.stream().anyMatch(ad -> "soon".equals(ad.campaignId)));
    }

    @Test
    public void adsExpireByNetworkCorrectedTime() throws Exception {
        String url = "http://127.0.0.1:9";
        // An ad pushed already expired is not stored, so only soon remains.
        push("past", url, inHours(-1));
        push("soon", url, inHours(1));
        AdsManager ads = AdsManager.getInstance();
        assertEquals(1, ads.adsList.size());
        assertEquals("soon", ads.adsList.get(0).campaignId);

        // The network says the device clock is two hours behind: the ad has run out.
        ((Common) Common.appContext).preferences.edit().putLong("PenguinPreference_CachedNetworkTimeDifference", 2 * 3600_000L).apply();
        // A two-hour difference moves corrected time past soon's one-hour expiry, so the
        // collection removeExpiredAds returns is empty. The key is removed next so the pushes that
        // follow use the device clock.
        assertTrue(ads.removeExpiredAds().isEmpty());
        ((Common) Common.appContext).preferences.edit().remove("PenguinPreference_CachedNetworkTimeDifference").apply();

        // A campaign pushed again already expired withdraws the stored one.
        push("soon", url, inHours(1));
        push("soon", url, inHours(-1));
        // The expired re-push of soon leaves no ads stored.
        assertTrue(ads.adsList.isEmpty());
    }
}
