/*
 * Fades the overlay of an EQGraphView through messages. Message 1 sets the alpha to 1. Message 2
 * lowers it by 0.05 and reschedules itself every 200 ms until it reaches 0, so a full fade takes
 * 20 steps, about 4 seconds. The view is held weakly; once it is collected, the alpha still
 * changes but is applied to nothing.
 */
package app.equalizer;

import android.os.Handler;
import android.os.Message;

import com.fennolor.apps.superxfiplayer.widgets.EQGraphView;

import java.lang.ref.WeakReference;

public final class OverlayFadeHandler extends Handler {
    /**
     * Shared by both messages, so a message 1 sent during a fade restarts the next fade step from
     * full alpha.
     */
    public float overlayAlpha = 0.00f;
    public final WeakReference<EQGraphView> viewRef;

    public OverlayFadeHandler(EQGraphView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1: {
                // Show overlay at full alpha
                try {
                    overlayAlpha = 1.0f;
                    if (viewRef.get() != null) {
                        viewRef.get().setOverlayAlpha(overlayAlpha);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }

                break;
            }
            case 2: {
                // Decrease overlay alpha until lowest
                try {
                    overlayAlpha -= 0.05f;
                    if (overlayAlpha > 1.0f) {
                        overlayAlpha = 1.0f;
                    }
                    else if (overlayAlpha < 0.0f) {
                        // Repeated float subtraction may not land exactly on 0, so this clamp is
                        // what lets the check below stop the loop.
                        overlayAlpha = 0.0f;
                    }

                    if(viewRef.get() != null) {
                        viewRef.get().setOverlayAlpha(overlayAlpha);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                if (overlayAlpha > 0.0f) {
                    // Removing pending steps before posting keeps at most one fade step queued, so
                    // an extra message 2 does not speed up the fade.
                    this.removeMessages(2);
                    this.sendEmptyMessageDelayed(2, 200L);
                }
                break;
            }
        }
    }
}
