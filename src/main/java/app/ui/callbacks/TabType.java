/*
 * Seven constants with no fields or methods; ordinals follow declaration order, starting with
 * ALBUMTAB_TRACKS at 0.
 */
package app.ui.callbacks;

public enum TabType {
    ALBUMTAB_TRACKS,
    ARTISTTAB_ALBUMS, ARTISTTAB_ALBUM_TRACKS,
    GENRETAB_ARTIST, GENRETAB_ARTIST_ALBUMS, GENRETAB_ARTIST_ALBUM_TRACKS,
    PLAYLISTTAB_TRACKS
}
