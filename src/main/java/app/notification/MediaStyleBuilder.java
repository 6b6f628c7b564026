/*
 * Supplies the platform media template for a compat notification. When the compat builder calls
 * apply, a fresh Notification.MediaStyle receives the compact-view action indices and the session
 * token, then replaces any style already on the wrapped platform builder.
 */
package app.notification;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Sets a platform Notification.MediaStyle on the Notification.Builder held in builder.getBuilder(), using
 * whichever of the two fields are set when apply runs.
 */
public final class MediaStyleBuilder extends NotificationCompat.Style {
    public int[] mActionsToShowInCompact;
    public MediaSessionCompat.Token mToken;

    @Override
    public final void apply(NotificationBuilderWithBuilderAccessor builder) {
        Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
        int[] actions = this.mActionsToShowInCompact;
        if (actions != null) {
            mediaStyle.setShowActionsInCompactView(actions);
        }
        MediaSessionCompat.Token token = this.mToken;
        if (token != null) {
            // getToken unwraps the compat token into the platform MediaSession.Token that the
            // platform style accepts.
            mediaStyle.setMediaSession((MediaSession.Token) token.getToken());
        }
        builder.getBuilder().setStyle(mediaStyle);
    }

    /**
     * The int argument is unused. Both fields stay null until assigned, which gives a plain
     * MediaStyle.
     */
    public MediaStyleBuilder(int i) {
        super();
    }
}
