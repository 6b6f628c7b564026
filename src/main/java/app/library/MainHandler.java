package app.library;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The library filter of one source path (source modes 101 and 102): the track, album and artist
 * ids under the path, the track ids of each album and of each artist, and the album ids of each
 * artist.
 */
public final class MainHandler {
    public Object trackIds = new ArrayList();
    public Object albumIds = new ArrayList();
    public Object artistIds = new ArrayList();
    public Object albumTrackIdMap = new HashMap();
    public Object artistTrackIdMap = new HashMap();
    public Object artistDates = new HashMap();

    public MainHandler() {
    }

    public MainHandler(int defaults) {
    }
}
