/*
 * Shows one artist's albums as a RecyclerView list with artwork, title and artist, and opens a
 * detail screen for the tapped album. setItems fills the shared items list and pads it with footer
 * entries whose id is -1. getItemViewType turns each entry into 0 (album), -1 (footer) or 1
 * (null), onCreateViewHolder picks the layout from that type, and onBindViewHolder fills only
 * album rows. Each holder keeps a reference back to this adapter, so a tap comes into onItemClick,
 * which counts the album's tracks through MediaStore before starting TopDetailViewActivity with
 * the album's extras.
 */
package app.albums;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.TabType;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.listeners.ItemTypeProvider;
import logging.Logger;
import app.playback.AlbumItem;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;

import java.util.ArrayList;
import java.util.List;


public final class AlbumAdapter2 extends RecyclerView.Adapter implements ItemTypeProvider {
    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    /**
     * Artist whose albums are listed; it goes into both the click intent and the MediaStore
     * selection.
     */
    public final long artistId;
    /**
     * Number of footer entries appended after a non-empty list; zero appends none.
     */
    public final int placeholderCount;
    /**
     * Holds AlbumItem entries, footer entries with id -1, and possibly null; every other method
     * indexes it by adapter position.
     */
    public final ArrayList items;

    public AlbumAdapter2(FragmentActivity activity, int placeholderCount, long artistId) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.placeholderCount = placeholderCount;
        this.artistId = artistId;
        this.items = new ArrayList();
    }

    @Override
    public final int getItemViewType(int position) {
        // Returns 1 for a null entry, -1 for a footer entry and 0 for a real album.
        // onCreateViewHolder treats only -1 specially, so a null entry still gets the album
        // layout.
        ArrayList list = items;
        if (list.get(position) == null)
            return 1;
        return ((AlbumItem) list.get(position)).id != -1L ? 0 : 
            -1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlbumViewHolder2 holder = (AlbumViewHolder2) viewHolder;
        AlbumItem album = (AlbumItem) items.get(position);
        // Null and footer rows are left exactly as inflated, with no artwork or text set.
        if (album == null || album.id == -1L)
            return;
        // The first track id only chooses the placeholder drawable; the artwork itself is
        // requested by album id.
        long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(album);
        int placeholderResId = MiscUtils.getAlbumArtPlaceholderResId(activity, firstTrackId);
        // Glide shows the placeholder while loading, after a failed load and when the URI is null.
        // With no transition, a recycled row swaps its art without a fade.
        Uri uri = MediaUtils.getAlbumArtUri(album.id);
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity)
            .load(uri)
            .placeholder(placeholderResId))
            .error(placeholderResId))
            .fallback(placeholderResId))
            .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
            .into(holder.artwork);
        // A missing title or artist is replaced by localized text instead of being shown as
        // stored.
        String title = MiscUtils.localizeUnknownAlbum(album.title);
        holder.titleText.setText(title);
        String artist = MiscUtils.localizeUnknownArtist(album.artist);
        holder.subtitleText.setText(artist);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The -1 footer type gets its own layout, while types 0 and 1 share the album layout.
        int layoutId = 2131492909;
        if (viewType == -1)
            layoutId = 2131492910;
        View view = inflater.inflate(layoutId, parent, false);
        AlbumViewHolder2 holder = new AlbumViewHolder2(view);
        holder.titleText = (TextView) view.findViewById(2131296740);
        holder.subtitleText = (TextView) view.findViewById(2131296739);
        holder.artwork = (SquareImageView) view.findViewById(2131296741);
        // The holder is its own click listener and forwards to onItemClick, so holder.adapter must
        // be set before any tap arrives; both are set here before the holder is returned.
        view.setOnClickListener(holder);
        holder.adapter = this;
        return holder;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the contents and redraws the whole list. A null or empty input leaves the list
     * empty, with no footer either. With 5 albums and placeholderCount 2, the list holds 7
     * entries, and positions 5 and 6 report view type -1.
     */
    public final void setItems(List albumList) {
        items.clear();
        if (albumList != null && !albumList.isEmpty()) {
            items.addAll(albumList);
            // entries with id -1 are laid out as the list footer
            for (int i = 0; i < placeholderCount; i++)
                items.add(new AlbumItem(-1L, null, null, -1, -1L));
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(View view, int position) {
        // The footer row (id -1) is space at the list's end, not an entry.
        if (getItemViewType(position) == -1) return;
        AppUtils.logMusicSelect("Artists_Album");
        Intent intent = new Intent(activity, TopDetailViewActivity.class);
        AlbumItem album = (AlbumItem) items.get(position);
        intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.ARTISTTAB_ALBUM_TRACKS);
        // The adapter's artist id, not a value from the album, is sent in the intent and used in
        // the query below.
        long id = artistId;
        intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ID", id);
        intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_ID", album.id);
        intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_TITLE", album.title);
        intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_ARTIST", album.artist);
        ContentResolver cr = Common.appContext.getContentResolver();
        // Counts the album's tracks by this artist that MediaStore marks as music and that the
        // playlist also contains; a track found only in MediaStore is not counted.
        int trackCount = 0;
        // For album 12 and artist 7 this builds "album_id==12 AND artist_id==7 AND is_music!= 0".
        String selection = (new StringBuilder()).append("album_id==").append(album.id).append(" AND ").append("artist_id").append("==").append(id).append(" AND ").append("is_music").append("!= 0").toString();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // No projection is given, so every column comes back and _id is looked up by name.
            cursor = cr.query(uri, null, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                do {
                    long trackId = cursor.getLong(idIndex);
                    if (PlaybackManager.getInstance().playlist.containsTrack(trackId))
                        trackCount++;
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Logger.log("MediaStoreAccessHelper", "getNoOfTracksBasedOnAlbumAndArtist> IllegalStateException caught!");
            e.printStackTrace();
        }
        // Uses the same first-track lookup as onBindViewHolder, sent along with the count as
        // extras.
        long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(album);
        intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_NOOFTRACKS", trackCount);
        intent.putExtra("TopDetailViewActivity.ARTISTTAB_ARTIST_ALBUM_FIRSTTRACKID", firstTrackId);
        activity.startActivity(intent);
    }
}
