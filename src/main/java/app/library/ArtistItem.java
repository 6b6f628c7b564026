/*
 * Mutable per-artist tally of albums and songs, counted from rows sorted by artist, then album.
 */
package app.library;

public final class ArtistItem  {
    public String artistName;
    public long artistId;
    public long albumId;
    public long trackId;
    public int songCount;
    public int albumCount;
}
