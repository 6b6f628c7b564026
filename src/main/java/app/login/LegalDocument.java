/*
 * Names the two legal documents and works out where to load each one from. When connected, that is
 * the online URL from string resources. Otherwise it is a saved web archive whose path is kept in
 * shared preferences under the document's .mht file name, and failing that, an HTML page bundled
 * in the app's assets. HtmlPageViewClient writes the archive through getDocumentDir and
 * saveDocumentPath.
 */
package app.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;

import java.io.File;

public enum LegalDocument {
    PRIVACY_POLICY,
    TERMS_OF_USE;

    /**
     * Returns the document's name resource plus ".mht", which serves both as the archive file name
     * and as the preference key. A null context gives null.
     */
    public final String getFileName(final Context context) {
        if (context != null) {
            int resourceId = 0;
            switch (this) {
                case PRIVACY_POLICY:
                    resourceId = R.string.filename_privacy_policy;
                    break;
                case TERMS_OF_USE:
                    resourceId = R.string.filename_tou_agreement;
                    break;
            }
            return context.getString(resourceId) + ".mht";
        }
        return null;
    }

    public final String getUrl(FragmentActivity activity) {
        int resourceId = 0;
        switch (this) {
            case PRIVACY_POLICY:
                resourceId = R.string.url_privacy_policy;
                break;
            case TERMS_OF_USE:
                resourceId = R.string.url_tou_agreement;
                break;
        }
        String url = null;
        url = activity.getString(resourceId);
        // When connected, the online URL is returned as is and no cache lookup happens.
        if (!MiscUtils.isNetworkConnected(activity)) {
            String fileName = getFileName(activity);
            String cachedPath = null;
            if (fileName != null) {
                cachedPath = ((Common) Common.appContext).preferences.getString(fileName, null);
                if (cachedPath != null) {
                    File cachedFile = new File(cachedPath);
                    // A recorded archive that no longer exists or cannot be read is dropped, so
                    // the bundled asset is used instead of a broken path.
                    if (!cachedFile.exists() || !cachedFile.canRead()) {
                        cachedFile.delete();
                        cachedPath = null;
                    }
                }
            }
            if (cachedPath != null) {
                url = cachedPath;
            } else {
                int fileNameResourceId = 0;
                switch (this) {
                    case PRIVACY_POLICY: {
                        fileNameResourceId = R.string.filename_privacy_policy;
                        break;
                    }
                    case TERMS_OF_USE: {
                        fileNameResourceId = R.string.filename_tou_agreement;
                        break;
                    }
                }
                if (fileNameResourceId != 0) {
                    String html = activity.getString(fileNameResourceId);
                    String assetUrl = "file:///android_asset/html/" + html + ".html";
                    url = assetUrl;
                }
            }
        }
        return url;
    }

    final void saveDocumentPath(final String path) {
        Common common = (Common) Common.appContext;
        String fileName = getFileName(common);
        if (fileName != null) {
            common.preferences.edit().putString(fileName, path).apply();
        }
    }

    /**
     * Android's getExternalFilesDir can return null when external storage is unavailable, and
     * HtmlPageViewClient checks for that.
     */
    final File getDocumentDir() {
        return Common.appContext.getExternalFilesDir("HTML");
    }
}
