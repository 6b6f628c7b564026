/*
 * Feeds a grid of albums for one genre and artist into a RecyclerView. replaceItems loads
 * AlbumItems and appends padding entries, and getItemViewType marks those entries as type -1.
 * onCreateViewHolder picks a layout by that type, and onBindViewHolder fills cover, title and
 * artist for real albums only. Tapping an album opens TopDetailViewActivity with the genre id,
 * artist id and album details as extras, so that screen can list the album's tracks.
 */
package app.albums;

import com.fennolor.apps.superxfiplayer.R;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.playback.AlbumItem;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;
import app.tracking.MediaUtils;
import app.ui.callbacks.TabType;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.widgets.SquareImageView;

import java.util.ArrayList;

import app.listeners.ItemTypeProvider;

public final class GenreArtistAlbumAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    public final androidx.fragment.app.FragmentActivity activity;
    public final long artistId;
    /**
     * Number of id -1 padding entries that replaceItems appends after the albums.
     */
    public final int padCount;
    public final LayoutInflater inflater;
    /**
     * Raw list of AlbumItem entries, real albums first and padding entries last.
     */
    public final java.util.ArrayList items;
    public final long genreId;

    public GenreArtistAlbumAdapter(androidx.fragment.app.FragmentActivity ctx, int padCount0, long genIds, long artIds) {
        activity = ctx;
        inflater = LayoutInflater.from(activity);
        padCount = padCount0;
        genreId = genIds;
        artistId = artIds;
        items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        Object obj = items.get(i);
        // Type 1 for a null entry, -1 for padding and 0 for a real album; onCreateViewHolder
        // inflates a separate layout only for -1.
        if(obj == null) return 1;

        AlbumItem albumItem = (AlbumItem) items.get(i);
        if(albumItem.id == -1L)
            return -1;
        else
            return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int pos) {
        SquareItemViewHolder viewHolder = (SquareItemViewHolder)baseViewHolder;
        AlbumItem albumItem = (AlbumItem) items.get(pos);
        // Padding rows keep their blank layout and get no image or text.
        if(albumItem == null || albumItem.id == -1L)
            return;

        // The placeholder is chosen from the album's first track id, while the picture is loaded
        // from the album id; the same placeholder shows while loading, on error and for a null
        // URI, and no transition is used so recycled cells do not fade.
        long artId = PlaybackManager.getInstance().playlist.getFirstTrackId(albumItem);
        int placeholderId = MiscUtils.getAlbumArtPlaceholderResId(activity , artId);
        com.bumptech.glide.Glide.with(activity)
        .load(MediaUtils.getAlbumArtUri(albumItem.id))
        .placeholder(placeholderId).error(placeholderId).fallback(placeholderId)
        .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(viewHolder.artwork);
        String albumTitle = MiscUtils.localizeUnknownAlbum(albumItem.title);
        viewHolder.titleText.setText(albumTitle);
        String albumArtist = MiscUtils.localizeUnknownArtist(albumItem.artist);
        viewHolder.subtitleText.setText(albumArtist);
    }

    @Override
    public final void onItemClick(android.view.View itemView, int position) {
        // The footer row (id -1) is space at the list's end, not an entry.
        if (getItemViewType(position) == -1) return;
        AppUtils.logMusicSelect("Genres_Artist_Album");

        Intent nIntent = new Intent(activity, TopDetailViewActivity.class);
        AlbumItem albumItem = (AlbumItem) items.get(position);
        // Track count and first track id are looked up in the shared play queue for this album and
        // sent along with the ids and labels as extras.
        int trackCount =PlaybackManager.getInstance().playlist.getTrackCount(albumItem);
        long firstTrackId = PlaybackManager.getInstance().playlist.getFirstTrackId(albumItem);
        nIntent.putExtra("TopDetailViewActivity.VIEW_TYPE" , TabType.GENRETAB_ARTIST_ALBUM_TRACKS);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_GENREID", genreId);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ARTISTID", artistId);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_ALBUMID", albumItem.id);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_ALBUMTITLE", albumItem.title);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_ALBUMARTIST", albumItem.artist);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_NOOFTRACKS", trackCount);
        nIntent.putExtra("TopDetailViewActivity.GENRETAB_ARTIST_ALBUM_FIRSTRACKID", firstTrackId);
        activity.startActivity(nIntent);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int noOfColumns) {
        View view;
        // The second argument is the row's view type from getItemViewType: -1 inflates the layout
        // used for padding rows, anything else the album cell.
        if(noOfColumns == -1)
            view = inflater.inflate(2131492910, viewGroup, false);
        else
            view = inflater.inflate(2131492909, viewGroup, false);

        SquareItemViewHolder squareItemViewHolder = new SquareItemViewHolder(view);
        squareItemViewHolder.titleText = (TextView)view.findViewById(R.id.albumTitle);
        squareItemViewHolder.subtitleText = (TextView)view.findViewById(R.id.albumArtist);
        squareItemViewHolder.artwork = (SquareImageView)view.findViewById(R.id.artwork);
        // The holder is registered as the row's click listener and is given this adapter as its
        // adapter field.
        view.setOnClickListener(squareItemViewHolder);
        squareItemViewHolder.adapter = this;
        return squareItemViewHolder;
     }

    public final void replaceItems(java.util.List items0) {
        items.clear();
        // Padding is added only when albums arrive: 5 albums with padCount 2 give 7 entries, with
        // positions 5 and 6 being id -1 rows; null or empty input leaves the list empty, with no
        // padding.
        if(items0 != null && !items0.isEmpty()){
            items.addAll(items0);
            for(int i = 0; i < padCount; i++ )
                items.add( new AlbumItem(-1L, null, null,  -1 , -1L));
        }
        // A full refresh is signalled because the whole list was replaced.
        notifyDataSetChanged();
    }
}
