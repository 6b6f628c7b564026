/*
 * Shows either the privacy policy fragment or a web page fragment for one legal document, chosen
 * by the FRAGMENT_TYPE extra, under a toolbar whose up arrow acts as back. Leaving by either route
 * sets result code -99. The title is set from string resources to match the document shown.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.login.LegalDocument;
import app.login.PrivacyFragment;
import app.login.WebPageFragment;

import app.ui.callbacks.BaseActivity;

import logging.Logger;

import androidx.appcompat.app.ActionBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.apps.superxfiplayer.R;

public class InfoActivity extends BaseActivity {

    @Override
    public final void onBackPressed() {
        setResult(-99);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Logger.debug("InfoActivity", "onCreate>", true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only the BLE snackbar is turned off here; the general snackbar flag keeps its inherited
        // value.
        this.bleSnackbarEnabled = false;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Using to determine which fragment should show up
            String fragmentType = extras.getString("InfoActivity.FRAGMENT_TYPE");
            if (fragmentType != null) {
                FragmentManager fm = getSupportFragmentManager();
                // Any other type, or an intent without extras, leaves the container empty and the
                // title unchanged.
                if (fragmentType.equals("PrivacyPolicyFragment")) {
                    setTitle(getString(R.string.privacy_policy));
                    PrivacyFragment privacyFragment = new PrivacyFragment();

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(2131296631, privacyFragment, "PrivacyPolicyFragment");
                    ft.commit();
                } else if (fragmentType.equals("WebViewLoaderFragment")) {
                    // URL_TYPE must hold a LegalDocument. If the extra is missing, urlResolver is
                    // null, no title is set and the fragment receives null.
                    LegalDocument urlResolver = (LegalDocument) extras.get("URL_TYPE");
                    if (urlResolver == LegalDocument.PRIVACY_POLICY) {
                        setTitle(getString(2131886115));
                    } else if (urlResolver == LegalDocument.TERMS_OF_USE) {
                        // Any other LegalDocument value keeps the activity's default title.
                        setTitle(getString(R.string.splash_terms_of_use));
                    }
                    WebPageFragment webPageFragment = new WebPageFragment();
                    webPageFragment.urlResolver = urlResolver;

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(2131296631, webPageFragment, "WebViewLoaderFragment");
                    ft.commit();
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing home through onBackPressed makes the up arrow return the same -99 result
                // as the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
