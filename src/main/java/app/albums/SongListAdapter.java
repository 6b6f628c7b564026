/*
 * Backs a RecyclerView of songs in one of three forms chosen by the constructor: a plain song
 * list, mixed results of artists, albums and tracks with label rows, or the play queue. The mode
 * field steers every adapter callback through a switch, so counting, view types, holder creation,
 * binding and clicks all branch the same way. setItems fills the shared items list and appends a
 * placeholder track with id -1 that becomes a footer row. Rows whose track id equals
 * PlaybackManager's current track id show an animated now-playing icon, and that icon is
 * remembered in playingIcon so startPlayingAnimation and refreshPlayingState can update it later.
 * Clicks stop playback, prepare the tapped track through PlaybackManager, then either open the
 * now-playing screen or start playback directly.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

import app.device2.MultiCallback;
import app.listeners.ItemTypeProvider;
import app.login.PlaylistFragment2;
import app.playback.AlbumItem;
import app.playback.ArtistItem;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.ui.callbacks.TabType;
import app.util2.MiscUtils;

import java.util.ArrayList;
import java.util.List;


/**
 * View holders call back into onItemClick from ItemTypeProvider with their adapter position.
 */
public final class SongListAdapter extends RecyclerView.Adapter implements ItemTypeProvider
{

    // List variant: 0 song list, 1 mixed artist/album/track results, 2 play queue
    public final int mode;
    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    /**
     * Row data: Track objects in modes 0 and 2, and ArtistItem, AlbumItem, Track or IdLabel
     * objects in mode 1. The queue constructor does not create this list, which is why
     * getItemCount's default branch accepts null.
     */
    public ArrayList items;
    /**
     * Holds the label passed to logMusicSelect in mode 0, the MultiCallback told about track
     * clicks in mode 1, or the fragment in mode 2.
     */
    public final Object source;
    /**
     * Holders kept so refreshPlayingState can walk them. In mode 0 only type 0 track rows are
     * added; in mode 2 every created holder is added.
     */
    public final ArrayList holders;

    /**
     * The ImageView of the row last bound as now playing, cast on each use.
     */
    public Object playingIcon;

    public SongListAdapter(FragmentActivity activity, MultiCallback callback)
    {
        mode = 1;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        playingIcon = activity.getResources();
        items = new ArrayList();
        holders = new ArrayList();
        source = callback;
    }

    public SongListAdapter(FragmentActivity activity, String name)
    {
        mode = 0;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList();
        holders = new ArrayList();
        source = name;
    }

    public SongListAdapter(FragmentActivity activity, PlaylistFragment2 fragment)
    {
        mode = 2;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        source = fragment;
        holders = new ArrayList();
    }

    /**
     * The duration text and the now-playing icon share a row slot. When enabled, the duration is
     * made INVISIBLE (4) so the row keeps its layout, and the icon is shown (0) and selected only
     * while playing. When disabled, the icon is deselected and made GONE (8).
     */
    public static void setNowPlayingRow(TrackViewHolder holder, boolean enabled)
    {
        if (enabled)
        {
            holder.artistView.setVisibility(4);
            if (PlaybackManager.getInstance().isPlaying())
            {
                holder.coverView.setSelected(true);
                // Selecting first lets a state-dependent background return its selected drawable
                // from getCurrent, and that drawable is started only if it is an
                // AnimationDrawable.
                Drawable d = holder.coverView.getBackground().getCurrent();
                if (d instanceof AnimationDrawable)
                {
                    ((AnimationDrawable)d).start();
                }
            } else
            {
                holder.coverView.setSelected(false);
            }
            holder.coverView.setVisibility(0);
            return;
        } else
        {
            holder.artistView.setVisibility(0);
            holder.coverView.setSelected(false);
            holder.coverView.setVisibility(8);
            return;
        }
    }

    /**
     * Same swap as setNowPlayingRow for queue rows, using trackCountView (which shows the
     * duration) and leftIcon.
     */
    public static void setQueueNowPlayingRow(CollectionViewHolder holder, boolean
            enabled)
    {
        if (enabled)
        {
            holder.trackCountView.setVisibility(4);
            if (PlaybackManager.getInstance().isPlaying())
            {
                holder.leftIcon.setSelected(true);
                Drawable d = holder.leftIcon.getBackground().getCurrent();
                if (d instanceof AnimationDrawable)
                {
                    ((AnimationDrawable)d).start();
                }
            } else
            {
                holder.leftIcon.setSelected(false);
            }
            holder.leftIcon.setVisibility(0);
            return;
        } else
        {
            holder.trackCountView.setVisibility(0);
            holder.leftIcon.setSelected(false);
            holder.leftIcon.setVisibility(8);
            return;
        }
    }

    /**
     * Modes 0 and 1 expect items to exist; the queue branch returns 0 while items is still null.
     */
    @Override
    public final int getItemCount()
    {
        switch (mode)
        {
        case 0:
            return items.size();

        case 1:
            return items.size();

        default:
            return items != null ? items.size() : 0;
        }
    }

    /**
     * Null entries map to type 1, the footer track (id -1) to -1, and other tracks to 0. In mode 1
     * a label row uses its own id as its type, so an IdLabel with id -2 becomes type -2 and gets
     * the label layout in onCreateViewHolder.
     */
    @Override
    public final int getItemViewType(int position)
    {
        switch (mode)
        {
        case 0:
            if (items.get(position) == null)
            {
                return 1;
            }
            return ((Track)items.get(position)).id == -1L ? -1 : 0;

        case 1:
            if (items.get(position) == null)
            {
                return 1;
            }
            Object obj = items.get(position);
            // Artists, albums and tracks all share type 0 and therefore one row layout.
            return obj instanceof IdLabel ? ((IdLabel)obj).id : 0;

        default:
            if (items.get(position) == null)
            {
                return 1;
            }
            return ((Track)items.get(position)).id == -1L ? -1 : 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i)
    {
        switch (mode)
        {
        case 0:
        {
            // Null entries and the id -1 footer are left unbound here.
            TrackViewHolder holder = (TrackViewHolder)viewholder;
            // Read once and compared with this row's id to decide whether it shows the now-playing
            // icon.
            long l = PlaybackManager.getInstance().currentTrackId;
            Track track = (Track)items.get(i);
            if (track != null && track.id != -1L)
            {
                // Stored on the holder so refreshPlayingState can match holders later without
                // going back to items.
                holder.itemId = track.id;
                holder.titleView.setText(MiscUtils.localizeUnknownTitle(track.title));
                holder.artistView.setText(MiscUtils.formatDuration(track.duration));
                if (l == holder.itemId)
                {
                    setNowPlayingRow(holder, true);
                    // Remembered so startPlayingAnimation can restart this row's icon. When
                    // paused, the icon stays visible but is not selected.
                    playingIcon = holder.coverView;
                    if (!PlaybackManager.getInstance().isPlaying() && playingIcon != null)
                    {
                        ((ImageView)playingIcon).setSelected(false);
                    }
                } else
                {
                    // Needed because a recycled holder may still show the icon from a track it
                    // displayed earlier.
                    setNowPlayingRow(holder, false);
                }
            }
            return;
        }

        case 1:
        {
            GenericViewHolder holder = (GenericViewHolder)viewholder;
            Object obj = items.get(i);
            if (obj instanceof IdLabel)
            {
                IdLabel label = (IdLabel)obj;
                // Only a label with id -2 fills the text view; any other label row is left as
                // inflated.
                if (label.id == -2)
                {
                    holder.extraView.setText(label.label);
                }
                // onCreateViewHolder's setOnClickListener makes the view clickable, so clearing it
                // here stops label rows from reaching onItemClick.
                holder.itemView.setClickable(false);
                return;
            }
            if (obj instanceof ArtistItem)
            {
                ArtistItem artist = (ArtistItem)obj;
                // The same placeholder resource is used for loading, error and a null URI, so a
                // missing cover always shows one image. Turning off the transition keeps recycled
                // rows from fading in.
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activity, artist.firstTrackId);
                ((RequestBuilder)((RequestBuilder)((RequestBuilder)com.bumptech.glide.Glide.with(activity).load(MediaUtils.getAlbumArtUri(artist.firstAlbumId)).placeholder(placeholder)).error(placeholder)).fallback(placeholder)).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(holder.coverView);
                holder.titleView.setText(MiscUtils.localizeUnknownArtist(artist.name));
                // Artists have no subtitle or duration, so GONE (8) collapses both views.
                holder.subtitleView.setVisibility(8);
                holder.durationView.setVisibility(8);
                return;
            }
            if (obj instanceof AlbumItem)
            {
                AlbumItem album = (AlbumItem)obj;
                // Art comes from the album id, but the placeholder is chosen from the album's
                // first track id.
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activity, album.firstTrackId);
                ((RequestBuilder)((RequestBuilder)((RequestBuilder)com.bumptech.glide.Glide.with(activity).load(MediaUtils.getAlbumArtUri(album.id)).placeholder(placeholder)).error(placeholder)).fallback(placeholder)).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(holder.coverView);
                holder.titleView.setText(MiscUtils.localizeUnknownAlbum(album.title));
                holder.subtitleView.setText(MiscUtils.localizeUnknownArtist(album.artist));
                holder.durationView.setVisibility(8);
                return;
            }
            if (obj instanceof Track)
            {
                Track track = (Track)obj;
                // A track's art is looked up by its album id and its placeholder by its own id.
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activity, track.id);
                ((RequestBuilder)((RequestBuilder)((RequestBuilder)com.bumptech.glide.Glide.with(activity).load(MediaUtils.getAlbumArtUri(track.albumId)).placeholder(placeholder)).error(placeholder)).fallback(placeholder)).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(holder.coverView);
                holder.titleView.setText(MiscUtils.localizeUnknownTitle(track.title));
                holder.subtitleView.setText(MiscUtils.localizeUnknownArtist(track.artist));
                holder.durationView.setVisibility(8);
                return;
            }
            return;
        }

        default:
        {
            // Queue rows load art into rightIcon and keep leftIcon for the now-playing indicator.
            CollectionViewHolder holder = (CollectionViewHolder)viewholder;
            Track track = (Track)items.get(i);
            long l = PlaybackManager.getInstance().currentTrackId;
            if (track != null && track.id != -1L)
            {
                // albumId receives the track id, and the comparison below checks it against
                // currentTrackId.
                holder.albumId = track.id;
                int placeholder = MiscUtils.getAlbumArtPlaceholderResId(activity, track.id);
                ((RequestBuilder)((RequestBuilder)((RequestBuilder)com.bumptech.glide.Glide.with(activity).load(MediaUtils.getAlbumArtUri(track.albumId)).placeholder(placeholder)).error(placeholder)).fallback(placeholder)).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(holder.rightIcon);
                holder.titleView.setText(MiscUtils.localizeUnknownTitle(track.title));
                holder.subtitleView.setText(MiscUtils.localizeUnknownArtist(track.artist));
                holder.trackCountView.setText(MiscUtils.formatDuration(track.duration));
                if (l == holder.albumId)
                {
                    setQueueNowPlayingRow(holder, true);
                    playingIcon = holder.leftIcon;
                    if (!PlaybackManager.getInstance().isPlaying())
                    {
                        if (playingIcon != null)
                        {
                            ((ImageView)playingIcon).setSelected(false);
                        }
                    }
                } else
                {
                    setQueueNowPlayingRow(holder, false);
                }
                // Each bind attaches a fresh DragTouchListener to actionIcon, carrying this
                // adapter and holder.
                holder.actionIcon.setOnTouchListener(new DragTouchListener(this, holder));
            }
            return;
        }
        }
    }

    /**
     * Picks a layout by view type. Type -1 always gets the footer layout; mode 1 adds a label
     * layout for -2; mode 2 gives null entries (type 1) their own layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        switch (mode)
        {
        case 0:
        {
            View view;
            if (i == -1)
            {
                view = inflater.inflate(2131493004, viewgroup, false);
            } else
            {
                view = inflater.inflate(2131492992, viewgroup, false);
            }
            TrackViewHolder trackviewholder = new TrackViewHolder(view);
            trackviewholder.titleView = (TextView)view.findViewById(2131296346);
            trackviewholder.artistView = (TextView)view.findViewById(2131296344);
            ImageButton button = (ImageButton)view.findViewById(2131296345);
            trackviewholder.coverView = (ImageView)view.findViewById(2131296915);
            // The holder handles the tap and reports its adapter position to onItemClick through
            // its listener field.
            view.setOnClickListener(trackviewholder);
            trackviewholder.listener = this;
            // Only normal track rows are registered, so footer holders are skipped by
            // refreshPlayingState.
            if (i == 0)
            {
                holders.add(trackviewholder);
            }
            return trackviewholder;
        }

        case 1:
        {
            View view;
            if (i == -2)
            {
                view = inflater.inflate(2131493008, viewgroup, false);
            } else
            if (i == -1)
            {
                view = inflater.inflate(2131493004, viewgroup, false);
            } else
            {
                view = inflater.inflate(2131492996, viewgroup, false);
            }
            GenericViewHolder genericviewholder = new GenericViewHolder(view);
            genericviewholder.rowView = view;
            genericviewholder.titleView = (TextView)view.findViewById(2131297118);
            genericviewholder.subtitleView = (TextView)view.findViewById(2131297115);
            genericviewholder.coverView = (ImageView)view.findViewById(2131297114);
            genericviewholder.durationView = (TextView)view.findViewById(2131297116);
            genericviewholder.extraView = (TextView)view.findViewById(2131297089);
            view.setOnClickListener(genericviewholder);
            genericviewholder.adapter = this;
            return genericviewholder;
        }

        default:
        {
            View view;
            if (i == -1)
            {
                view = inflater.inflate(2131493004, viewgroup, false);
            } else
            if (i == 1)
            {
                view = inflater.inflate(2131492997, viewgroup, false);
            } else
            {
                view = inflater.inflate(2131493010, viewgroup, false);
            }
            CollectionViewHolder collectionviewholder = new CollectionViewHolder(view);
            collectionviewholder.titleView = (TextView)view.findViewById(2131297118);
            collectionviewholder.subtitleView = (TextView)view.findViewById(2131297115);
            collectionviewholder.rightIcon = (ImageView)view.findViewById(2131297114);
            collectionviewholder.leftIcon = (ImageView)view.findViewById(2131296915);
            collectionviewholder.trackCountView = (TextView)view.findViewById(2131297116);
            collectionviewholder.actionIcon = (ImageView)view.findViewById(2131296695);
            view.setOnClickListener(collectionviewholder);
            collectionviewholder.adapter = this;
            // Every queue holder is registered, including footer and null-entry rows.
            holders.add(collectionviewholder);
            return collectionviewholder;
        }
        }
    }

    @Override
    public final void onItemClick(View view, int i)
    {
        // The footer row (id -1) is space at the list's end, not an entry.
        if (getItemViewType(i) == -1) return;
        switch (mode)
        {
        case 0:
        {
            // Null entries (type 1) have no track to play.
            if (items.get(i) == null) return;
            AppUtils.logMusicSelect((String)source);
            // When a queue exists, the tapped index becomes its current position and it switches
            // to album play mode before the track is prepared.
            PlayQueue queue = PlaybackManager.getInstance().playlist;
            if (queue != null)
            {
                queue.setCurrentPosition(i);
                queue.setPlayMode(PlayQueue.MODE_ALBUM);
            }
            Track track = (Track)items.get(i);
            // Playback is stopped before the new track is prepared with its id, duration and
            // title.
            PlaybackManager.getInstance().stopPlayback();
            PlaybackManager.getInstance().prepareTrack(track.id, track.duration, track.title);
            // If this flag is set, playback is not started here and the now-playing screen opens
            // instead. Otherwise playback starts at once and the play is logged.
            if (((Common)Common.appContext).nowPlayingCoachMarkShown)
            {
                activity.startActivity(new Intent(activity, NowPlayingActivity.class));
                return;
            } else
            {
                PlaybackManager.getInstance().startPlayback();
                AppUtils.logMusicPlay("Music Selection", PlaybackManager.getInstance().isSXFIEnabled());
                return;
            }
        }

        case 1:
        {
            Object obj = items.get(i);
            // Label rows ignore taps; every other type opens a screen or plays.
            if (!(obj instanceof IdLabel))
            {
                if (obj instanceof ArtistItem)
                {
                    ArtistItem artist = (ArtistItem)obj;
                    Intent intent = new Intent(activity, TopDetailViewActivity.class);
                    // An artist tap opens the detail screen on the artist's albums tab. The ids,
                    // name and counts travel as string-keyed extras.
                    intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.ARTISTTAB_ALBUMS);
                    intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ID", artist.id);
                    intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_NAME", artist.name);
                    intent.putExtra("TopDetailViewActivity.ARTISTTAB_NOOFALBUMS", artist.albumCount);
                    intent.putExtra("TopDetailViewActivity.ARTISTTAB_NOOFTRACKS", artist.trackCount);
                    intent.putExtra("TopDetailViewActivity.ARTISTTAB_FIRSTALBUMID", artist.firstAlbumId);
                    intent.putExtra("TopDetailViewActivity.ARTISTTAB_FIRSTTRACKID", artist.firstTrackId);
                    activity.startActivity(intent);
                    return;
                }
                if (obj instanceof AlbumItem)
                {
                    AlbumItem album = (AlbumItem)obj;
                    Intent intent = new Intent(activity, TopDetailViewActivity.class);
                    // An album tap opens the same detail screen on the album's track list.
                    intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.ALBUMTAB_TRACKS);
                    intent.putExtra("TopDetailViewActivity.ALBUM_ID", album.id);
                    intent.putExtra("TopDetailViewActivity.ALBUM_TITLE", album.title);
                    intent.putExtra("TopDetailViewActivity.ALBUM_ARTIST", album.artist);
                    intent.putExtra("TopDetailViewActivity.ALBUM_NOTRACKS", album.trackCount);
                    intent.putExtra("TopDetailViewActivity.ALBUM_FIRSTTRACKID", album.firstTrackId);
                    activity.startActivity(intent);
                    return;
                }
                if (obj instanceof Track)
                {
                    ((MultiCallback)source).onItemClick(view, i);
                    Track track = (Track)obj;
                    PlayQueue queue = PlaybackManager.getInstance().playlist;
                    if (queue != null)
                    {
                        // The queue's search-result list is replaced with the contents of holders
                        // and then scanned from the start. The first entry whose id equals the
                        // tapped track's id becomes the current position; if none matches, the
                        // position is left as it was.
                        ArrayList arraylist = holders;
                        ArrayList tracks = queue.searchResultTracks;
                        tracks.clear();
                        tracks.addAll(arraylist);
                        for (int j = 0; j < arraylist.size(); j++)
                        {
                            if (((Track)arraylist.get(j)).id == track.id)
                            {
                                queue.setCurrentPosition(j);
                                break;
                            }
                        }
                        // Search mode is set even if no entry matched above.
                        queue.setPlayMode(PlayQueue.MODE_SEARCH);
                    }
                    PlaybackManager.getInstance().stopPlayback();
                    PlaybackManager.getInstance().prepareTrack(track.id, track.duration, track.title);
                    if (((Common)Common.appContext).nowPlayingCoachMarkShown)
                    {
                        activity.startActivity(new Intent(activity, NowPlayingActivity.class));
                        return;
                    } else
                    {
                        PlaybackManager.getInstance().startPlayback();
                        AppUtils.logMusicPlay("Music Selection", PlaybackManager.getInstance().isSXFIEnabled());
                        return;
                    }
                }
            }
            return;
        }

        default:
        {
            AppUtils.logMusicSelect("Play Queue");
            // In the queue, a row index equals the queue position, so the tapped index is used as
            // is. Playback always starts here, with no now-playing screen.
            PlayQueue queue = PlaybackManager.getInstance().playlist;
            Track track = (Track)items.get(i);
            if (track != null)
            {
                queue.setCurrentPosition(i);
                PlaybackManager.getInstance().stopPlayback();
                PlaybackManager.getInstance().prepareTrack(track.id, track.duration, track.title);
                PlaybackManager.getInstance().startPlayback();
                AppUtils.logMusicPlay("Music Selection", PlaybackManager.getInstance().isSXFIEnabled());
            }
            return;
        }
        }
    }

    /**
     * Replaces all rows. The footer is appended only for a non-empty list, so a null or empty list
     * gives zero rows; three tracks give four rows, the last of type -1. notifyDataSetChanged
     * rebinds every row.
     */
    public void setItems(List list)
    {
        items.clear();
        if (list != null && !list.isEmpty())
        {
            items.addAll(list);
            // Trailing placeholder row (id -1) gets the footer layout
            items.add(new Track(-1L, null, null, -1L, -1L));
        }
        notifyDataSetChanged();
    }


    /**
     * Reselects the remembered now-playing icon and restarts its animation. It does nothing until
     * a now-playing row has been bound.
     */
    public void startPlayingAnimation()
    {
        ImageView icon = (ImageView)playingIcon;
        if (icon != null)
        {
            icon.setSelected(true);
            Drawable d = ((ImageView)playingIcon).getBackground().getCurrent();
            if (d instanceof AnimationDrawable)
            {
                ((AnimationDrawable)d).start();
            }
        }
    }

    /**
     * Walks every registered holder, including off-screen ones still held. Rows matching the
     * current track id are set as now playing and the rest are cleared. If several holders match,
     * the last one becomes playingIcon.
     */
    public void refreshPlayingState()
    {
        long l = PlaybackManager.getInstance().currentTrackId;
        for (Object obj : holders)
        {
            TrackViewHolder holder = (TrackViewHolder)obj;
            if (holder.itemId == l)
            {
                setNowPlayingRow(holder, true);
                playingIcon = holder.coverView;
                continue;
            }
            setNowPlayingRow(holder, false);
        }

    }
}
