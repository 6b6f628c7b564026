/*
 * Handles two clicks on the head-mapping screen by kind: 0 acts as a back press, and any other
 * kind checks that the recognizer can run before continuing. The check requires free internal
 * storage of at least twice the bundled model size and both the ear and face detectors loaded. If
 * the storage or detector check fails, it posts a StartupTask with 0 or 1 to the activity's
 * handler. Otherwise it pauses Bluetooth playback if active, then either relaunches the intro or
 * asks the account manager for head profiles, depending on the selected index.
 */
package app.ui.callbacks;

import android.os.Handler;
import android.os.StatFs;
import android.view.View;

import app.detection.RecognizerManager;
import app.detection.ScanState;
import app.playback.PlaybackManager;

import com.fennolor.apps.earrecognizer.dlib.EarDet;
import com.fennolor.apps.earrecognizer.dlib.FaceDet;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.StartupTask;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ModelCheckClickListener implements View.OnClickListener {
    /**
     * 0 makes the click a back press; every other value runs the readiness check.
     */
    public final int kind;
    public final NoDetailViewActivity activity;

    public ModelCheckClickListener(NoDetailViewActivity noDetailViewActivity, int i) {
        this.kind = i;
        this.activity = noDetailViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NoDetailViewActivity noDetailViewActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i2 = NoDetailViewActivity.defaultFlag;
                noDetailViewActivity.onBackPressed();
                return;
            default:
                int i3 = NoDetailViewActivity.defaultFlag;
                // Total size of the bundled recognizer model files
                long j = 0;
                try {
                    String[] list = noDetailViewActivity.getAssets().list("recognizer");
                    if (list != null) {
                        for (String str : list) {
                            if (str.endsWith(".bin")) {
                                String str2 = "recognizer" + File.separator + str;
                                long j2;
                                try {
                                    InputStream open = noDetailViewActivity.getAssets().open(str2);
                                    // available() stands in for the file size. An asset that
                                    // cannot be opened counts as 0, so the sum can understate the
                                    // true total.
                                    j2 = (long) open.available();
                                    try {
                                        open.close();
                                    } catch (IOException e) {
                                        Logger.error("MiscUtils", e.toString());
                                    }
                                } catch (IOException e2) {
                                    j2 = 0;
                                    Logger.error("MiscUtils", e2.toString());
                                }
                                j += j2;
                            }
                        }
                    }
                } catch (IOException e5) {
                    Logger.error("MiscUtils", e5.toString());
                }
                long availableBytes = new StatFs(noDetailViewActivity.getFilesDir().getPath()).getAvailableBytes();
                // Required space is twice the model bytes. Example: 30 MB and 20 MB of .bin files
                // need 100 MB free in the files directory.
                long j4 = j * 2;
                Handler handler = noDetailViewActivity.handler;
                if (availableBytes < j4) {
                    handler.post(new StartupTask(noDetailViewActivity, 0));
                    return;
                }
                // Each detector is loaded only if absent. Both are then checked again on the same
                // state objects, and if either is still missing the failure task is posted and
                // nothing else runs.
                ScanState earState = RecognizerManager.getInstance().getRecognizerByType(0);
                if (((EarDet) earState.params.earDetector) == null) {
                    RecognizerManager.getInstance().loadModel(0);
                }
                ScanState faceState = RecognizerManager.getInstance().getRecognizerByType(1);
                if (((FaceDet) faceState.params.faceDetector) == null) {
                    RecognizerManager.getInstance().loadModel(1);
                }
                if (((EarDet) earState.params.earDetector) == null || ((FaceDet) faceState.params.faceDetector) == null) {
                    handler.post(new StartupTask(noDetailViewActivity, 1));
                    return;
                }
                PlaybackManager.getInstance().getClass();
                // Pausing also sets sxfiPending, recording that Bluetooth playback was interrupted
                // at this point.
                if (PlaybackManager.isSXFIOverBluetooth()) {
                    PlaybackManager instance = PlaybackManager.getInstance();
                    instance.pause2();
                    instance.sxfiPending = true;
                }
                // An index from 0 to 9 relaunches the intro. A negative index, or one of 10 or
                // more, requests the profiles list, whose result goes to the activity's connection
                // listener.
                if (noDetailViewActivity.selectedIndex < 0 || noDetailViewActivity.selectedIndex >= 10) {
                    SXFIAccountMgr.getInstance().getUserMappedHeadProfilesList(noDetailViewActivity.connectionListener);
                    return;
                } else {
                    noDetailViewActivity.relaunchHeadMappingIntro();
                    return;
                }
        }
    }
}
