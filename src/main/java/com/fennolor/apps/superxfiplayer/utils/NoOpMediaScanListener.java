package com.fennolor.apps.superxfiplayer.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scan listener that ignores the scan results.
 */
public final class NoOpMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * The body is empty, so scan completion has no effect here.
     */
    @Override
    public void onScanCompleted(String s, Uri uri) {
    }
}
