package app.playback;

/**
 * One MediaStore playlist: its id, name, track count, first album and first track ids.
 */
public final class PlaylistItem {
    public long id;
    public String title;
    public int trackCount;
    public long firstAlbumId;
    public long firstTrackId;

    public PlaylistItem(long id, String title, int trackCount, long firstAlbumId, long firstTrackId) {
        this.id = id;
        this.title = title;
        this.trackCount = trackCount;
        this.firstAlbumId = firstAlbumId;
        this.firstTrackId = firstTrackId;
    }
}
