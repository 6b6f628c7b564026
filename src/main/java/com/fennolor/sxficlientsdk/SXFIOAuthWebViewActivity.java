/*
 * Shows a login page in a full-screen web view loaded from the "url" intent extra, with a progress
 * bar while pages load and a back button that closes the activity. Navigation to any of four fixed
 * redirect prefixes is caught and handed to the shared login manager instead of being loaded. A
 * result for request code 100 goes to the login client, which decides whether the activity
 * finishes.
 */
package com.fennolor.sxficlientsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.fennolor.apps.superxfiplayer.R;

import n.LoginManager;

import t.ActionBar;
import t.NettyServer;

/**
 * An Web-View activity with progress indicator used by oAuth2 whenever external login
 * (ie. web-view) is required.
 *
 */
public class SXFIOAuthWebViewActivity extends NettyServer {
    public WebView webView;
    public ProgressBar progressBar;
    public ImageButton backButton;
    public Toolbar toolbar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same rule as the redirect activity: after result data arrives, the activity stays open
        // while the client is not logged in, and otherwise finishes.
        if (requestCode == 100) {
            if (data != null) {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.loginClient.setLoginResultData(data);
                if (!loginManager.loginClient.isLoggedIn())
                    return;
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_oauth_web_view);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar stays hidden until a page finishes loading, so only the progress bar shows
        // during the first load.
        toolbar.setVisibility(View.GONE);

        backButton.setOnClickListener(view -> finish());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A matching redirect is passed to the login manager as a URL string with no
                // intent, and returning true stops the web view from loading it; any other URL
                // returns false so the web view loads it normally.
                if (url.startsWith("https://users-staging.login.example/redirect/") ||
                            url.startsWith("https://users.login.example/redirect/") ||
                            url.startsWith("https://users-staging.login-cn.example/redirect/") ||
                            url.startsWith("https://users.login-cn.example/redirect/")) {
                    LoginManager loginManager = LoginManager.getInstance();
                    loginManager.handleRedirect(SXFIOAuthWebViewActivity.this, null, url);
                    return true;
                } else {
                    return false;
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled before loadUrl, so the first page already runs with it.
        webSettings.setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
}
