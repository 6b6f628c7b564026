/*
 * Reacts to MediaStore change notifications in one of several ways chosen by kind, which is fixed
 * at construction, with target holding whatever that kind acts on. Kind 1 requeries a
 * CursorAdapter's cursor, kind 2 raises an AtomicBoolean flag, any other kind runs a Runnable, and
 * kind 0 compares the store's song count and newest song with PlaybackManager's playlist, clearing
 * it and restarting loader 0 of a MainActivity on a mismatch.
 */
package app.library;

import app.playback.PlaybackManager;
import app.playback.PlayQueue;
import app.tracking.MediaUtils;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.cursoradapter.widget.CursorAdapter;

public final class LibraryObserver extends ContentObserver {
    public final int kind;
    public Object target;

    /**
     * Kind 0; target must be set to a MainActivity before a change arrives, because the URI
     * handler casts it.
     */
    public LibraryObserver(Handler handler) {
        super(handler);
        this.kind = 0;
    }

    public LibraryObserver(CursorAdapter cursorSource) {
        super(new Handler());
        this.kind = 1;
        this.target = cursorSource;
    }

    public LibraryObserver(int kind, Object target) {
        // Without a Handler, ContentObserver calls onChange on the thread that delivers the
        // notification.
        super(null);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean deliverSelfNotifications() {
        switch (this.kind) {
            case 1:
                // Only kind 1 also receives changes that the app itself caused.
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override
    public final void onChange(boolean z) {
        switch (this.kind) {
            case 0:
                onChange(z, null);
                throw null;
            case 1:
                {
                    CursorAdapter cursorSource = (CursorAdapter) this.target;
                    Cursor cursor = cursorSource.getCursor();
                    // A missing or closed cursor is skipped.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.requery();
                    }
                    return;
                }
            case 2:
                ((AtomicBoolean) this.target).set(true);
                return;
            default:
                {
                    // Other kinds run the target's refresh task.
                    ((Runnable) this.target).run();
                    return;
                }
        }
    }

    @Override
    public void onChange(boolean z, Uri uri) {
        switch (this.kind) {
            case 0:
                // Only changes under the external audio media URI start a check. Example: the
                // playlist holds 120 songs and the store holds 121, so it reloads; with 120 in
                // both, it reloads only if the newest id is missing from the playlist.
                if (uri.toString().contains(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                    Cursor allSongs = MediaUtils.getAllSongs("_id DESC");
                    if (allSongs != null) {
                        PlayQueue playQueue = PlaybackManager.getInstance().playlist;
                        int count = allSongs.getCount();
                        MainActivity mainActivity = (MainActivity) this.target;
                        if (count != playQueue.allTracks.size()) {
                            PlaybackManager.getInstance().playlist.clear();
                            // Restarts loader id 0 with the activity as its callbacks.
                            mainActivity.getLoaderManager().restartLoader(0, null, mainActivity);
                        } else if (allSongs.moveToFirst() && playQueue.findTrackById(false, allSongs.getLong(allSongs.getColumnIndex("_id"))) == null) {
                            PlaybackManager.getInstance().playlist.clear();
                            mainActivity.getLoaderManager().restartLoader(0, null, mainActivity);
                        }
                        allSongs.close();
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onChange(z, uri);
                return;
        }
    }
}
