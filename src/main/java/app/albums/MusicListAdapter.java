/*
 * Shows a list of tracks in one of two modes fixed at construction: mode 0 lists playlist songs in
 * PlaylistSongViewHolder rows, and any other mode lists all songs in SongViewHolder2 rows with
 * cover art and a leading null header. replaceItems fills the list and appends an id -1 footer
 * Track, and getItemViewType maps null, footer and real entries to types 1, -1 and 0, which
 * onCreateViewHolder uses to pick layouts. Binding marks the row of PlaybackManager's current
 * track with a playing indicator. A tap sets the play queue position and mode and prepares the
 * track, then either opens NowPlayingActivity or starts playback directly.
 */
package app.albums;

import com.fennolor.apps.superxfiplayer.R;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import logging.Logger;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;

import app.listeners.ItemTypeProvider;

public final class MusicListAdapter extends RecyclerView.Adapter implements ItemTypeProvider {

    /**
     * Adapter mode: 0 for playlist songs; every other value behaves as the all-songs list.
     */
    public final int viewType;
    /**
     * Receives every holder created for row type 0, that is every regular song row, in both modes.
     */
    public final ArrayList firstItemHolders;
    public final LayoutInflater inflater;

    //	Playing indicator of the row that shows the current song
    public ImageView currentIndicator;

    /**
     * Track entries; in a non-zero mode index 0 is a null header, and whenever the list is
     * non-empty its last entry is the id -1 footer.
     */
    public final ArrayList items;

    public final androidx.fragment.app.FragmentActivity activity;


    public MusicListAdapter(androidx.fragment.app.FragmentActivity activity0, int viewType)
    {
        this.viewType = viewType;
        // Both branches set the same fields; the mode only matters later, through the viewType
        // field.
        switch (viewType) {
            default:
                activity = activity0;
                inflater = LayoutInflater.from(activity);
                items = new ArrayList<>();
                firstItemHolders = new ArrayList<>();
                break;

            case 1:
                activity = activity0;
                inflater = LayoutInflater.from(activity);
                items = new ArrayList<>();
                firstItemHolders = new ArrayList<>();
                break;
        }
    }

    @Override
    public final int getItemCount() {
        // Both modes count header and footer entries like any other row.
        switch (viewType) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // this.viewType is the adapter mode, while the parameter viewType is the row type returned
        // by getItemViewType.
        switch (this.viewType) {
            case 0:
                View view;
                // Footer rows (-1) use their own layout in both modes.
                if(viewType == -1)
                    view = inflater.inflate(2131493004, parent, false);
                else
                    view = inflater.inflate(2131493006, parent, false);
                PlaylistSongViewHolder holder = new PlaylistSongViewHolder(view);
                holder.titleView = view.findViewById(2131296989);
                holder.durationView = view.findViewById(2131296987);
                ImageButton addMore = view.findViewById(R.id.btnAddMore);
                holder.playingIndicator = view.findViewById(R.id.play_indicator);
                view.setOnClickListener(holder);
                holder.adapter = this;
                if (viewType == 0) {
                    firstItemHolders.add(holder);
                }
                return holder;
            default:
                // In the all-songs mode, type 1 is the null header at index 0 and gets its own
                // layout; real songs (type 0) use the remaining one.
                if(viewType == -1)
                    view = inflater.inflate(2131493004, parent, false);
                else
                    if(viewType == 1){
                        view = inflater.inflate(2131492997, parent, false);
                    } else{
                        view = inflater.inflate(2131492996, parent, false);
                    }

                SongViewHolder2 songViewHolder2 = new SongViewHolder2(view);
                songViewHolder2.titleView = (TextView)view.findViewById(2131297118);
                songViewHolder2.artistView = (TextView)view.findViewById(R.id.artist);
                songViewHolder2.coverView = (ImageView)view.findViewById(R.id.cover);
                songViewHolder2.playingIndicator = view.findViewById(R.id.play_indicator);
                songViewHolder2.durationView = (TextView)view.findViewById(2131297116);
                songViewHolder2.adapter = this;
                if(viewType == 0)
                    firstItemHolders.add(songViewHolder2);
                view.setOnClickListener(songViewHolder2);
                return songViewHolder2;
        }
    }

    @Override
    public final int getItemViewType(int i) {
        // Both modes map entries the same way: null to 1, a Track with id -1 to -1, and any other
        // Track to 0.
        switch (viewType) {
            case 0:
                Object obj = items.get(i);
                if(obj == null) return 1;

                Track track = (Track) items.get(i);
                if(track.id == -1L)
                    return -1;
                else
                    return 0;
            default:
                Object obj1 = items.get(i);
                if(obj1 == null) return 1;

                obj = (Track) items.get(i);
                if(((Track)obj).id == -1L)
                    return -1;
                else
                    return 0;
        }
    }

    /**
     * For the current song the duration is made INVISIBLE, keeping its space, and the indicator is
     * shown, but it is selected and animated only while PlaybackManager reports playing. Other
     * rows get the duration back and the indicator deselected and removed with GONE; this matters
     * because holders are recycled from rows that once showed the current song.
     */
    public static void updatePlaylistSongState(PlaylistSongViewHolder holder, boolean isPlayingSong){
        if(isPlayingSong)
        {
            PlaybackManager playback;
            holder.durationView.setVisibility(View.INVISIBLE);
            playback = PlaybackManager.getInstance();
            if (playback.isPlaying()) {
                holder.playingIndicator.setSelected(true);
                // After setSelected, getCurrent() gives the drawable the background shows for its
                // present state, and it is started only if it is an AnimationDrawable.
                android.graphics.drawable.Drawable d = holder.playingIndicator.getBackground();
                d= d.getCurrent();
                if(d instanceof android.graphics.drawable.AnimationDrawable) ((android.graphics.drawable.AnimationDrawable) d).start();
            }else{
                holder.playingIndicator.setSelected(false);
            }
            holder.playingIndicator.setVisibility(View.VISIBLE );
        }
        else
        {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.playingIndicator.setSelected(false);
            holder.playingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Same logic as updatePlaylistSongState, for the cover-art rows of the all-songs mode.
     */
    public static void updateSongState(SongViewHolder2 holder, boolean isPlayingSong){
        if(isPlayingSong)
        {
            PlaybackManager playback;
            holder.durationView.setVisibility(View.INVISIBLE);
            playback = PlaybackManager.getInstance();
            if (playback.isPlaying()) {
                holder.playingIndicator.setSelected(true);
                android.graphics.drawable.Drawable d = holder.playingIndicator.getBackground();
                d= d.getCurrent();
                if(d instanceof android.graphics.drawable.AnimationDrawable) ((android.graphics.drawable.AnimationDrawable) d).start();
            }else{
                holder.playingIndicator.setSelected(false);
            }
            holder.playingIndicator.setVisibility(View.VISIBLE );
        }
        else
        {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.playingIndicator.setSelected(false);
            holder.playingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int pos) {
        switch (viewType) {
            case 0:
                PlaylistSongViewHolder viewHolder = (PlaylistSongViewHolder)baseViewHolder;
                // A row counts as current when its track id equals PlaybackManager's
                // currentTrackId.
                long currentSongId = PlaybackManager.getInstance().currentTrackId;
                Track track = (Track) items.get(pos);

                // Null and footer entries are left unbound.
                if(track == null || track.id == -1L)
                    return;

                viewHolder.songId = track.id;
                String title = MiscUtils.localizeUnknownTitle(track.title);
                viewHolder.titleView.setText(title);
                String lengthString = MiscUtils.formatDuration(track.duration);
                viewHolder.durationView.setText(lengthString);
                if(currentSongId == viewHolder.songId)
                {
                    updatePlaylistSongState(viewHolder, true);
                    // Kept in a field so the current row's indicator can be reached outside
                    // binding; it is deselected at once when playback is paused.
                    currentIndicator = viewHolder.playingIndicator;
                    if(!PlaybackManager.getInstance().isPlaying() && currentIndicator != null)
                        currentIndicator.setSelected(false);

                }
                else
                {
                    updatePlaylistSongState(viewHolder, false);
                }
                break;

            default:
                SongViewHolder2 songViewHolder2 = (SongViewHolder2)baseViewHolder;
                currentSongId = PlaybackManager.getInstance().currentTrackId;
                track = (Track) items.get(pos);

                // The null header and the id -1 footer keep their own layouts and get no data.
                if(track == null || track.id == -1L)
                    return;

                songViewHolder2.songId = track.id;
                // The placeholder comes from the track id and the cover from the track's album id;
                // it shows while loading, on error and for a null URI, with no fade so recycled
                // rows swap instantly.
                int placeholderId = MiscUtils.getAlbumArtPlaceholderResId(activity, track.id);
                com.bumptech.glide.Glide.with(activity).load(MediaUtils.getAlbumArtUri(track.albumId)).placeholder(placeholderId)
                        .error(placeholderId).fallback(placeholderId).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(songViewHolder2.coverView);
                title = MiscUtils.localizeUnknownTitle(track.title);
                songViewHolder2.titleView.setText(title);
                String artist = MiscUtils.localizeUnknownArtist(track.artist);
                songViewHolder2.artistView.setText(artist);
                lengthString = MiscUtils.formatDuration(track.duration);
                songViewHolder2.durationView.setText(lengthString);
                if(currentSongId == songViewHolder2.songId)
                {
                    updateSongState(songViewHolder2, true);

                    currentIndicator = songViewHolder2.playingIndicator;
                    if(!PlaybackManager.getInstance().isPlaying() && currentIndicator != null)
                        currentIndicator.setSelected(false);

                }
                else
                {
                    updateSongState(songViewHolder2, false);
                }
                break;
        }
    }


    @Override
    public final void onItemClick(android.view.View itemView, int position) {
        // The footer row (id -1) is space at the list's end, not a song.
        if (items.get(position) != null && ((Track) items.get(position)).id == -1L) return;
        switch (viewType){
            case 0:
                AppUtils.logMusicSelect("Playlist_Songs");
                PlaybackManager playbackMgr;
                playbackMgr = PlaybackManager.getInstance();
                // Playlist mode has no header row, so adapter positions equal queue positions and
                // the tapped position goes straight to setCurrentPosition.
                PlayQueue playlist = playbackMgr.playlist;
                if(playlist != null)
                {
                    playlist.setCurrentPosition(position);
                    playlist.setPlayMode(PlayQueue.MODE_PLAYLIST);
                }
                Track track = (Track) items.get(position);
                // The current track is stopped before the tapped one is prepared with its id,
                // duration and title.
                PlaybackManager.getInstance().stopPlayback();
                PlaybackManager.getInstance().prepareTrack(track.id, track.duration, track.title);

                // When nowPlayingCoachMarkShown is true, NowPlayingActivity is opened and playback
                // is not started here; otherwise playback starts at once and the play is logged
                // with the SXFI state.
                if(((Common)Common.appContext).nowPlayingCoachMarkShown){
                    Intent i = new Intent(activity, NowPlayingActivity.class);
                    activity.startActivity(i);
                }else {
                    PlaybackManager.getInstance().startPlayback();
                    AppUtils.logMusicPlay("Music Selection", PlaybackManager.getInstance().isSXFIEnabled());
                }
                break;
            default:
                AppUtils.logMusicSelect("Songs");
                playlist = PlaybackManager.getInstance().playlist;
                track = (Track) items.get(position);
                if(track != null)
                {
                    if(playlist != null)
                    {
                        // The null header occupies index 0, so the queue index is one less than
                        // the row: tapping row 3 selects queue entry 2.
                        playlist.setCurrentPosition(position - 1);
                        playlist.setPlayMode(PlayQueue.MODE_ALL_TRACKS);
                    }

                }
                else
                {
                    // A null entry is the header row, and tapping it switches the whole queue to
                    // shuffled play.
                    if(playlist != null)
                    {
                        playlist.setCurrentPosition(0);
                        playlist.setPlayMode(PlayQueue.MODE_ALL_TRACKS);
                        ArrayList temp = playlist.playQueue;
                        int size = temp.size();
                        int randomInt = 0;
                        try
                        {
                            // nextInt throws IllegalArgumentException for an empty queue (size 0);
                            // the catch logs it and falls back to 0.
                            randomInt = (new java.util.Random()).nextInt(size);
                        }
                        catch(Exception e)
                        {
                            Logger.logWarning("MiscUtils", "randomInt> exception caught!");
                            randomInt = 0;
                            e.printStackTrace();
                        }
                        // The random position is set before shuffle is enabled; then the first
                        // queue entry becomes the track to prepare and the position returns to 0.
                        playlist.setCurrentPosition(randomInt);
                        playlist.setEnableShuffle(true);
                        track = (Track) temp.get(0);
                        playlist.setCurrentPosition(0);
                    }
                }
                PlaybackManager.getInstance().stopPlayback();
                // track is null only when the header was tapped with no play queue, and then
                // nothing is prepared.
                if(track != null)
                    PlaybackManager.getInstance().prepareTrack(track.id, track.duration, track.title);
                if(((Common)Common.appContext).nowPlayingCoachMarkShown){
                    Intent i = new Intent(activity, NowPlayingActivity.class);
                    activity.startActivity(i);
                }else {
                    PlaybackManager.getInstance().startPlayback();
                    AppUtils.logMusicPlay("Music Selection", PlaybackManager.getInstance().isSXFIEnabled());
                }
                break;
        }
    }


    /**
     * Playlist mode: 4 tracks give 5 entries, the last being the id -1 footer. Other modes: 4
     * tracks give 6 entries, with the null header at 0, tracks at 1 to 4 and the footer at 5. Null
     * or empty input leaves the list empty, with no header or footer.
     */
    public final void replaceItems(java.util.List items0) {

        switch (viewType){
            case 0:
                items.clear();
                if(items0 != null && !items0.isEmpty()){
                    items.addAll(items0);
                    items.add( new Track(-1L, null, null, -1L,  -1L));
                }
                notifyDataSetChanged();
                break;

            default:
                items.clear();
                if(items0 != null && !items0.isEmpty()){
                    items.add(null);items.addAll(items0);
                    items.add( new Track(-1L, null, null, -1L, -1L));
                }
                notifyDataSetChanged();
                break;
        }
    }

}
