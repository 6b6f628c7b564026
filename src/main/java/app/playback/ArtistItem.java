package app.playback;

/**
 * One artist of the library list: its id, name, album and track counts, first album and first
 * track ids.
 */
public final class ArtistItem {
    public long id;
    public String name;
    public int albumCount;
    public int trackCount;
    public long firstAlbumId;
    public long firstTrackId;

    public ArtistItem(long id, String name, int albumCount, int trackCount, long firstAlbumId, long firstTrackId) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.trackCount = trackCount;
        this.firstAlbumId = firstAlbumId;
        this.firstTrackId = firstTrackId;
    }
}
