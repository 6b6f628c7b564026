/*
 * Immutable holder pairing a track's index with its id and title.
 */
package app.playback;

public final class TrackInfo {
    public final long trackId;
    public final String title;
    public final int index;
    /**
     * Note the parameter order: index comes first, before id and title.
     */
    public TrackInfo(int index, long trackId, String title) {
        this.trackId = trackId;
        this.title = title;
        this.index = index;
    }
}
