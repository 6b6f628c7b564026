/*
 * Caches online legal documents for offline reading. When the expected privacy policy or terms
 * page finishes loading, the WebView saves it as a web archive, and the archive path is recorded
 * through LegalDocument, whose getUrl reads it back when there is no network. Link navigation is
 * limited to the fragment's own URL.
 */
package app.login;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.apps.superxfiplayer.R;

import java.io.File;

public final class HtmlPageViewClient extends WebViewClient {
    public final WebPageFragment hostFragment;

    public HtmlPageViewClient(WebPageFragment fragment) {
        this.hostFragment = fragment;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        final WebPageFragment owner = hostFragment;
        final Context context = owner.getActivity();
        // Skipping .mht URLs keeps a cached archive that is being shown from being archived again
        // over itself.
        if (context != null
                && !url.endsWith(".mht")) {
            String urlExpected = null;
            final LegalDocument urlResolver = owner.urlResolver;
            switch (urlResolver) {
                case PRIVACY_POLICY:
                    urlExpected = context.getString(R.string.url_privacy_policy);
                    break;
                case TERMS_OF_USE:
                    urlExpected = context.getString(R.string.url_tou_agreement);
                    break;
            }
            // Only the exact document URL, compared ignoring case, is archived; other pages loaded
            // in the view are not saved.
            if (url.equalsIgnoreCase(urlExpected)) {
                LegalDocument fileName = owner.urlResolver;
                File parentDir = fileName.getDocumentDir();
                String fileName2 = null;
                if (parentDir != null) {
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    String fileName3 = fileName.getFileName(context);
                    if (fileName3 != null) {
                        File file = new File(parentDir, fileName3);
                        fileName2 = file.getAbsolutePath();
                    }
                }
                if (fileName2 != null) {
                    view.saveWebArchive(fileName2);
                    LegalDocument fileName32 = owner.urlResolver;
                    fileName32.saveDocumentPath(fileName2);
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.equals(hostFragment.url)) {
            view.loadUrl(url);
        }
        // Returning true stops the WebView from following any link by itself. Only the fragment's
        // own URL is reloaded, and every other link is ignored.
        return true;
    }
}
