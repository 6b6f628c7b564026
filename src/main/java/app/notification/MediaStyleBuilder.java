package app.notification;

import D.s_2;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat$Token;

/**
 * Sets a platform Notification.MediaStyle on the Notification.Builder held in builder.c, using
 * whichever of the two fields are set when k runs.
 */
public final class MediaStyleBuilder extends s_2 {
    public int[] mActionsToShowInCompact;
    public MediaSessionCompat$Token mToken;

    @Override
    public final void k(g5.s_2 builder) {
        Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
        int[] actions = this.mActionsToShowInCompact;
        if (actions != null) {
            mediaStyle.setShowActionsInCompactView(actions);
        }
        MediaSessionCompat$Token token = this.mToken;
        if (token != null) {
            // The cast requires the token's a field to hold a platform MediaSession.Token.
            mediaStyle.setMediaSession((MediaSession.Token) token.a);
        }
        ((Notification.Builder) builder.c).setStyle(mediaStyle);
    }

    public MediaStyleBuilder(int i) {
        super(i);
    }
}
