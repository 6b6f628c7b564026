/*
 * Shows a detail screen for one media-library entry (an album, an artist, a genre, an artist or
 * album within a genre, or a playlist), chosen by a TabType passed in the launching intent.
 * onCreate builds the drawer, the ad pager and the toolbar, copies the entry's metadata from the
 * intent extras into that view's group of fields, draws the header through updateDetailHeader, and
 * places the matching list fragment in the content frame. For three of the views it also starts a
 * MediaStore cursor loader; the loaded rows are filtered to tracks the playback playlist contains
 * and replace that playlist's genreTracks or artistTracks list. onResume registers the listener
 * objects made in the constructor and redraws the header, and onPause removes those same
 * listeners.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.ui.callbacks.AccountStatusListener;
import app.ui.callbacks.ActivityEventHandler;
import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.DrawerToggleHelper;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.PersonalizationListener;
import app.ui.callbacks.ScreenCallback;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.TabType;
import app.ui.callbacks.TaggedDelegate;
import app.ui.callbacks.TopDetailClickListener;
import app.ui.callbacks.ViewClickListener2;

import com.google.android.material.tabs.TabLayoutMediator;

import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import app.albums.AdsPagerAdapter;
import app.albums.SongListAdapter;
import app.login.AlbumTrackListFragment;
import app.login.ArtistAlbumListFragment;
import app.login.ArtistAlbumTrackListFragment;
import app.login.GenreArtistAlbumListFragment;
import app.login.GenreArtistAlbumTrackListFragment;
import app.login.GenreArtistListFragment;
import app.login.PlaylistTrackListFragment;

import android.app.Dialog;

import app.playback.PlaybackManager;
import app.playback.Track;

import app.util2.MiscUtils;

import app.tracking.MediaUtils;

import app.hpeq.HpeqEffectManager;

import app.device.CtDeviceWrapper2;

import app.ui.TabConfigurator;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;

import logging.Logger;

import com.google.android.material.navigation.NavigationView;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.RequestBuilder;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Loader ids are TabType ordinals, so onCreateLoader and onLoadFinished tell the views apart by
 * comparing the id with an ordinal. The raw LoaderCallbacks type is why onLoadFinished receives an
 * Object and casts it to Cursor.
 */
public class TopDetailViewActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks {

    /**
     * Matches case 0 in onActivityResult, which re-checks a drawer item and resets the action bar
     * when that request returns.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * Callers put a serializable TabType under this key, and onCreate switches on the value it
     * finds here to pick the header fields, the fragment and the loader.
     */
    public final static String VIEW_TYPE = "TopDetailViewActivity.VIEW_TYPE";
    /**
     * The ALBUM_* keys are read only in the ALBUMTAB_TRACKS branch of onCreate. Each key string
     * must match the one the launching code uses exactly.
     */
    public final static String ALBUM_ID = "TopDetailViewActivity.ALBUM_ID";
    public final static String ALBUM_TITLE = "TopDetailViewActivity.ALBUM_TITLE";
    public final static String ALBUM_ARTIST = "TopDetailViewActivity.ALBUM_ARTIST";
    public final static String ALBUM_NOTRACKS = "TopDetailViewActivity.ALBUM_NOTRACKS";
    public final static String ALBUM_FIRSTTRACKID = "TopDetailViewActivity.ALBUM_FIRSTTRACKID";
    /**
     * The ARTISTTAB_* keys serve two views: ARTISTTAB_ALBUMS reads the artist-level keys, and
     * ARTISTTAB_ALBUM_TRACKS reads ARTISTTAB_ARTIST_ID plus the ARTISTTAB_ARTIST_ALBUM_* keys.
     */
    public final static String ARTISTTAB_ARTIST_ID = "TopDetailViewActivity.ARTISTTAB_ARTIST_ID";
    public final static String ARTISTTAB_ARTIST_NAME = "TopDetailViewActivity.ARTISTTAB_ARTIST_NAME";
    public final static String ARTISTTAB_NOOFALBUMS = "TopDetailViewActivity.ARTISTTAB_NOOFALBUMS";
    public final static String ARTISTTAB_NOOFTRACKS = "TopDetailViewActivity.ARTISTTAB_NOOFTRACKS";
    public final static String ARTISTTAB_FIRSTALBUMID = "TopDetailViewActivity.ARTISTTAB_FIRSTALBUMID";
    public final static String ARTISTTAB_FIRSTTRACKID = "TopDetailViewActivity.ARTISTTAB_FIRSTTRACKID";
    public final static String ARTISTTAB_ARTIST_ALBUM_ID = "TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_ID";
    public final static String ARTISTTAB_ARTIST_ALBUM_TITLE = "TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_TITLE";
    public final static String ARTISTTAB_ARTIST_ALBUM_ARTIST = "TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_ARTIST";
    public final static String ARTISTTAB_ARTIST_ALBUM_NOOFTRACKS = "TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_NOOFTRACKS";
    public final static String ARTISTTAB_ARTIST_ALBUM_FIRSTTRACKID = "TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_FIRSTTRACKID";
    public final static String GENRETAB_GENREID = "TopDetailViewActivity.GENRETAB_GENREID";
    public final static String GENRETAB_GENRENAME = "TopDetailViewActivity.GENRETAB_GENRENAME";
    public final static String GENRETAB_NOOFTRACKS = "TopDetailViewActivity.GENRETAB_NOOFTRACKS";
    /**
     * GENRETAB_ARTIST_GENREID and GENRETAB_ARTIST_ARTISTID are read by both the
     * GENRETAB_ARTIST_ALBUMS and GENRETAB_ARTIST_ALBUM_TRACKS branches. The three GENRETAB_ keys
     * above them belong only to GENRETAB_ARTIST.
     */
    public final static String GENRETAB_ARTIST_GENREID = "TopDetailViewActivity.GENRETAB_ARTIST_GENREID";
    public final static String GENRETAB_ARTIST_ARTISTID = "TopDetailViewActivity.GENRETAB_ARTIST_ARTISTID";
    public final static String GENRETAB_ARTIST_ARTISTNAME = "TopDetailViewActivity.GENRETAB_ARTIST_ARTISTNAME";
    public final static String GENRETAB_ARTIST_NOOFALBUMS = "TopDetailViewActivity.GENRETAB_ARTIST_NOOFALBUMS";
    public final static String GENRETAB_ARTIST_NOOFTRACKS = "TopDetailViewActivity.GENRETAB_ARTIST_NOOFTRACKS";
    public final static String GENRETAB_ARTIST_FIRSTALBUMID = "TopDetailViewActivity.GENRETAB_ARTIST_FIRSTALBUMID";
    public final static String GENRETAB_ARTIST_FIRSTTRACKID = "TopDetailViewActivity.GENRETAB_ARTIST_FIRSTTRACKID";
    public final static String GENRETAB_ARTIST_ALBUM_ALBUMID = "TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_ALBUMID";
    public final static String GENRETAB_ARTIST_ALBUM_ALBUMTITLE = "TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_ALBUMTITLE";
    public final static String GENRETAB_ARTIST_ALBUM_ALBUMARTIST = "TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_ALBUMARTIST";
    public final static String GENRETAB_ARTIST_ALBUM_NOOFTRACKS = "TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_NOOFTRACKS";
    /**
     * The key's spelling stands as it is, and callers must use this constant rather than retyping
     * the string.
     */
    public final static String GENRETAB_ARTIST_ALBUM_FIRSTRACKID = "TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_FIRSTRACKID";
    /**
     * The PLAYLIST_* keys are read only in the PLAYLISTTAB_TRACKS branch.
     */
    public final static String PLAYLIST_ID = "TopDetailViewActivity.PLAYLIST_ID";
    public final static String PLAYLIST_TITLE = "TopDetailViewActivity.PLAYLIST_TITLE";
    public final static String PLAYLIST_NOTRACKS = "TopDetailViewActivity.PLAYLIST_NOTRACKS";
    public final static String PLAYLIST_FIRSTALBUMID = "TopDetailViewActivity.PLAYLIST_FIRSTALBUMID";
    public final static String PLAYLIST_FIRSTTRACKID = "TopDetailViewActivity.PLAYLIST_FIRSTTRACKID";
    public final Handler handler = new Handler();
    /**
     * All eleven listener objects are built once in the constructor and held in final fields.
     * Unregistering needs the same reference that was registered, so onResume and onPause (and
     * onCreate and onDestroy for playerStateListener) always pass these exact instances.
     */
    public final ViewClickListener2 fabClickListener;
    public final DeferredActionRunnable accountMenuListener;
    public final ActivityEventHandler playerStateListener;
    public final ScreenCallback mediaStoreListener;
    public final AccountStatusListener accountStatusCallback;
    public final DeviceStateListener loginStateListener;
    public final OutputRouter trackChangeListener;
    public final TaggedDelegate nowPlayingListener;
    public final SxfiEventDispatcher playbackStateListener;
    public final ActivityHolder queueListener;
    public final PersonalizationListener serviceListener;

    /**
     * Set to this at the start of onCreate and stays null until then. It serves as the Context for
     * placeholder lookups and for every CursorLoader.
     */
    public TopDetailViewActivity activityContext;
    public NavigationView navigationView;
    /**
     * Null until onCreate inflates the drawer menu, which is why updateLoginIcon checks it before
     * use.
     */
    public Menu navigationMenu;
    public DrawerLayout drawerLayout;
    public DrawerToggleHelper drawerToggle;
    public ImageView albumArt;
    public TextView titleView;
    public TextView subtitleView;
    public TextView trackCountView;
    public FrameLayout contentFrame;
    public View bottomContainer;
    /**
     * Read from the intent in onCreate. It decides which field group updateDetailHeader draws from
     * on every later call.
     */
    public TabType viewType;

    //Album info
    public long albumId;
    public String albumTitle;
    public String albumArtist;
    public int albumTrackCount;
    /**
     * When the extra is absent it defaults to -1. It is used only to choose the placeholder
     * artwork, never to load the image itself.
     */
    public long albumFirstTrackId;
    //Artist info
    public long artistId;
    public String artistName;
    public int artistAlbumCount;
    public int artistTrackCount;
    /**
     * Read with getLong and no default, so a missing extra leaves 0 here rather than the -1 used
     * for the ids above.
     */
    public long artistFirstAlbumId;
    public long artistFirstTrackId;
    //Artist Album info
    public long artistAlbumId;
    public String artistAlbumTitle;
    public String artistAlbumArtist;
    public int artistAlbumTrackCount;
    public long artistAlbumFirstTrackId;
    //Genre info
    public long genreId;
    public String genreName;
    public int genreTrackCount;
    //Genre Artist info
    public long genreArtistGenreId;
    public long genreArtistArtistId;
    public String genreArtistName;
    public int genreArtistAlbumCount;
    public int genreArtistTrackCount;
    public long genreArtistFirstAlbumId;
    public long genreArtistFirstTrackId;
    //Genre Artist Album info
    public long genreArtistAlbumId;
    public String genreArtistAlbumTitle;
    public String genreArtistAlbumArtist;
    public int genreArtistAlbumTrackCount;
    public long genreArtistAlbumFirstTrackId;
    //Playlist info
    public long playlistId;
    public String playlistTitle;
    public int playlistTrackCount;
    public long playlistFirstAlbumId;
    public long playlistFirstTrackId;
    /**
     * Filled in onCreate with the non-expired ads, and its ads list decides whether the drawer
     * header shows the pager or the no-ads image.
     */
    public AdsPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    /**
     * Created and attached at most once, and only when there is at least one ad to page through.
     */
    public TabLayoutMediator tabMediator;
    public Dialog settingUpDeviceDialog;

    /**
     * Every listener receives this activity except accountStatusCallback, which is built from an
     * int alone. The int arguments are passed on to those classes unchanged.
     */
    public TopDetailViewActivity() {

        fabClickListener = new ViewClickListener2(3, this);
        accountMenuListener = new DeferredActionRunnable(3, this);
        playerStateListener = new ActivityEventHandler(3, this);
        mediaStoreListener = new ScreenCallback(3, this);
        accountStatusCallback = new AccountStatusListener(1);
        loginStateListener = new DeviceStateListener(5, this);
        trackChangeListener = new OutputRouter(5, this);
        nowPlayingListener = new TaggedDelegate(1, this);
        playbackStateListener = new SxfiEventDispatcher(5, this);
        queueListener = new ActivityHolder(this, 4);
        serviceListener = new PersonalizationListener(4, this);
    }

    /**
     * Hands the DeviceManager's current active device, the drawer menu and a TextView found by
     * numeric resource id to MiscUtils, which updates that part of the UI. onResume calls it only
     * while the drawer is open.
     */
    public void updateAccountMenu() {
        Menu menu = navigationView.getMenu();
        TextView userInfo = findViewById(2131296831);
        MiscUtils.updateActivePlaybackDeviceUI(
                DeviceManager.getInstance().activeDevice,
                menu,
                userInfo);
    }

    /**
     * The check mark follows SXFIDeviceManager.hasUsbOrBleReadyDevice, whatever the local variable
     * is called. When that is false the icon becomes INVISIBLE rather than GONE, so the menu row
     * keeps its layout. The nav_login item must have an action view that contains a menuIcon view.
     */
    public void updateLoginIcon() {
        boolean isLoggedIn = SXFIDeviceManager.getInstance().hasUsbOrBleReadyDevice();

        if (navigationMenu != null) {
            MenuItem itemLogin = navigationMenu.findItem(R.id.nav_login);
            View actionView = itemLogin.getActionView();
            ImageView iconView = actionView.findViewById(R.id.menuIcon);

            if (isLoggedIn) {
                iconView.setImageResource(R.drawable.ic_check);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Redraws the header (artwork, title, subtitle, count line) from the field group that matches
     * viewType, then asks an already-attached list fragment to refresh its now-playing display.
     * onCreate calls it after the extras are read, and onResume calls it again so the
     * playing-track highlight catches up after returning to the screen.
     */
    public void updateDetailHeader() {
        FragmentManager fm = getSupportFragmentManager();

        // The switch has no default branch, so a TabType not listed here leaves the header views
        // exactly as the layout defines them.
        switch (viewType) {
            case ALBUMTAB_TRACKS: {
                //Update artwork
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, albumFirstTrackId);
                // Glide shows the placeholder while loading, the same drawable if the load fails,
                // and again as the fallback when the model is null. withNoTransition swaps the
                // image in without a fade.
                RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(albumId));
                // The casts are needed because RequestBuilder is used as a raw type, so each
                // chained call returns the raw base options type.
                request = (RequestBuilder) request.placeholder(placeholder);
                request = (RequestBuilder) request.error(placeholder);
                request = (RequestBuilder) request.fallback(placeholder);
                RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
                transitionRequest.into(albumArt);

                //Update title
                String title = MiscUtils.localizeUnknownAlbum(albumTitle);
                titleView.setText(title);

                //Update subtitle
                String subtitle = MiscUtils.localizeUnknownArtist(albumArtist);
                subtitleView.setText(subtitle);

                //Update track count
                Resources res = getResources();
                // getQuantityString picks the plural form from the count and also formats the
                // count into it. For example, 1 selects the singular form and 12 selects the
                // "other" form with 12 inserted.
                String numTracks = res.getQuantityString(R.plurals.track_count, albumTrackCount, albumTrackCount);
                trackCountView.setText(numTracks);

                //Update current playing track settings
                Fragment fragment = fm.findFragmentByTag(AlbumTrackListFragment.class.getSimpleName());
                if (fragment instanceof AlbumTrackListFragment) {
                    AlbumTrackListFragment albumTrackListFragment = (AlbumTrackListFragment) fragment;
                    SongListAdapter adapter = albumTrackListFragment.adapter;
                    // The adapter can still be null if the fragment has not built its list yet, so
                    // the refresh is skipped in that case.
                    if (adapter != null) {
                        adapter.refreshPlayingState();
                    }
                }
                break;
            }
            // For an artist, the subtitle line holds the album count and the third line holds the
            // track count. The artwork comes from the first album, and no list fragment is
            // refreshed.
            case ARTISTTAB_ALBUMS: {
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, artistFirstTrackId);
                RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(artistFirstAlbumId));
                request = (RequestBuilder) request.placeholder(placeholder);
                request = (RequestBuilder) request.error(placeholder);
                request = (RequestBuilder) request.fallback(placeholder);
                RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
                transitionRequest.into(albumArt);

                String title = MiscUtils.localizeUnknownArtist(artistName);
                titleView.setText(title);

                Resources res = getResources();
                String numAlbums = res.getQuantityString(R.plurals.album_count, artistAlbumCount, artistAlbumCount);
                subtitleView.setText(numAlbums);

                String numTracks = res.getQuantityString(R.plurals.track_count, artistTrackCount, artistTrackCount);
                trackCountView.setText(numTracks);
                break;
            }
            case ARTISTTAB_ALBUM_TRACKS: {
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, artistAlbumFirstTrackId);
                RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(artistAlbumId));
                request = (RequestBuilder) request.placeholder(placeholder);
                request = (RequestBuilder) request.error(placeholder);
                request = (RequestBuilder) request.fallback(placeholder);
                RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
                transitionRequest.into(albumArt);

                String title = MiscUtils.localizeUnknownAlbum(artistAlbumTitle);
                titleView.setText(title);

                String subtitle = MiscUtils.localizeUnknownArtist(artistAlbumArtist);
                subtitleView.setText(subtitle);

                Resources res = getResources();
                String numTracks = res.getQuantityString(R.plurals.track_count, artistAlbumTrackCount, artistAlbumTrackCount);
                trackCountView.setText(numTracks);

                Fragment fragment = fm.findFragmentByTag(ArtistAlbumTrackListFragment.class.getSimpleName());
                if (fragment instanceof ArtistAlbumTrackListFragment) {
                    ArtistAlbumTrackListFragment artistAlbumTrackFragment = (ArtistAlbumTrackListFragment) fragment;
                    SongListAdapter adapter = artistAlbumTrackFragment.adapter;
                    if (adapter != null) {
                        adapter.refreshPlayingState();
                    }
                }
                break;
            }
            // No artwork is loaded here; onLoadFinished sets it later from the first track the
            // genre loader keeps. The track count goes into the subtitle, and the third line is
            // set to GONE, which no other branch reverses.
            case GENRETAB_ARTIST: {
                String title = MiscUtils.localizeUnknownGenre(genreName);
                titleView.setText(title);

                Resources res = getResources();
                String numTracks = res.getQuantityString(R.plurals.track_count, genreTrackCount, genreTrackCount);
                subtitleView.setText(numTracks);

                trackCountView.setVisibility(View.GONE);
                break;
            }
            case GENRETAB_ARTIST_ALBUMS: {
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, genreArtistFirstTrackId);
                RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(genreArtistFirstAlbumId));
                request = (RequestBuilder) request.placeholder(placeholder);
                request = (RequestBuilder) request.error(placeholder);
                request = (RequestBuilder) request.fallback(placeholder);
                RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
                transitionRequest.into(albumArt);

                String title = MiscUtils.localizeUnknownArtist(genreArtistName);
                titleView.setText(title);

                Resources res = getResources();
                String numAlbums = res.getQuantityString(R.plurals.album_count, genreArtistAlbumCount, genreArtistAlbumCount);
                subtitleView.setText(numAlbums);

                String numTracks = res.getQuantityString(R.plurals.track_count, genreArtistTrackCount, genreArtistTrackCount);
                trackCountView.setText(numTracks);
                break;
            }
            case GENRETAB_ARTIST_ALBUM_TRACKS: {
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, genreArtistAlbumFirstTrackId);
                RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(genreArtistAlbumId));
                request = (RequestBuilder) request.placeholder(placeholder);
                request = (RequestBuilder) request.error(placeholder);
                request = (RequestBuilder) request.fallback(placeholder);
                RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
                transitionRequest.into(albumArt);

                String title = MiscUtils.localizeUnknownAlbum(genreArtistAlbumTitle);
                titleView.setText(title);

                String subtitle = MiscUtils.localizeUnknownArtist(genreArtistAlbumArtist);
                subtitleView.setText(subtitle);

                Resources res = getResources();
                String numTracks = res.getQuantityString(R.plurals.track_count, genreArtistAlbumTrackCount, genreArtistAlbumTrackCount);
                trackCountView.setText(numTracks);

                Fragment fragment = fm.findFragmentByTag(GenreArtistAlbumTrackListFragment.class.getSimpleName());
                if (fragment instanceof GenreArtistAlbumTrackListFragment) {
                    GenreArtistAlbumTrackListFragment genreArtistAlbumTrackFragment = (GenreArtistAlbumTrackListFragment) fragment;
                    SongListAdapter adapter = genreArtistAlbumTrackFragment.trackAdapter;
                    if (adapter != null) {
                        adapter.refreshPlayingState();
                    }
                }
                break;
            }
            // The subtitle is the fixed playlist label. The fragment refresh goes through
            // applyTrackSelection instead of an adapter's refreshPlayingState.
            case PLAYLISTTAB_TRACKS: {
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, playlistFirstTrackId);
                RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(playlistFirstAlbumId));
                request = (RequestBuilder) request.placeholder(placeholder);
                request = (RequestBuilder) request.error(placeholder);
                request = (RequestBuilder) request.fallback(placeholder);
                RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
                transitionRequest.into(albumArt);

                String title = MiscUtils.localizeUnknownPlaylist(playlistTitle);
                titleView.setText(title);

                String subtitle = getString(R.string.playlist);
                subtitleView.setText(subtitle);

                Resources res = getResources();
                String numTracks = res.getQuantityString(R.plurals.track_count, playlistTrackCount, playlistTrackCount);
                trackCountView.setText(numTracks);

                Fragment fragment = fm.findFragmentByTag(PlaylistTrackListFragment.class.getSimpleName());
                if (fragment instanceof PlaylistTrackListFragment) {
                    PlaylistTrackListFragment playlistTrackListFragment = (PlaylistTrackListFragment) fragment;
                    playlistTrackListFragment.applyTrackSelection();
                }
                break;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Navigation is delegated to MiscUtils along with the drawer and menuItemId. Returning
        // true tells NavigationView to show the tapped item as selected.
        MiscUtils.navigateToMenuItem(drawerLayout, menuItemId, menuItem.getItemId(), this);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActionBar helper;
        SXFIDeviceManager dm;

        switch (requestCode) {
            case 0:
                // The drawer item is re-checked by numeric resource id, and then the action bar
                // gets the same title-hidden, up-arrow state that onCreateOptionsMenu sets.
                navigationView.setCheckedItem(2131296567);
                helper = getSupportActionBar();
                if (helper != null) {
                    helper.setDisplayShowTitleEnabled(false);
                    helper.setDisplayHomeAsUpEnabled(true);
                }
                break;
            case 2:
                // A request 2 result that arrives without an Intent does nothing, so the
                // head-profile send starts only when data came back.
                if (data == null) {
                    break;
                }

                dm = SXFIDeviceManager.getInstance();
                // The update flags are reset first so the send that follows starts from cleared
                // state.
                dm.resetHeadProfileUpdateFlags();
                dm.startSendHeadProfileData(null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pager_transform_sdk31);
        Logger.log("TopDetailViewActivity", "onCreate>", true);

        activityContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Unlike the listeners handled in onResume and onPause, this one is registered for the
        // activity's whole lifetime and is removed in onDestroy.
        SXFIDeviceManager.getInstance().registerMyDevicesListener(playerStateListener);

        NavigationView navigationView1 = findViewById(R.id.nav_view);
        this.navigationView = navigationView1;
        navigationView1.setNavigationItemSelectedListener(this);
        // getHeaderView(0) below fetches this header, which relies on it being the drawer's first
        // header view.
        navigationView1.inflateHeaderView(R.layout.drawer_header_layout);
        navigationView1.inflateMenu(R.menu.drawer_view);
        // Must be set before updateLoginIcon runs further down; otherwise that method would skip
        // the icon update.
        navigationMenu = navigationView1.getMenu();

        // The reset-head-profile item is made visible only when the debug log flag is on; this
        // code never hides it.
        if (Common.debugLogMode) {
            navigationView1.getMenu().findItem(R.id.nav_resetHeadProfile).setVisible(true);
        }

        View headerView = navigationView1.getHeaderView(0);

        viewPager = headerView.findViewById(R.id.viewPager);
        ImageView noAdsImage = headerView.findViewById(R.id.noAdsImage);
        TabLayout tabLayout = headerView.findViewById(R.id.tabLayout);
        TextView tvUserInfo = headerView.findViewById(R.id.tv_userinfo);

        tvUserInfo.setText(SXFIAccountMgr.getInstance().getUserID());

        noAdsImage.setOnClickListener(new TopDetailClickListener(this, 0));

        // The returned list is what the pager receives, so only the ads it contains can be shown.
        ArrayList adsResponsesNonExpired = AdsManager.getInstance().removeExpiredAds();
        pagerAdapter = new AdsPagerAdapter(getSupportFragmentManager(), getLifecycle(), 1);
        pagerAdapter.setData(adsResponsesNonExpired);

        // With no ads, the drawer header shows only the no-ads image, and both the pager and its
        // tab indicator are removed from layout.
        if (pagerAdapter.ads.isEmpty()) {
            noAdsImage.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            noAdsImage.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            viewPager.setAdapter(pagerAdapter);

            // The null check keeps a TabLayout from getting a second mediator attached to the same
            // pager.
            if(tabMediator == null){
                tabMediator = new TabLayoutMediator(
                        tabLayout,
                        viewPager,
                        new TabConfigurator(2)
                );
                tabMediator.attach();
            }


            // Tab indicators appear only when there are at least two pages. With a single ad the
            // tabs become INVISIBLE, which keeps their space in the header.
            if (pagerAdapter != null && pagerAdapter.getItemCount() > 1) {
                tabLayout.setVisibility(View.VISIBLE); // Show TabLayout
            }else{
                tabLayout.setVisibility(View.INVISIBLE); // Hide TabLayout
            }
        }

        DrawerLayout drawerLayout1 = findViewById(R.id.drawer_layout);
        this.drawerLayout = drawerLayout1;
        // The toggle's navigation clicks go to a TopDetailClickListener, installed in place of
        // whatever listener it had before.
        DrawerToggleHelper drawerToggle1 = new DrawerToggleHelper(this, this, drawerLayout1, toolbar, 2);
        this.drawerToggle = drawerToggle1;
        drawerToggle1.showIndicator();
        drawerToggle1.navigationClickListener = new TopDetailClickListener(this, 1);
        updateLoginIcon();
        drawerLayout1.addDrawerListener(drawerToggle1);
        // syncState aligns the toolbar indicator with the drawer's current open or closed state,
        // including a state restored after recreation.
        drawerToggle1.syncState();

        albumArt = findViewById(R.id.album_art);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.sub_title1);
        trackCountView = findViewById(R.id.sub_title2);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(fabClickListener);

        // Found by numeric resource id, and later handed to MiscUtils in onResume to show or hide
        // the mini player.
        contentFrame = findViewById(2131296473);

        //Check to see which view is passed in via the bundle
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Each branch below reads its own extras again from getIntent; this first read is used
            // only to obtain viewType.
            viewType = (TabType) data.getSerializable(VIEW_TYPE);
        }

        FragmentManager fm = getSupportFragmentManager();
        switch (viewType) {
            case ALBUMTAB_TRACKS: {
                setTitle(getResources().getString(R.string.track));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // Missing extras fall back to defaults: the ids to -1, the strings to null, and
                // the track count to 0, which the header then shows through the zero plural form.
                if (extras != null) {
                    albumId = extras.getLong(ALBUM_ID, -1);
                    albumTitle = extras.getString(ALBUM_TITLE);
                    albumArtist = extras.getString(ALBUM_ARTIST);
                    albumTrackCount = extras.getInt(ALBUM_NOTRACKS);
                    albumFirstTrackId = extras.getLong(ALBUM_FIRSTTRACKID, -1);
                }
                // Called after the fields are filled, because updateDetailHeader reads them
                // directly.
                updateDetailHeader();

                final String fragmentName = AlbumTrackListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                // A fragment restored by the FragmentManager after recreation is reused, so its
                // state survives. A new one gets arguments under plain keys such as "ALBUM_ID",
                // which differ from the intent's extra keys.
                if (fragment == null) {
                    Logger.log("AlbumTrackListFragment", "newInstance", true);
                    fragment = new AlbumTrackListFragment();
                    Bundle args = new Bundle();
                    args.putLong("ALBUM_ID", albumId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                // replace clears whatever was in content_frame and tags the fragment with its
                // simple class name, which lets updateDetailHeader find it again.
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                break;
            }

            case ARTISTTAB_ALBUMS: {
                setTitle(getResources().getString(R.string.album));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    artistId = extras.getLong(ARTISTTAB_ARTIST_ID, -1);
                    artistName = extras.getString(ARTISTTAB_ARTIST_NAME);
                    artistAlbumCount = extras.getInt(ARTISTTAB_NOOFALBUMS);
                    artistTrackCount = extras.getInt(ARTISTTAB_NOOFTRACKS);
                    artistFirstAlbumId = extras.getLong(ARTISTTAB_FIRSTALBUMID);
                    artistFirstTrackId = extras.getLong(ARTISTTAB_FIRSTTRACKID);
                }
                updateDetailHeader();

                final String fragmentName = ArtistAlbumListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                if (fragment == null) {
                    Logger.log("ArtistAlbumListFragment", "newInstance", true);
                    fragment = new ArtistAlbumListFragment();
                    Bundle args = new Bundle();
                    args.putLong("ARTIST_ID", artistId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                // The loader id is the TabType ordinal, so onCreateLoader picks the
                // ARTISTTAB_ALBUMS query. Only this branch and the two genre-list branches start a
                // loader.
                getLoaderManager().initLoader(viewType.ordinal(), null, this);
                break;
            }

            case ARTISTTAB_ALBUM_TRACKS: {
                setTitle(getResources().getString(R.string.track));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // artistId is read here as well because the track list fragment also receives
                    // it as "ARTIST_ID".
                    artistId = extras.getLong(ARTISTTAB_ARTIST_ID, -1);

                    artistAlbumId = extras.getLong(ARTISTTAB_ARTIST_ALBUM_ID, -1);
                    artistAlbumTitle = extras.getString(ARTISTTAB_ARTIST_ALBUM_TITLE);
                    artistAlbumArtist = extras.getString(ARTISTTAB_ARTIST_ALBUM_ARTIST);
                    artistAlbumTrackCount = extras.getInt(ARTISTTAB_ARTIST_ALBUM_NOOFTRACKS);
                    artistAlbumFirstTrackId = extras.getLong(ARTISTTAB_ARTIST_ALBUM_FIRSTTRACKID, -1);
                }
                updateDetailHeader();

                final String fragmentName = ArtistAlbumTrackListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                if (fragment == null) {
                    Logger.log("ArtistAlbumTrackListFragment", "newInstance", true);
                    fragment = new ArtistAlbumTrackListFragment();
                    Bundle args = new Bundle();
                    args.putLong("ALBUM_ID", artistAlbumId);
                    args.putLong("ARTIST_ID", artistId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                break;
            }

            case GENRETAB_ARTIST: {
                setTitle(getResources().getString(R.string.genre));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    genreId = extras.getLong(GENRETAB_GENREID, -1);
                    genreName = extras.getString(GENRETAB_GENRENAME);
                    genreTrackCount = extras.getInt(GENRETAB_NOOFTRACKS);
                }
                updateDetailHeader();

                final String fragmentName = GenreArtistListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                if (fragment == null) {
                    Logger.log("GenreArtistListFragment", "newInstance", true);
                    fragment = new GenreArtistListFragment();
                    Bundle args = new Bundle();
                    args.putLong("GENRE_ID", genreId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                getLoaderManager().initLoader(viewType.ordinal(), null, this);
                break;
            }

            case GENRETAB_ARTIST_ALBUMS: {
                setTitle(getResources().getString(R.string.album));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    genreArtistGenreId = extras.getLong(GENRETAB_ARTIST_GENREID, -1);
                    genreArtistArtistId = extras.getLong(GENRETAB_ARTIST_ARTISTID, -1);
                    genreArtistName = extras.getString(GENRETAB_ARTIST_ARTISTNAME);
                    genreArtistAlbumCount = extras.getInt(GENRETAB_ARTIST_NOOFALBUMS);
                    genreArtistTrackCount = extras.getInt(GENRETAB_ARTIST_NOOFTRACKS);
                    genreArtistFirstAlbumId = extras.getLong(GENRETAB_ARTIST_FIRSTALBUMID);
                    genreArtistFirstTrackId = extras.getLong(GENRETAB_ARTIST_FIRSTTRACKID);
                }
                updateDetailHeader();

                final String fragmentName = GenreArtistAlbumListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                if (fragment == null) {
                    Logger.log("GenreArtistAlbumListFragment", "newInstance", true);
                    fragment = new GenreArtistAlbumListFragment();
                    Bundle args = new Bundle();
                    args.putLong("GENRE_ID", genreArtistGenreId);
                    args.putLong("ARTIST_ID", genreArtistArtistId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                getLoaderManager().initLoader(viewType.ordinal(), null, this);
                break;
            }

            case GENRETAB_ARTIST_ALBUM_TRACKS: {
                setTitle(getResources().getString(R.string.track));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    genreArtistGenreId = extras.getLong(GENRETAB_ARTIST_GENREID, -1);
                    genreArtistArtistId = extras.getLong(GENRETAB_ARTIST_ARTISTID, -1);

                    genreArtistAlbumId = extras.getLong(GENRETAB_ARTIST_ALBUM_ALBUMID, -1);
                    genreArtistAlbumTitle = extras.getString(GENRETAB_ARTIST_ALBUM_ALBUMTITLE);
                    genreArtistAlbumArtist = extras.getString(GENRETAB_ARTIST_ALBUM_ALBUMARTIST);
                    genreArtistAlbumTrackCount = extras.getInt(GENRETAB_ARTIST_ALBUM_NOOFTRACKS);
                    // Unlike this view's other ids, this one has no -1 default, so a missing extra
                    // gives 0 for the placeholder lookup.
                    genreArtistAlbumFirstTrackId = extras.getLong(GENRETAB_ARTIST_ALBUM_FIRSTRACKID);
                }
                updateDetailHeader();

                final String fragmentName = GenreArtistAlbumTrackListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                if (fragment == null) {
                    Logger.log("GenreArtistAlbumTrackListFragment", "newInstance", true);
                    fragment = new GenreArtistAlbumTrackListFragment();
                    Bundle args = new Bundle();
                    args.putLong("ALBUM_ID", genreArtistAlbumId);
                    args.putLong("ARTIST_ID", genreArtistArtistId);
                    args.putLong("GENRE_ID", genreArtistGenreId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                break;
            }

            case PLAYLISTTAB_TRACKS: {
                setTitle(getResources().getString(R.string.playlist_title));

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    playlistId = extras.getLong(PLAYLIST_ID, -1);
                    playlistTitle = extras.getString(PLAYLIST_TITLE);
                    playlistTrackCount = extras.getInt(PLAYLIST_NOTRACKS);
                    // The playlist's first album and first track ids default to 0 when absent, and
                    // header artwork and placeholder are looked up from them.
                    playlistFirstAlbumId = extras.getLong(PLAYLIST_FIRSTALBUMID);
                    playlistFirstTrackId = extras.getLong(PLAYLIST_FIRSTTRACKID);
                }
                updateDetailHeader();

                final String fragmentName = PlaylistTrackListFragment.class
                        .getSimpleName();
                Fragment fragment = fm
                        .findFragmentByTag(fragmentName);
                if (fragment == null) {
                    Logger.log("PlaylistTrackListFragment", "newInstance", true);
                    fragment = new PlaylistTrackListFragment();
                    Bundle args = new Bundle();
                    args.putLong("PLAYLIST_ID", playlistId);
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment,
                        fragmentName);
                transaction.commit();
                break;
            }
        }

        // Assigned last, after every branch has committed its fragment.
        bottomContainer = findViewById(R.id.mm_container);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader result;
        String selection;
        Uri uri;
        if (id == TabType.ARTISTTAB_ALBUMS.ordinal()) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The artist id is concatenated into the selection as a number without selectionArgs.
            // For example, artistId 42 gives "artist_id==42 AND is_music!= 0", which keeps only
            // music rows by that artist from the external audio table.
            selection = "artist_id==" + artistId + " AND is_music!= 0";
            result = new CursorLoader(activityContext, uri, null, selection,
                    null, null);
        } else if (id == TabType.GENRETAB_ARTIST_ALBUMS.ordinal()) {
            // This queries the member table of one genre and then narrows it to the chosen artist,
            // so the rows are that artist's tracks within that genre.
            uri = MediaStore.Audio.Genres.Members.getContentUri(
                    "external", genreArtistGenreId);
            selection = "artist_id==" + genreArtistArtistId + " AND is_music!= 0";
            result = new CursorLoader(activityContext, uri, null, selection,
                null, null);
        } else if (id == TabType.GENRETAB_ARTIST.ordinal()) {
            uri = MediaStore.Audio.Genres.Members.getContentUri(
                    "external", genreId);
            // All music rows of the genre are kept, with no artist filter.
            selection = "is_music!= 0";
            result = new CursorLoader(activityContext, uri, null, selection,
                null, null);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is closed no items are inflated; returning true displays an empty menu
        // and keeps the up arrow showing. When the drawer is open, the superclass decides.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            ActionBar helper = getSupportActionBar();
            if (helper != null) {
                helper.setDisplayShowTitleEnabled(false);
                helper.setDisplayHomeAsUpEnabled(true);
            }
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration made in onCreate, so the device manager holds no listener tied
        // to this activity after destruction.
        SXFIDeviceManager.getInstance().unregisterMyDevicesListener(playerStateListener);
        Logger.log("TopDetailViewActivity", "onDestroy>", true);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        ArrayList<Track> trackList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int titleColumn = cursor.getColumnIndex("title");
                int idColumn = cursor.getColumnIndex("_id");
                int artistNameColumn = cursor.getColumnIndex("artist");
                int artistIdColumn = cursor.getColumnIndex("artist_id");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int durationColumn = cursor.getColumnIndex("duration");

                do {
                    String trackTitle;
                    String artistName;
                    long artistId, thisId, trackDuration, trackAlbumId;

                    thisId = cursor.getLong(idColumn);

                    // Only ids the playback playlist contains become Tracks, and rows it lacks are
                    // skipped without reading their other columns. For example, a cursor of 10
                    // rows with 4 ids in the playlist produces a list of 4.
                    if (PlaybackManager.getInstance().playlist.containsTrack(thisId)) {
                        trackTitle = cursor.getString(titleColumn);
                        artistName = cursor.getString(artistNameColumn);
                        artistId = cursor.getLong(artistIdColumn);
                        trackDuration = cursor.getLong(durationColumn);
                        // trackAlbumId holds the album_id column, and that is what
                        // goes into the Track's album field. It is read back as albumId when the
                        // genre artwork is chosen below.
                        trackAlbumId = cursor.getLong(albumIdColumn);
                        trackList.add(new Track(thisId, trackTitle, artistName,
                                trackAlbumId, trackDuration));
                    }
                } while (cursor.moveToNext());
            }
        }
        if (loader.getId() == TabType.GENRETAB_ARTIST.ordinal()) {
            ArrayList<Track> tracks = PlaybackManager.getInstance().playlist.genreTracks;
            // Clearing and refilling mutates the existing list in place, so any holder of this
            // list reference sees the new contents. A load that keeps no tracks leaves it empty.
            tracks.clear();
            tracks.addAll(trackList);
            // The genre header artwork comes from the first kept track, which updateDetailHeader
            // does not set for this view. With no kept tracks the artwork stays as the layout
            // defines it.
            if (!trackList.isEmpty() && trackList.get(0) != null) {
            long albumTrackId = trackList.get(0).id;
            long albumArtId = trackList.get(0).albumId;

            // The placeholder is chosen from the track id, while the image itself is loaded from
            // that track's album id.
            int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activityContext, albumTrackId);
            RequestBuilder request = com.bumptech.glide.Glide.with(this).load(MediaUtils.getAlbumArtUri(albumArtId));
            request = (RequestBuilder) request.placeholder(placeholder);
            request = (RequestBuilder) request.error(placeholder);
            request = (RequestBuilder) request.fallback(placeholder);
            RequestBuilder transitionRequest = request.transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition());
            transitionRequest.into(albumArt);
            }
        } else {
            ArrayList<Track> tracks = PlaybackManager.getInstance().playlist.artistTracks;
            tracks.clear();
            tracks.addAll(trackList);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow is routed through onBackPressed, so an open drawer closes
        // before the activity is left.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing this field detaches nowPlayingListener, since the manager holds only one
        // listener in this slot and onResume set it.
        HpeqEffectManager.getInstance().deviceChangeListener = null;
        SXFIDeviceManager.getInstance().unregisterPersonalizationListener(serviceListener);
        SXFIDeviceManager.getInstance().unregisterSettingUpListener(queueListener);
        SXFIDeviceManager.getInstance().unregisterActiveCtDeviceListener(trackChangeListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(loginStateListener);
        SXFIAccountMgr.getInstance().unregisterSXFIAccountStatusCallback(accountStatusCallback);
        PlaybackManager.getInstance().removePlayStateListener(mediaStoreListener);

        CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().usbCtDevice;
        // This uses the same condition as onResume, so the device info listener is removed only
        // when a device is connected and usbCtDevice is present.
        if (DeviceManager.getInstance().hasConnectedDevice()) {
            if (device != null) {
                device.unregisterCtDeviceInfoListener(playbackStateListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redrawn on every resume so the now-playing highlight in the list fragment follows
        // changes made on other screens.
        updateDetailHeader();

        PlaybackManager.getInstance().addPlayStateListener(mediaStoreListener);
        SXFIAccountMgr.getInstance().registerSXFIAccountStatusCallback(accountStatusCallback);
        DeviceManager.getInstance().registerDeviceInfoListener(loginStateListener);
        SXFIDeviceManager.getInstance().registerActiveCtDeviceListener(trackChangeListener);
        SXFIDeviceManager.getInstance().registerSettingUpListener(queueListener);
        SXFIDeviceManager.getInstance().registerPersonalizationListener(serviceListener);

        // This slot holds a single listener, so whichever screen resumed last owns it until its
        // onPause clears it.
        HpeqEffectManager.getInstance().deviceChangeListener = nowPlayingListener;

        CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().usbCtDevice;
        if (DeviceManager.getInstance().hasConnectedDevice()) {
            if (device != null) {
                device.registerCtDeviceInfoListener(playbackStateListener);
            }
        }

        updateLoginIcon();

        // The account area of the drawer is refreshed only when the drawer is open at resume time.
        if (drawerLayout != null &&
                drawerLayout.isDrawerOpen(GravityCompat.START)) {
            updateAccountMenu();
        }

        // Receives the content frame and the FragmentManager so that MiscUtils can decide whether
        // the mini player should be shown.
        MiscUtils.showOrHideMiniPlayer(contentFrame, getSupportFragmentManager());
    }
}
