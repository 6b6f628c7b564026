/*
 * Handles completion of setting the active head profile, with i choosing between two flows. With
 * code 0, status 100 deletes the stored recognizer results, restores the saved uiState and opens
 * the walkthrough completion screen. With any other code, status 100 deletes the results, returns
 * RESULT_OK with optional extras and finishes. In both flows, status 111 opens an info dialog.
 * Status 102, 109 and any other failure show a toast, clear headMappingFinished and restore
 * uiState.
 */
package app.detection;

import android.content.Intent;

import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import app.image.MessageFormatter;
import logging.Logger;
import app.util2.MiscUtils;

public final class ProfileSetCompleteListener implements OnCompleteListener {
    public final int i;
    public final EarMappingActivity activity;

    public ProfileSetCompleteListener(EarMappingActivity activity, int i) {
        this.i = i;
        this.activity = activity;
    }

    @Override
    public final void onComplete(int statusCode, SXFIServerErrorInfo errorInfo) {
        String str = null;
        EarMappingActivity earMappingActivity = this.activity;
        switch (this.i) {
            case 0: {
                Logger.debug("EarMappingActivity", MessageFormatter.concat(statusCode, "mSetActiveHeadProfileListener.onComplete> "), true);
                // The waiting dialog is dismissed first, whatever the status.
                earMappingActivity.dismissWaitingDialog();
                if (statusCode == 100) {
                    MiscUtils.deleteRecognizerResults();
                    // Restores the uiState that EarMappingClickListener saved into
                    // consecutiveFrames before starting prediction.
                    earMappingActivity.uiState = earMappingActivity.consecutiveFrames;
                    if (Common.getAnalytics() != null) {
                        // Flags head mapping as done for analytics
                        Common.getAnalytics().setUserProperty("headmapping_done", "Yes");
                    }
                    Intent intent = new Intent(earMappingActivity, WalkthroughActivity.class);
                    intent.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppIntroComplete");
                    // Launched through the activity's result launcher, so the walkthrough's result
                    // comes back to this activity.
                    earMappingActivity.activityResultLauncher.launch(intent);
                } else if (statusCode == 102) {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    // Status 102 and unlisted codes use fixed string resources; status 109 builds
                    // its message from the server's error info.
                    str = earMappingActivity.getString(2131886202);
                } else if (statusCode == 109) {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    str = MiscUtils.getRateLimiterErrorMessage(errorInfo);
                } else if (statusCode == 111) {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    // Status 111 leaves str null, so only the dialog appears and
                    // headMappingFinished and uiState stay unchanged.
                    MiscUtils.showInfoDialog(earMappingActivity);
                } else {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    str = earMappingActivity.getString(2131886204);
                }
                // A non-null message means a failure with a message: clearing the flag lets a new
                // prediction start, and the saved uiState is restored.
                if (str != null) {
                    earMappingActivity.headMappingFinished = false;
                    earMappingActivity.uiState = earMappingActivity.consecutiveFrames;
                    MiscUtils.showToast(earMappingActivity, str, false);
                    return;
                }
                return;
            }
            default: {
                Logger.debug("EarMappingActivity", MessageFormatter.concat(statusCode, "mSet3rdPartyUserActiveHeadProfileListener.onComplete> "), true);
                earMappingActivity.dismissWaitingDialog();
                if (statusCode == 100) {
                    MiscUtils.deleteRecognizerResults();
                    // -1 is Activity.RESULT_OK. The token, pendingSpeechText and
                    // lastSpeechTimeMillis go back as extras only when a user token is present.
                    if (earMappingActivity.userToken != null) {
                        Intent intent = new Intent();
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", earMappingActivity.userToken);
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_ID", earMappingActivity.pendingSpeechText);
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_DATE", earMappingActivity.lastSpeechTimeMillis);
                        earMappingActivity.setResult(-1, intent);
                    } else {
                        earMappingActivity.setResult(-1);
                    }
                    earMappingActivity.finish();
                } else if (statusCode == 102) {
                    // Failure handling matches code 0, including its log text.
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    str = earMappingActivity.getString(2131886202);
                } else if (statusCode == 109) {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    str = MiscUtils.getRateLimiterErrorMessage(errorInfo);
                } else if (statusCode == 111) {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    MiscUtils.showInfoDialog(earMappingActivity);
                } else {
                    Logger.error("EarMappingActivity", "mSetActiveHeadProfileListener.onComplete> Failed! statusCode: " + statusCode);
                    str = earMappingActivity.getString(2131886204);
                }
                if (str != null) {
                    earMappingActivity.headMappingFinished = false;
                    earMappingActivity.uiState = earMappingActivity.consecutiveFrames;
                    MiscUtils.showToast(earMappingActivity, str, false);
                    return;
                }
                return;
            }
        }
    }
}
