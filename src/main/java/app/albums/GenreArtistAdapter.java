/*
 * Lists the artists of one genre with artwork, name, album count and track count, and opens the
 * artist's album view in TopDetailViewActivity when a row is tapped. setItems fills the shared
 * items list and appends one ArtistItem with id -1 as a footer. getItemViewType maps entries to 0,
 * -1 or 1 (null), onCreateViewHolder chooses the layout from that, and onBindViewHolder fills only
 * real artists. Counts, first album and first track all come from the PlaybackManager playlist,
 * both when binding and when building the click intent.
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

import app.listeners.ItemTypeProvider;
import app.playback.ArtistItem;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;

import java.util.ArrayList;
import java.util.List;


public final class GenreArtistAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    public final Resources resources;
    /**
     * Genre whose artists are listed; it is passed on in the click intent.
     */
    public final long genreId;
    /**
     * Holds ArtistItem entries plus the footer, indexed by adapter position in every method.
     */
    public final ArrayList items;

    public GenreArtistAdapter(FragmentActivity activity, long genreId) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
        this.genreId = genreId;
        items = new ArrayList();
    }

    @Override
    public final int getItemViewType(int position) {
        // A null entry gives 1, id -1 gives -1 (footer) and anything else gives 0.
        ArrayList list = items;
        if (list.get(position) == null)
            return 1;
        return ((ArtistItem) list.get(position)).id != -1L ? 0 : 
            -1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GenreArtistViewHolder holder = (GenreArtistViewHolder) viewHolder;
        ArtistItem artist = (ArtistItem) items.get(position);
        if (artist == null || artist.id == -1L)
            return;
        // Artwork comes from the artist's first album, while the placeholder is picked from its
        // first track.
        long albumId = PlaybackManager.getInstance().playlist.getFirstAlbumId(artist);
        long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(artist);
        int placeholderResId = MiscUtils.getAlbumArtPlaceholderResId(activity, firstTrackId);
        // Same Glide setup as the album list: the placeholder also covers load errors and a null
        // URI, and no fade is applied.
        Uri uri = MediaUtils.getAlbumArtUri(albumId);
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity)
            .load(uri)
            .placeholder(placeholderResId))
            .error(placeholderResId))
            .fallback(placeholderResId))
            .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
            .into(holder.artwork);
        String title = MiscUtils.localizeUnknownArtist(artist.name);
        holder.titleText.setText(title);
        int albumCount = PlaybackManager.getInstance().playlist.getAlbumCount(artist);
        // getQuantityString picks the plural form for the count and also formats the number into
        // the text, so 1 album and 3 albums can read differently. The track line below works the
        // same way.
        Resources res = resources;
        String albums = res.getQuantityString(2131755009, albumCount,
            new Object[] {
                Integer.valueOf(albumCount)
            });
        holder.subtitleText.setText((CharSequence) albums);
        int trackCount = PlaybackManager.getInstance().playlist.getTrackCount(artist);
        String tracks = res.getQuantityString(2131755010, 
            trackCount,
            new Object[] {
                Integer.valueOf(trackCount)
            });
        holder.countText.setText((CharSequence) tracks);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the -1 footer type switches layout. For footer rows the lookups below are never
        // used afterwards, since onBindViewHolder returns before touching any view of an id -1
        // entry.
        int layoutId = 2131492993;
        if (viewType == -1)
            layoutId = 2131493004;
        View view = inflater.inflate(layoutId, parent, false);
        GenreArtistViewHolder holder = new GenreArtistViewHolder(view);
        holder.titleText = (TextView) view.findViewById(2131296360);
        holder.artwork = (ImageView) view.findViewById(2131296343);
        holder.subtitleText = (TextView) view.findViewById(2131296902);
        holder.countText = (TextView) view.findViewById(2131296903);
        view.setOnClickListener(holder);
        holder.adapter = this;
        return holder;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Clears, refills and redraws everything. A null or empty input leaves no rows at all, not
     * even the footer. Three artists give four entries, and the last one reports type -1.
     */
    public final void setItems(List stageAreaTracks) {
        items.clear();
        if (stageAreaTracks != null && !stageAreaTracks.isEmpty()) {
            items.addAll(stageAreaTracks);
            // trailing entry with id -1 is laid out as the list footer
            items.add(new ArtistItem(-1L, null, -1, -1, -1L, -1L));
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(View view, int position) {
        // The footer row (id -1) is space at the list's end, not an entry.
        if (getItemViewType(position) == -1) return;
        AppUtils.logMusicSelect("Genres_Artist");
        Intent intent = new Intent(activity, TopDetailViewActivity.class);
        ArtistItem artistData = (ArtistItem) items.get(position);
        // The same playlist lookups as in onBindViewHolder are repeated at tap time rather than
        // kept from binding.
        long artistId = artistData.id;
        int albumCount = PlaybackManager.getInstance().playlist.getAlbumCount(artistData);
        int trackCount = PlaybackManager.getInstance().playlist.getTrackCount(artistData);
        long albumId = PlaybackManager.getInstance().playlist.getFirstAlbumId(artistData);
        long trackId = PlaybackManager.getInstance().playlist.getFirstTrackId(artistData);
        // VIEW_TYPE selects the genre-artist albums view; the other extras carry the genre, the
        // artist and the values looked up above.
        intent.putExtra("TopDetailViewActivity.VIEW_TYPE", TabType.GENRETAB_ARTIST_ALBUMS);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_GENREID", genreId);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ARTISTID", artistId);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ARTISTNAME", artistData.name);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_NOOFALBUMS", albumCount);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_NOOFTRACKS", trackCount);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_FIRSTALBUMID", albumId);
        intent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_FIRSTTRACKID", trackId);
        activity.startActivity(intent);
    }
}
