package app.playback;

/**
 * One album of the library list: its id, title, artist, track count and first track id.
 */
public final class AlbumItem {
    public long id;
    public String title;
    public String artist;
    public int trackCount;
    public long firstTrackId;

    public AlbumItem(long id, String title, String artist, int trackCount, long firstTrackId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.trackCount = trackCount;
        this.firstTrackId = firstTrackId;
    }
}
