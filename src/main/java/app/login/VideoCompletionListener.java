/*
 * Finishes the stored activity when media playback completes, and does nothing if it was built
 * with a null activity.
 */
package app.login;

import android.media.MediaPlayer;

import androidx.fragment.app.FragmentActivity;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final FragmentActivity activity;

    public VideoCompletionListener(FragmentActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (activity != null)
            activity.finish();
    }

}
