/*
 * Drives one of several top-level lists chosen by viewMode: artists, genres, playlists, or
 * RetryState rows drawn with device icons and status texts. Every adapter method switches on
 * viewMode, so the holder type made in onCreateViewHolder is the one onBindViewHolder casts to,
 * and the items given to setItems must be of that mode's class. setItems appends one footer entry
 * whose id is -1, and getItemViewType reports it as -1 so it gets its own layout. Taps on media
 * rows reach onItemClick and open TopDetailViewActivity with extras for the tapped artist, genre
 * or playlist.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.TabType;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.device.ProductConfig;
import app.device.RetryState;
import app.devices.ui.InfoViewHolder;
import app.listeners.ItemTypeProvider;
import app.playback.ArtistItem;
import app.playback.PlaybackManager;
import app.playback.PlaylistItem;
import app.playback.TrackInfo;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;

import java.util.ArrayList;
import java.util.List;


public final class MainListAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    // 0 = artists, 1 = genres, 2 = playlists, anything else = device entries
    public final int viewMode;
    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    // Resources for the media lists; a ProductConfig assigned later for the device list
    public Object resources;
    /**
     * Entries of the mode's item class plus, after setItems, a trailing footer, indexed by adapter
     * position.
     */
    public final ArrayList items;

    public MainListAdapter(FragmentActivity activity, int viewMode) {
        this.viewMode = viewMode;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // Mode 3 leaves resources null here; the device branch of onBindViewHolder checks for null
        // before reading it as a ProductConfig.
        if (viewMode != 3)
            resources = activity.getResources();
        this.items = new ArrayList();
    }

    @Override
    public int getItemViewType(int position) {
        // Modes 0–2 return 1 for null, -1 for the id -1 footer and 0 otherwise. Genres test
        // trackId because genre entries are TrackInfo. Other modes report the RecyclerView default
        // type, 0, for every row.
        switch (viewMode) {
            case 0: {
                ArrayList list = items;
                if (list.get(position) == null)
                    return 1;
                return ((ArtistItem) list.get(position)).id != -1L ? 0 : 
                    -1;
            }
            case 1: {
                ArrayList list = items;
                if (list.get(position) == null)
                    return 1;
                return ((TrackInfo) list.get(position)).trackId != -1L ? 0 : 
                    -1;
            }
            case 2: {
                ArrayList list = items;
                if (list.get(position) == null)
                    return 1;
                return ((PlaylistItem) list.get(position)).id != -1L ? 0 : 
                    -1;
            }
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewMode) {
            case 0: {
                SongViewHolder holder = (SongViewHolder) viewHolder;
                ArtistItem artist = (ArtistItem) items.get(position);
                if (artist == null || artist.id == -1L)
                    return;
                // The artwork URI comes from the artist's first album, while the placeholder
                // drawable comes from its first track.
                long albumId = PlaybackManager.getInstance().playlist.getFirstAlbumId(artist);
                long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(artist);
                int placeholderResId = MiscUtils.getAlbumArtPlaceholderResId(activity, firstTrackId);
                Uri uri = MediaUtils.getAlbumArtUri(albumId);
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity)
                    .load(uri)
                    .placeholder(placeholderResId))
                    .error(placeholderResId))
                    .fallback(placeholderResId))
                    .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                    .into(holder.imageIcon);
                String title = MiscUtils.localizeUnknownArtist(artist.name);
                holder.textTitle.setText(title);
                int albumCount = PlaybackManager.getInstance().playlist.getAlbumCount(artist);
                // In this mode resources holds a Resources object, so the cast succeeds.
                // getQuantityString chooses the plural form and formats the count. The track line
                // reuses the same plural resource as the genre and playlist rows.
                Resources res = (Resources) resources;
                String albums = res.getQuantityString(2131755009, albumCount,
                    new Object[] {
                        Integer.valueOf(albumCount)
                    });
                holder.textSubtitle.setText(albums);
                int trackCount = PlaybackManager.getInstance().playlist.getTrackCount(artist);
                String tracks = res.getQuantityString(2131755010, trackCount,
                    new Object[] {
                        Integer.valueOf(trackCount)
                    });
                holder.textDetail.setText(tracks);
                return;
            }
            case 1: {
                GenreViewHolder holder = (GenreViewHolder) viewHolder;
                // Genre entries reuse TrackInfo: trackId is the genre id, title is the name and
                // index is the track count, which is how the click intent below reads them too.
                TrackInfo genre = (TrackInfo) items.get(position);
                if (genre == null || genre.trackId == -1L)
                    return;
                holder.titleText.setText(MiscUtils.localizeUnknownGenre(genre.title));
                Resources res = (Resources) resources;
                holder.subtitleText.setText((CharSequence) res.getQuantityString(2131755010, genre.index, new Object[] {
                    Integer.valueOf(genre.index)
                }));
                return;
            }
            case 2: {
                AlbumViewHolder3 holder = (AlbumViewHolder3) viewHolder;
                // Playlist rows show only the title and the track count, with no artwork.
                PlaylistItem playlist = (PlaylistItem) items.get(position);
                if (playlist == null || playlist.id == -1L)
                    return;
                holder.titleView.setText(MiscUtils.localizeUnknownPlaylist(playlist.title));
                Resources res = (Resources) resources;
                holder.artistView.setText((CharSequence) res.getQuantityString(2131755010, playlist.trackCount, new Object[] {
                    Integer.valueOf(playlist.trackCount)
                }));
                return;
            }
            default: {
                InfoViewHolder holder = (InfoViewHolder) viewHolder;
                RetryState state = (RetryState) items.get(position);
                // The title comes from the row position, not from the RetryState entry.
                holder.titleText.setText(MiscUtils.getItemLabel(position));
                ProductConfig config = (ProductConfig) resources;
                // iconResId stays -1 unless the config matches. With -1 the icon view is not set
                // here, so it keeps the image from its layout or from an earlier bind.
                // serialNumber is parsed as hexadecimal, and a non-hex string throws
                // NumberFormatException.
                int iconResId;
                // product 0x6200 shows its own icons for the first two entries
                if (config != null && Integer.parseInt(config.serialNumber, 16) == 25088) {
                    if (position == 0) {
                        // Positions 0 and 1 each have a pair of icons: one for a pending entry and
                        // one otherwise.
                        iconResId = state.pending ? 2131231126 : 2131231127;
                    } else if (position == 1) {
                        iconResId = state.pending ? 2131231128 : 2131231129;
                    } else {
                        iconResId = -1;
                    }
                } else {
                    iconResId = -1;
                }
                if (iconResId > -1)
                    holder.iconView.setImageResource(iconResId);
                View nameView = holder.titleText;
                TextView detailText = holder.dateText;
                TextView statusText = holder.versionText;
                View itemView = holder.itemView;
                // Both branches set background, opacity, status text and colour, and detail
                // visibility, so a recycled row never keeps the other state's look. Non-pending
                // rows are dimmed to 0.2 opacity, and their detail line is emptied and taken out
                // of layout with GONE.
                if (state.pending) {
                    itemView.setBackground(activity.getDrawable(2131230974));
                    statusText.setText(activity.getString(2131886345));
                    nameView.setAlpha(1.0F);
                    statusText.setTextColor(activity.getColor(2131099914));
                    statusText.setAlpha(1.0F);
                    detailText.setText(activity.getString(2131886273));
                    detailText.setVisibility(View.VISIBLE);
                } else {
                    itemView.setBackground(activity.getDrawable(2131230975));
                    nameView.setAlpha(0.2F);
                    statusText.setText(activity.getString(2131886319));
                    statusText.setTextColor(activity.getColor(2131099915));
                    statusText.setAlpha(0.2F);
                    detailText.setText("");
                    detailText.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewMode) {
            case 0: {
                // Modes 0–2 switch to the same footer layout for type -1.
                int layoutId = 2131492993;
                if (viewType == -1)
                    layoutId = 2131493004;
                View view = inflater.inflate(layoutId, parent, false);
                SongViewHolder holder = new SongViewHolder(view);
                holder.textTitle = (TextView) view.findViewById(2131296360);
                holder.imageIcon = (ImageView) view.findViewById(2131296343);
                holder.textSubtitle = (TextView) view.findViewById(2131296902);
                holder.textDetail = (TextView) view.findViewById(2131296903);
                view.setOnClickListener(holder);
                holder.owner = this;
                return holder;
            }
            case 1: {
                int layoutId = 2131492994;
                if (viewType == -1)
                    layoutId = 2131493004;
                View view = inflater.inflate(layoutId, parent, false);
                GenreViewHolder holder = new GenreViewHolder(view);
                holder.titleText = (TextView) view.findViewById(2131296663);
                holder.subtitleText = (TextView) view.findViewById(2131296903);
                view.setOnClickListener(holder);
                holder.adapter = this;
                return holder;
            }
            case 2: {
                int layoutId = 2131492995;
                if (viewType == -1)
                    layoutId = 2131493004;
                View view = inflater.inflate(layoutId, parent, false);
                AlbumViewHolder3 holder = new AlbumViewHolder3(view);
                holder.titleView = (TextView) view.findViewById(2131296986);
                holder.artistView = (TextView) view.findViewById(2131296903);
                view.setOnClickListener(holder);
                holder.adapter = this;
                return holder;
            }
            default: {
                // Device rows use one layout and get no click listener, so taps on them never
                // reach onItemClick.
                View view = inflater.inflate(2131492998, parent, false);
                InfoViewHolder holder = new InfoViewHolder(view);
                holder.titleText = (TextView) view.findViewById(2131296769);
                holder.iconView = (ImageView) view.findViewById(2131296770);
                holder.versionText = (TextView) view.findViewById(2131296771);
                holder.dateText = (TextView) view.findViewById(2131296772);
                return holder;
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (viewMode) {
            case 0:
            case 1:
            case 2:
                return items.size();
            default: {
                ArrayList list = items;
                if (list != null)
                    return list.size();
                return 0;
            }
        }
    }

    /**
     * Clears, refills, then redraws. A non-empty list gets one footer: an ArtistItem in mode 0, a
     * TrackInfo in mode 1 and a PlaylistItem in every other mode. A null or empty list leaves zero
     * rows.
     */
    public void setItems(List tracks) {
        items.clear();
        if (tracks != null && !tracks.isEmpty()) {
            items.addAll(tracks);
            // trailing entry with id -1 is laid out as the list footer
            switch (viewMode) {
                case 0:
                    items.add(new ArtistItem(-1L, null, -1, -1, -1L, -1L));
                    break;
                case 1:
                    items.add(new TrackInfo(-1, -1L, null));
                    break;
                default:
                    items.add(new PlaylistItem(-1L, null, -1, -1L, -1L));
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The footer row (id -1) is space at the list's end, not an entry.
        if (getItemViewType(position) == -1 || items.get(position) == null) return;
        // Every mode other than 0 and 1 takes the playlist branch.
        switch (viewMode) {
            case 0: {
                AppUtils.logMusicSelect("Artists");
                Intent intent = new Intent(activity, TopDetailViewActivity.class);
                ArtistItem artist = (ArtistItem) items.get(position);
                // Counts and first ids are looked up from the playlist at tap time, as
                // onBindViewHolder does for display.
                int albumCount = PlaybackManager.getInstance().playlist.getAlbumCount(artist);
                int trackCount = PlaybackManager.getInstance().playlist.getTrackCount(artist);
                long albumId = PlaybackManager.getInstance().playlist.getFirstAlbumId(artist);
                long trackId = PlaybackManager.getInstance().playlist.getFirstTrackId(artist);
                intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.ARTISTTAB_ALBUMS);
                intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ID", artist.id);
                intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_NAME", artist.name);
                intent.putExtra("TopDetailViewActivity.ARTISTTAB_NOOFALBUMS", albumCount);
                intent.putExtra("TopDetailViewActivity.ARTISTTAB_NOOFTRACKS", trackCount);
                intent.putExtra("TopDetailViewActivity.ARTISTTAB_FIRSTALBUMID", albumId);
                intent.putExtra("TopDetailViewActivity.ARTISTTAB_FIRSTTRACKID", trackId);
                activity.startActivity(intent);
                return;
            }
            case 1: {
                AppUtils.logMusicSelect("Genres");
                Intent intent = new Intent(activity, TopDetailViewActivity.class);
                // No playlist lookups are made here; everything sent comes straight from the
                // TrackInfo entry.
                TrackInfo genre = (TrackInfo) items.get(position);
                intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.GENRETAB_ARTIST);
                intent.putExtra("TopDetailViewActivity.GENRETAB_GENREID", genre.trackId);
                intent.putExtra("TopDetailViewActivity.GENRETAB_GENRENAME", genre.title);
                intent.putExtra("TopDetailViewActivity.GENRETAB_NOOFTRACKS", genre.index);
                activity.startActivity(intent);
                return;
            }
            default: {
                AppUtils.logMusicSelect("Playlist");
                Intent intent = new Intent(activity, TopDetailViewActivity.class);
                // Playlist extras come straight from the PlaylistItem, including its stored first
                // album and first track ids.
                PlaylistItem playlist = (PlaylistItem) items.get(position);
                intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.PLAYLISTTAB_TRACKS);
                intent.putExtra("TopDetailViewActivity.PLAYLIST_ID", playlist.id);
                intent.putExtra("TopDetailViewActivity.PLAYLIST_TITLE", playlist.title);
                intent.putExtra("TopDetailViewActivity.PLAYLIST_NOTRACKS", playlist.trackCount);
                intent.putExtra("TopDetailViewActivity.PLAYLIST_FIRSTALBUMID", playlist.firstAlbumId);
                intent.putExtra("TopDetailViewActivity.PLAYLIST_FIRSTTRACKID", playlist.firstTrackId);
                activity.startActivity(intent);
                return;
            }
        }
    }
}
