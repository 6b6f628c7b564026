/*
 * Supplies fragments and titles to a view pager for one of two hosts, chosen by kind. Kind 0 reads
 * the main activity's list of TabEntry items and builds a list fragment per title, passing the
 * title and loader id as arguments. Any other kind reads the now-playing activity's page titles
 * and reuses tagged fragments the fragment manager still holds. The host's list is read live, so
 * any change to it must be followed by notifyDataSetChanged.
 */
package app.ui.callbacks;

import app.login.AlbumGridFragment;
import app.login.DeviceListFragment;
import app.login.ItemListFragment;
import app.login.ItemListFragment2;
import app.login.NowPlayingFragment;
import app.login.PlaylistFragment;
import app.login.PlaylistFragment2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;

import logging.Logger;

public final class SectionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * 0 means the host is a MainActivity and anything else a NowPlayingActivity; each method casts
     * host to match.
     */
    public final int kind;
    public final BaseActivity host;

    public SectionPagerAdapter(BaseActivity baseActivity, FragmentManager fragmentManager, int i) {
        super(fragmentManager);
        this.kind = i;
        this.host = baseActivity;
    }

    @Override
    public int getItemPosition(Object object) {
        switch (this.kind) {
            case 0:
                // -2 is POSITION_NONE, so every notifyDataSetChanged drops and rebuilds all main
                // tabs, keeping pages in step when tabs are added, removed or reordered.
                return -2;
            default:
                return super.getItemPosition(object);
        }
    }

    @Override
    public final int getCount() {
        switch (this.kind) {
            case 0:
                // The count follows the live list size, so an empty list shows no pages.
                return ((MainActivity) this.host).mMediaItems.size();
            default:
                return ((NowPlayingActivity) this.host).pageTitles.size();
        }
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        switch (this.kind) {
            case 0:
                return ((TabEntry) ((MainActivity) this.host).mMediaItems.get(i)).title;
            default:
                return (CharSequence) ((NowPlayingActivity) this.host).pageTitles.get(i);
        }
    }

    @Override
    public final Fragment getItem(int i) {
        Fragment fragment = null;
        BaseActivity baseActivity = this.host;
        switch (this.kind) {
            case 0:
                TabEntry tabEntry = (TabEntry) ((MainActivity) baseActivity).mMediaItems.get(i);
                MainActivity mainActivity = tabEntry.activity;
                // Titles are compared with resource strings from the activity's activeInstance. A
                // title matching none of the five gives a null fragment.
                String string = mainActivity.activeInstance.getResources().getString(R.string.tab_title_songs);
                String str = tabEntry.title;
                if (str.equals(string)) {
                    Logger.debug("SongFragment", "newInstance", true);
                    fragment = new ItemListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment_title", str);
                    // loaderId comes from the entry, so each tab fragment receives its position
                    // plus one, as built in BackgroundTask.
                    bundle.putInt("fragment_loaderId", tabEntry.loaderId);
                    fragment.setArguments(bundle);
                } else if (str.equals(mainActivity.activeInstance.getResources().getString(R.string.tab_title_albums))) {
                    Logger.debug("AlbumFragment", "newInstance", true);
                    fragment = new AlbumGridFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("fragment_title", str);
                    bundle2.putInt("fragment_loaderId", tabEntry.loaderId);
                    fragment.setArguments(bundle2);
                } else if (str.equals(mainActivity.activeInstance.getResources().getString(R.string.tab_title_artists))) {
                    Logger.debug("ArtistFragment", "newInstance", true);
                    fragment = new DeviceListFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("fragment_title", str);
                    bundle3.putInt("fragment_loaderId", tabEntry.loaderId);
                    fragment.setArguments(bundle3);
                } else if (str.equals(mainActivity.activeInstance.getResources().getString(R.string.tab_title_genres))) {
                    Logger.debug("GenreFragment", "newInstance", true);
                    fragment = new ItemListFragment2();
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("fragment_title", str);
                    bundle4.putInt("fragment_loaderId", tabEntry.loaderId);
                    fragment.setArguments(bundle4);
                } else if (str.equals(mainActivity.activeInstance.getResources().getString(R.string.tab_title_playlists))) {
                    Logger.debug("PlaylistFragment", "newInstance>", true);
                    fragment = new PlaylistFragment();
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("fragment_title", str);
                    bundle5.putInt("fragment_loaderId", tabEntry.loaderId);
                    fragment.setArguments(bundle5);
                }
                return fragment;
            default:
                NowPlayingActivity nowPlayingActivity = (NowPlayingActivity) baseActivity;
                String str2 = (String) nowPlayingActivity.pageTitles.get(i);
                FragmentManager fragmentManager = nowPlayingActivity.getSupportFragmentManager();
                // Position 1 is the now-playing page and 0 the up-next page. Each is looked up by
                // tag first so an existing instance is reused, and any other position returns
                // null.
                if (i == 1) {
                    fragment = fragmentManager.findFragmentByTag("NowPlayingActivityFragment");
                    if (fragment == null) {
                        Logger.debug("NowPlayingActivityFragment", "newInstance>", true);
                        return new NowPlayingFragment();
                    }
                } else if (i != 0) {
                    return null;
                } else {
                    fragment = fragmentManager.findFragmentByTag("UpNextFragment");
                    if (fragment == null) {
                        Logger.debug("UpNextFragment", "newInstance>", true);
                        fragment = new PlaylistFragment2();
                    }
                }
                return fragment;
        }
    }
}
