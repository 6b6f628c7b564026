package app.playback;

/**
 * One song of the MediaStore library as the queue and the lists hold it; saved in the play-queue
 * preferences through Gson.
 */
public final class Track {
    public long id;
    public String title;
    public String artist;
    public long albumId;
    public long duration;

    public Track(long id, String title, String artist, long albumId, long duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
        this.duration = duration;
    }
}
