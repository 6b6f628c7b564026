/*
 * Robolectric tests that open InfoActivity showing a web-loader fragment for one LegalDocument and
 * check which address the fragment chose. The open helper builds the activity with the fragment
 * type and the document as extras, drains the main looper, then finds the fragment by the same tag
 * it passed as the type. With the network up the address comes from a string resource and is
 * loaded into the WebView. With no active network the address is a packaged asset page, and the
 * test also checks that the asset exists.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.fennolor.apps.superxfiplayer.activities.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** Legal pages: InfoActivity with WebPageFragment, online URL or the bundled assets/html page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegalPagesTest {

    private static WebPageFragment open(LegalDocument document) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
        intent.putExtra("URL_TYPE", document);
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, intent).setup(new Bundle()).get();
        // Runs the work posted to the main looper during setup before the lookup, so the fragment
        // and the URL it chose are in place when the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebPageFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewLoaderFragment");
    }

    @Test
    public void onlineTheTermsComeFromTheirUrl() {
        start.Start.internetUp(RuntimeEnvironment.getApplication());
        WebPageFragment page = open(LegalDocument.TERMS_OF_USE);
        assertEquals(page.getString(com.fennolor.apps.superxfiplayer.R.string.url_tou_agreement), page.url);
        // The shadow WebView records the last URL handed to it, so this proves the chosen address
        // was actually loaded and not only stored in the field.
        assertEquals(page.url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void offlineWithoutASavedPageTheBundledHtmlIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity service report no connection before the
        // activity is built.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebPageFragment page = open(LegalDocument.PRIVACY_POLICY);
        assertEquals("file:///android_asset/html/privacy_policy.html", page.url);
        // AssetManager.open throws if the file is absent, so this proves the fallback address
        // points at a page that really ships in the assets.
        assertNotNull(context.getAssets().open("html/privacy_policy.html"));
    }
}
