/*
 * Applies one text to EarMappingActivity by action code. Code 0 logs it as a screen view through
 * AppUtils, 1 passes it to speakPrompt, and any other code writes it into statusText.
 */
package app.detection;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

import app.sdk.AppUtils;

public final class TextRunnable implements Runnable {
    public final int action;
    public final EarMappingActivity activity;
    public final String text;

    public TextRunnable(EarMappingActivity activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    public final void run() {
        switch(this.action) {
            case 0:
                AppUtils.logScreenView(this.activity, this.text);
                break;
            case 1:
                this.activity.speakPrompt(this.text);
                break;
            default:
                this.activity.statusText.setText(this.text);
        }

    }
}
