/*
 * Drives the OAuth login WebView. It shows the activity's progress bar while a page loads, then
 * hides it and shows the toolbar once the page finishes. It intercepts navigation to any of four
 * fixed redirect prefixes and passes the URL to OAuthLoginManager instead of loading it.
 */
package com.fennolor.sxfireadyhostsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class OAuthWebViewClient extends WebViewClient {

    /**
     * Its progressBar and toolbar are changed on every page event, so both must be set before the
     * first page loads.
     */
    public final SXFIOAuthWebViewActivity activity;

    public OAuthWebViewClient(final SXFIOAuthWebViewActivity act){
        this.activity = act;
    }

    // <editor-fold defaultstate="collapsed" desc="(0) onPageFinished()...">
    @Override
    public final void onPageFinished(final WebView view, final String url) {
        SdkUtils.logCloudDebug("WebViewActivity", "onPageFinished");
        final SXFIOAuthWebViewActivity mActivity = this.activity;
        mActivity.progressBar.setVisibility(View.GONE);
        mActivity.toolbar.setVisibility(View.VISIBLE);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(1) onPageStarted()...">
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        SdkUtils.logCloudDebug("WebViewActivity", "onPageStarted");
        this.activity.progressBar.setVisibility(View.VISIBLE);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(2) shouldOverrideUrlLoading()...">
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        SdkUtils.logCloudDebug("WebViewActivity", "shouldOverrideUrlLoading");
        // Returning false lets the WebView load any URL that does not start with a redirect
        // prefix. Returning true stops the WebView from loading a redirect URL, which the login
        // manager handles instead.
        if (!url.startsWith("https://users-staging.service.example/redirect/")
                && !url.startsWith("https://users.service.example/redirect/")
                && !url.startsWith("https://users-staging.service-cn.example/redirect/")
                && !url.startsWith("https://users.service-cn.example/redirect/")) {
            SdkUtils.logCloudDebug("WebViewActivity", "Fail to handle redirect url, redirect url does not match", true);
            return false;
        } else {
            // The redirect URL carries the login result; null is passed as the second argument.
            OAuthLoginManager.getInstance().processWebLoginResultData(this.activity, null, url);
            return true;
        }
    }
    // </editor-fold>
}
