/*
 * Shows the login page in an embedded web view: it hides the action bar and toolbar, loads the URL
 * passed in the "url" intent extra, and routes page navigation through OAuthWebViewClient. Results
 * from an activity launched with request code 100 are stored in the shared account manager, as in
 * the redirect activity.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

/**
 * The Activity to implement webview for oAuth Login
 *
 */
class SXFIOAuthWebViewActivity extends androidx.appcompat.app.AppCompatActivity {

    public WebView webView;
    public ImageButton backButton;
    public ProgressBar progressBar;
    public Toolbar toolbar;

    public SXFIOAuthWebViewActivity() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(2131492900);

        backButton = (ImageButton) findViewById(2131296408);
        progressBar = (ProgressBar) findViewById(2131297006);
        webView = (WebView) findViewById(2131297278);
        toolbar = (Toolbar) findViewById(2131297197);

        toolbar.setVisibility(View.GONE);
        // The back button closes the flow through CloseClickListener, which receives this
        // activity.
        backButton.setOnClickListener(new CloseClickListener(this));

        // The client is attached before loadUrl so the first page and later navigations are
        // handled by it; JavaScript is enabled for the login pages.
        webView.setWebViewClient(new OAuthWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        // A missing extra yields a null url, which is passed to loadUrl unchanged.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { // result of the app account launch
            if (null != data) {
                OAuthLoginManager oAuthLogin = OAuthLoginManager.getInstance();
                oAuthLogin.accountMgr.setLoginResultData(data);
                // Without a successful login the method returns before finish(), leaving the web
                // view open.
                if (!oAuthLogin.accountMgr.isLoggedIn()) {
                    return;
                }

                SdkUtils.logCloudDebug("SXFIOAuthMgr", " SXFIAccountMgr isLoggedIn");
                SdkUtils.logCloudDebug("WebViewActivity", " SXFIAccountMgr isLoggedIn");
            } else {
                SdkUtils.logCloudDebug("WebViewActivity", "User did not login, no data");
            }
        } else {
            SdkUtils.logCloudDebug("WebViewActivity", " Back pressed in SXFI App");
        }

        finish();
    }
}
