/*
 * Mutable per-album tally built while scanning song rows; trackId is the album's first song.
 */
package app.library;

public final class AlbumItem {
    public String albumName;
    public String artistName;
    public long albumId;
    public long trackId;
    public int songCount;
}
