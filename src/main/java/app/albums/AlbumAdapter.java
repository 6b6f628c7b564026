/*
 * Shows albums in a RecyclerView and opens a detail screen when one is tapped. setAlbums copies
 * the given list and, when it is non-empty, appends preloadCount placeholder items whose id is -1.
 * getItemViewType maps placeholders to a progress layout, null entries to an empty type and
 * everything else to album rows. Binding loads cover art through Glide, using a placeholder image
 * chosen from the album's first track, and fills in the localized title and artist. Each view
 * holder calls back into onItemClick, which starts TopDetailViewActivity with the album's details.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ItemTypeProvider;
import app.tracking.MediaUtils;
import app.util2.MiscUtils;
import app.playback.AlbumItem;
import app.playback.PlaybackManager;
import app.ui.callbacks.TabType;
import app.sdk.AppUtils;

public final class AlbumAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    // Placeholder items (id -1) appended after the albums.
    private static final int ITEMTYPE_PROGRESS = -1;
    private static final int ITEMTYPE_ALBUM = 0;
    /**
     * A null entry maps here; onCreateViewHolder gives it the normal album layout and
     * onBindViewHolder leaves it unbound.
     */
    private static final int ITEMTYPE_EMPTY = 1;

    /**
     * Holds the real albums followed by any placeholders, and adapter positions index straight
     * into it.
     */
    public final ArrayList<AlbumItem> albums;
    public final LayoutInflater inflater;
    public final androidx.fragment.app.FragmentActivity activity;
    /**
     * Number of placeholder rows appended after a non-empty album list; for example, 3 albums with
     * preloadCount 2 give 5 items.
     */
    public final int preloadCount;

    public AlbumAdapter(final androidx.fragment.app.FragmentActivity activity, final int preloadCount) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.preloadCount = preloadCount;
        albums = new ArrayList<>();
    }

    @Override
    public final int getItemViewType(int position) {
        // The null check has to come first, because the id test below would throw on a null entry.
        if (albums.get(position) == null) {
            return ITEMTYPE_EMPTY;
        } else if (albums.get(position).id == -1L) {
            return ITEMTYPE_PROGRESS;
        } else {
            return ITEMTYPE_ALBUM;
        }
    }

    @Override
    public final int getItemCount() {
        return albums.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        AlbumViewHolder traceHolder = (AlbumViewHolder) vh;
        AlbumItem aAlbum = albums.get(position);
        // Null and placeholder entries are not bound, so they keep whatever their layout or the
        // recycled view already shows.
        if (aAlbum != null && aAlbum.id != -1L) {
            long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(aAlbum);

            // The same resource, derived from the album's first track id, is shown while loading,
            // on a load error and when the URI is null.
            int placeholderResId = MiscUtils.getAlbumArtPlaceholderResId(activity, firstTrackId);
            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).load(MediaUtils.getAlbumArtUri(aAlbum.id)).placeholder(placeholderResId)).error(placeholderResId))
                    .fallback(placeholderResId)).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(traceHolder.coverView);

            String title = aAlbum.title;
            title = MiscUtils.localizeUnknownAlbum(title);
            traceHolder.titleView.setText(title);

            String artist = aAlbum.artist;
            artist = MiscUtils.localizeUnknownArtist(artist);
            traceHolder.artistView.setText(artist);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v;
        // Only placeholders get the progress layout; every other type uses the album layout, and
        // both go through the same view lookups.
        if (viewType == ITEMTYPE_PROGRESS) {
            v = inflater.inflate(R.layout.viewholder_albumtrackitem_progress, parent, false);
        } else {
            v = inflater.inflate(R.layout.viewholder_albumtrackitem, parent, false);
        }

        AlbumViewHolder viewHolder = new AlbumViewHolder(v);
        viewHolder.titleView = (TextView) v.findViewById(R.id.album_title);
        viewHolder.artistView = (TextView) v.findViewById(R.id.album_artist);
        viewHolder.coverView = (SquareImageView) v.findViewById(R.id.album_cover);
        // The holder acts as its own click listener and forwards its adapter position, so adapter
        // is set here before any click can arrive.
        v.setOnClickListener(viewHolder);
        viewHolder.adapter = this;

        return viewHolder;
    }

    @Override
    public final void onItemClick(final View view, final int position) {
        // Placeholder rows do nothing when tapped.
        if (albums.get(position).id == -1L) {
            return;
        }
        AppUtils.logMusicSelect("Albums");

        Intent intentDetail = new Intent(activity, TopDetailViewActivity.class);
        final AlbumItem curAlbumItem = albums.get(position);
        // The track count and first track id are looked up from the playback playlist at click
        // time rather than stored in the item.
        final int noTracks = PlaybackManager.getInstance().playlist.getTrackCount(curAlbumItem);
        final long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(curAlbumItem);
        intentDetail.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.ALBUMTAB_TRACKS);
        intentDetail.putExtra("TopDetailViewActivity.ALBUM_ID", curAlbumItem.id);
        intentDetail.putExtra("TopDetailViewActivity.ALBUM_TITLE", curAlbumItem.title);
        intentDetail.putExtra("TopDetailViewActivity.ALBUM_ARTIST", curAlbumItem.artist);
        intentDetail.putExtra("TopDetailViewActivity.ALBUM_NOTRACKS", noTracks);
        intentDetail.putExtra("TopDetailViewActivity.ALBUM_FIRSTTRACKID", firstTrackId);
        activity.startActivity(intentDetail);
    }

    public final void setAlbums(final List<AlbumItem> albumList) {
        albums.clear();
        if (albumList != null && !albumList.isEmpty()) {
            albums.addAll(albumList);

            // Placeholders are only appended when there is at least one album, so an empty result
            // shows no rows at all.
            for (int i = 0; i < preloadCount; i++) {
                // An id of -1 is what marks this item as a placeholder in getItemViewType,
                // onBindViewHolder and onItemClick.
                albums.add(new AlbumItem(-1L, null, null, -1, -1L));
            }
        }
        notifyDataSetChanged();
    }
}
