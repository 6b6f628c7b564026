/*
 * Updates playing-state visuals on one host screen chosen by kind: 0 MainActivity, 1
 * NoDetailViewActivity, 2 NowPlayingActivity, 3 TopDetailViewActivity, 4 MiniPlayerFragment.
 * runAction refreshes the current-item marking once, while handleEvent reacts to event codes 1, 2
 * and 3. On list screens, event 1 marks the playing indicator selected and starts its animation,
 * and events 2 and 3 deselect it. On the two player screens, event 1 also posts a progress updater
 * and checks the play toggle, and events 2 and 3 cancel both. Each branch casts target to the type
 * its kind implies, so a mismatched pair throws ClassCastException.
 */
package app.ui.callbacks;

import app.albums.SongListAdapter;
import app.login.AlbumTrackListFragment;
import app.login.ArtistAlbumTrackListFragment;
import app.login.GenreArtistAlbumTrackListFragment;
import app.login.ItemListFragment;
import app.login.MiniPlayerFragment;
import app.login.PlaylistFragment2;
import app.login.PlaylistTrackListFragment;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.util2.MiscUtils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;

/** Updates the hosting screen on playback state changes and list refreshes. */
public final class ScreenCallback {

    /**
     * Selects the target type; runAction does nothing for kind 1 or for values above 4, while
     * handleEvent treats every value above 3 as a MiniPlayerFragment.
     */
    public final int kind;
    public final Object target;

    public ScreenCallback(int kind, Object screenInstance) {
        this.kind = kind;
        this.target = screenInstance;
    }

    public void runAction() {
        switch (kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                // Uses the page at songTabIndex; a null page skips the selection.
                var fragment = (ItemListFragment) activity.getPageFragment(activity.songTabIndex);
                if (fragment != null) {
                    fragment.selectCurrentItem();
                }
            }
            case 1 -> {}
            case 2 -> {
                ((NowPlayingActivity) target).updateNowPlayingInfo(true);
            }
            case 3 -> {
                TopDetailViewActivity activity = (TopDetailViewActivity) target;
                var fm = activity.getSupportFragmentManager();
                // ordinals: 0 albums, 2 artists, 5 genres, 6 playlist tracks
                switch (activity.viewType.ordinal()) {
                    case 0 -> {
                        // Fragments are looked up by their class-name tags, so a fragment added
                        // under any other tag is not found.
                        var fragment = fm.findFragmentByTag("AlbumTrackListFragment");
                        // The pattern test also rejects a missing fragment, since instanceof is
                        // false for null.
                        if (fragment instanceof AlbumTrackListFragment albumFrag && albumFrag.adapter != null) {
                            albumFrag.adapter.refreshPlayingState();
                        }
                    }
                    case 2 -> {
                        var fragment = fm.findFragmentByTag("ArtistAlbumTrackListFragment");
                        if (fragment instanceof ArtistAlbumTrackListFragment artistFrag && artistFrag.adapter != null) {
                            artistFrag.adapter.refreshPlayingState();
                        }
                    }
                    case 6 -> {
                        var fragment = fm.findFragmentByTag("PlaylistTrackListFragment");
                        if (fragment instanceof PlaylistTrackListFragment plFrag) {
                            // Playlist tracks are reselected through the fragment itself rather
                            // than by refreshing an adapter.
                            plFrag.applyTrackSelection();
                        }
                    }
                    case 5 -> {
                        var fragment = fm.findFragmentByTag("GenreArtistAlbumTrackListFragment");
                        if (fragment instanceof GenreArtistAlbumTrackListFragment genreFrag && genreFrag.trackAdapter != null) {
                            genreFrag.trackAdapter.refreshPlayingState();
                        }
                    }
                }
            }
            // Reached for kind 4 only; runAction has no default branch.
            case 4 -> ((MiniPlayerFragment) target).updateTrackInfo();
        }
    }

    public final void handleEvent(int event) {
        NowPlayingActivity activity;
        switch (kind) {
            case 0 -> {
                MainActivity activity2 = (MainActivity) target;
                // Event 1 runs the mini-player helper on the banner container before marking the
                // song list's current item; any other event code leaves the screen unchanged.
                switch (event) {
                    case 1 -> {
                        MiscUtils.showOrHideMiniPlayer(activity2.adsBannerContainer, activity2.getSupportFragmentManager());
                        var fragment = (ItemListFragment) activity2.getPageFragment(activity2.songTabIndex);
                        if (fragment != null && fragment.itemAdapter != null && fragment.itemAdapter.currentIndicator != null) {
                            // setSelected runs before getCurrent() so that a state-dependent
                            // background already returns its selected-state drawable; only an
                            // AnimationDrawable is then started.
                            fragment.itemAdapter.currentIndicator.setSelected(true);
                            Drawable current = fragment.itemAdapter.currentIndicator.getBackground().getCurrent();
                            if (current instanceof AnimationDrawable) {
                                ((AnimationDrawable) current).start();
                            }
                        }
                    }
                    // Events 2 and 3 only deselect the indicator and do not stop an animation
                    // started under event 1.
                    case 2, 3 -> {
                        var fragment = (ItemListFragment) activity2.getPageFragment(activity2.songTabIndex);
                        if (fragment != null && fragment.itemAdapter != null && fragment.itemAdapter.currentIndicator != null) {
                            fragment.itemAdapter.currentIndicator.setSelected(false);
                        }
                    }
                }
            }
            case 1 -> {
                // Only event 1 does anything for this kind.
                if (event == 1) {
                    NoDetailViewActivity a = (NoDetailViewActivity) target;
                    int flag = NoDetailViewActivity.defaultFlag;
                    a.updateFragmentVisibility();
                }
            }
            case 2 -> {
                activity = (NowPlayingActivity) target;
                // Holds the progressUpdater runnable that events 1, 2 and 3 post to or remove from
                // uiHandler.
                var androidxFragment = activity.progressUpdater;
                switch (event) {
                    case 1 -> {
                        androidx.fragment.app.Fragment fragment;
                        // The flag stops event 1 from posting the updater again until event 2 or 3
                        // has removed it and cleared the flag, so two event 1s in a row post it
                        // once.
                        if (!activity.progressTickerRunning) {
                            activity.uiHandler.post(androidxFragment);
                            activity.progressTickerRunning = true;
                        }
                        activity.playToggle.setChecked(true);
                        // Takes page 0 from the pager adapter; the marking applies only when that
                        // page is a PlaylistFragment2 whose adapter has a playing icon.
                        fragment = (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, 0);
                        if (fragment instanceof PlaylistFragment2 playlistFrag) {
                            SongListAdapter adapter = playlistFrag.playlistAdapter;
                            if (adapter != null && adapter.playingIcon != null) {
                                ((android.view.View) adapter.playingIcon).setSelected(true);
                                // Same selected-then-getCurrent order as on the list screens.
                                Drawable current = ((android.view.View) adapter.playingIcon).getBackground().getCurrent();
                                if (current instanceof AnimationDrawable) {
                                    ((AnimationDrawable) current).start();
                                }
                            }
                        }
                    }
                    case 2 -> {
                        activity.uiHandler.removeCallbacks(androidxFragment);
                        activity.progressTickerRunning = false;
                        activity.playToggle.setChecked(false);
                        var fragment = (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, 0);
                        if (fragment instanceof PlaylistFragment2 playlistFrag) {
                            SongListAdapter adapter = playlistFrag.playlistAdapter;
                            if (adapter != null && adapter.playingIcon != null) {
                                ((android.view.View) adapter.playingIcon).setSelected(false);
                            }
                        }
                    }
                    case 3 -> {
                        activity.uiHandler.removeCallbacks(androidxFragment);
                        activity.progressTickerRunning = false;
                        // With repeatMode 1 and getNextPosition() returning 0, the toggle is
                        // unchecked, the seek bar is reset to 0 and the time labels are redrawn;
                        // any other combination leaves them as they are.
                        var playlist = PlaybackManager.getInstance().playlist;
                        if (playlist.repeatMode == 1 && playlist.getNextPosition() == 0) {
                            activity.playToggle.setChecked(false);
                            activity.seekBar.setProgress(0);
                            activity.updateTimeLabels();
                        }
                        var fragment = (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, 0);
                        if (fragment instanceof PlaylistFragment2 playlistFrag) {
                            SongListAdapter adapter = playlistFrag.playlistAdapter;
                            if (adapter != null && adapter.playingIcon != null) {
                                ((android.view.View) adapter.playingIcon).setSelected(false);
                            }
                        }
                    }
                }
            }
            case 3 -> {
                TopDetailViewActivity activity2 = (TopDetailViewActivity) target;
                var fm = activity2.getSupportFragmentManager();
                switch (event) {
                    case 1 -> {
                        // Passes contentFrame here, where kind 0 passes adsBannerContainer.
                        MiscUtils.showOrHideMiniPlayer(activity2.contentFrame, fm);
                        // Same ordinal dispatch as runAction, except that playlist tracks (6) get
                        // the indicator selection and animation directly instead of
                        // applyTrackSelection.
                        switch (activity2.viewType.ordinal()) {
                            case 0 -> {
                                var fragment = fm.findFragmentByTag("AlbumTrackListFragment");
                                if (fragment instanceof AlbumTrackListFragment albumFrag && albumFrag.adapter != null) {
                                    albumFrag.adapter.refreshPlayingState();
                                }
                            }
                            case 2 -> {
                                var fragment = fm.findFragmentByTag("ArtistAlbumTrackListFragment");
                                if (fragment instanceof ArtistAlbumTrackListFragment artistFrag && artistFrag.adapter != null) {
                                    artistFrag.adapter.refreshPlayingState();
                                }
                            }
                            case 6 -> {
                                var fragment = fm.findFragmentByTag("PlaylistTrackListFragment");
                                if (fragment instanceof PlaylistTrackListFragment plFrag) {
                                    var adapter = plFrag.adapter;
                                    if (adapter != null && adapter.currentIndicator != null) {
                                        adapter.currentIndicator.setSelected(true);
                                        Drawable current = adapter.currentIndicator.getBackground().getCurrent();
                                        if (current instanceof AnimationDrawable) {
                                            ((AnimationDrawable) current).start();
                                        }
                                    }
                                }
                            }
                            case 5 -> {
                                var fragment = fm.findFragmentByTag("GenreArtistAlbumTrackListFragment");
                                if (fragment instanceof GenreArtistAlbumTrackListFragment genreFrag && genreFrag.trackAdapter != null) {
                                    genreFrag.trackAdapter.refreshPlayingState();
                                }
                            }
                        }
                    }
                    case 2, 3 -> {
                        // Deselection only; for albums, artists and genres it clears playingIcon
                        // instead of calling refreshPlayingState.
                        switch (activity2.viewType.ordinal()) {
                            case 0 -> {
                                var fragment = fm.findFragmentByTag("AlbumTrackListFragment");
                                if (fragment instanceof AlbumTrackListFragment albumFrag && albumFrag.adapter != null && albumFrag.adapter.playingIcon != null) {
                                    ((android.view.View) albumFrag.adapter.playingIcon).setSelected(false);
                                }
                            }
                            case 2 -> {
                                var fragment = fm.findFragmentByTag("ArtistAlbumTrackListFragment");
                                if (fragment instanceof ArtistAlbumTrackListFragment artistFrag && artistFrag.adapter != null && artistFrag.adapter.playingIcon != null) {
                                    ((android.view.View) artistFrag.adapter.playingIcon).setSelected(false);
                                }
                            }
                            case 6 -> {
                                var fragment = fm.findFragmentByTag("PlaylistTrackListFragment");
                                if (fragment instanceof PlaylistTrackListFragment plFrag && plFrag.adapter != null && plFrag.adapter.currentIndicator != null) {
                                    plFrag.adapter.currentIndicator.setSelected(false);
                                }
                            }
                            case 5 -> {
                                var fragment = fm.findFragmentByTag("GenreArtistAlbumTrackListFragment");
                                if (fragment instanceof GenreArtistAlbumTrackListFragment genreFrag && genreFrag.trackAdapter != null && genreFrag.trackAdapter.playingIcon != null) {
                                    ((android.view.View) genreFrag.trackAdapter.playingIcon).setSelected(false);
                                }
                            }
                        }
                    }
                }
            }
            default -> {
                MiniPlayerFragment mp = (MiniPlayerFragment) target;
                // updateProgressTask and updatePosted follow the same post-once scheme as
                // progressUpdater and progressTickerRunning above.
                var runnable = mp.updateProgressTask;
                switch (event) {
                    case 1 -> {
                        if (!mp.updatePosted) {
                            mp.handler.post(runnable);
                            mp.updatePosted = true;
                        }
                        mp.playToggle.setChecked(true);
                    }
                    case 2 -> {
                        mp.handler.removeCallbacks(runnable);
                        mp.updatePosted = false;
                        mp.playToggle.setChecked(false);
                    }
                    case 3 -> {
                        mp.handler.removeCallbacks(runnable);
                        mp.updatePosted = false;
                        PlayQueue queue = PlaybackManager.getInstance().playlist;
                        // A null queue skips the reset; otherwise the same repeatMode 1 and
                        // next-position-0 test unchecks the toggle and zeroes the seek bar.
                        if (queue != null && queue.repeatMode == 1 && queue.getNextPosition() == 0) {
                            mp.playToggle.setChecked(false);
                            mp.seekBar.setProgress(0);
                        }
                    }
                }
            }
        }
    }

    public final void release() {}
}
