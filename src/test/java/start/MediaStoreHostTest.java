package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host's media provider answers the app's MediaStore queries, shaped as the app writes them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MediaStoreHostTest {
    private Application app;
    private ContentResolver resolver;
    private MediaStoreHost host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = MediaStoreHost.install(app);
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private static List<String> column(Cursor c, String name) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return out;
    }

    @Test
    public void libraryLoaderQueries() throws Exception {
        // LibraryLoader's songs: MediaUtils.getAllSongs("title ASC")
        Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music!= 0", null,
                "title ASC");
        assertEquals(8, songs.getCount());
        assertTrue(songs.moveToFirst());
        assertEquals("Blue Hour", songs.getString(songs.getColumnIndex("title")));
        for (String col : new String[] {"_id", "artist", "artist_id", "duration", "album_id"}) {
            assertTrue(col, songs.getColumnIndex(col) >= 0);
        }
        String path = songs.getString(songs.getColumnIndex("_data"));
        assertTrue(path, path.contains("xiami/audios") && new File(path).length() > 44);
        long albumId = songs.getLong(songs.getColumnIndex("album_id"));
        songs.close();
        // loadAllAlbums and getTrackIdBasedOnAlbum
        assertEquals(List.of("First Steps", "Harbour", "Lanterns", "Stations", "Weathervane"), column(resolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {"_id", "album", "artist", "album_art",
                        "numsongs"}, null, null, "album ASC"), "album"));
        assertEquals(2, column(resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "album_id==" + albumId + " AND is_music!= 0", null, null), "_id").size());
        // loadAllArtist and getAlbumIdBasedOnArtist
        Cursor artists = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "artist", "number_of_albums", "number_of_tracks"}, null, null, "artist ASC");
        assertTrue(artists.moveToFirst());
        assertEquals("Aria Blue", artists.getString(1));
        assertEquals(2, artists.getInt(2));
        assertEquals(3, artists.getInt(3));
        long artistId = artists.getLong(0);
        assertEquals(4, artists.getCount());
        artists.close();
        assertEquals(2, column(resolver.query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                new String[] {"album_id"}, null, null, null), "album_id").size());
        // TopDetailViewActivity's CursorLoader (ARTISTTAB_ALBUMS) queries with a CancellationSignal
        assertEquals(3, column(resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "artist_id==" + artistId + " AND is_music!= 0", null, null, new CancellationSignal()), "title").size());
        // genres and their members
        Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] {"_id", "name"},
                null, null, "name ASC");
        assertEquals(5, genres.getCount());
        assertTrue(genres.moveToPosition(3));
        assertEquals("Pop", genres.getString(1));
        assertEquals(List.of("Morning Light", "Night Drive"), column(resolver.query(
                MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0)), null,
                "artist_id==" + artistId + " AND is_music!= 0", null, "track ASC"), "title"));
        genres.close();
        // playlists and their members (MediaUtils.getAllUniquePlaylists, getPlaylistTracks)
        Cursor playlists = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "name"}, null, null, "name ASC");
        assertTrue(playlists.moveToFirst());
        assertEquals("Favourites", playlists.getString(1));
        assertEquals(3, column(resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlists.getLong(0)), new String[] {"audio_id"}, "is_music!= 0", null, null), "audio_id").size());
        playlists.close();
    }

    @Test
    public void insertNotifiesAndSongsDecodeFromTheirUri() throws Exception {
        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        ContentValues values = new ContentValues();
        values.put("title", "New Song");
        values.put("artist", "Aria Blue");
        values.put("_data", new File(app.getCacheDir(), "new.wav").getPath());
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(uri), changes);
        Cursor row = resolver.query(uri, new String[] {"artist_id", "is_music"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(1));
        row.close();

        // Song 1 (300 ms) decodes from its content URI as the player does it: extractor -> decoder -> PCM.
        Uri first = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(app, first, null);
        MediaFormat format = extractor.getTrackFormat(0);
        assertEquals("audio/raw", format.getString("mime"));
        assertEquals(300_000L, format.getLong("durationUs"));
        extractor.selectTrack(0);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString("mime"));
        codec.configure(format, null, null, 0);
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int bytes = 0;
        boolean inputDone = false;
        for (int i = 0; i < 1000 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0; i++) {
            int in = inputDone ? -1 : codec.dequeueInputBuffer(0);
            if (in >= 0) {
                int n = extractor.readSampleData(codec.getInputBuffer(in), 0);
                inputDone = n < 0;
                codec.queueInputBuffer(in, 0, Math.max(n, 0), extractor.getSampleTime(),
                        inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                extractor.advance();
            }
            int out = codec.dequeueOutputBuffer(info, 0);
            if (out >= 0) {
                bytes += info.size;
                codec.releaseOutputBuffer(out, false);
            }
        }
        codec.release();
        extractor.release();
        assertEquals(44100 * 300 / 1000 * 4, bytes);
    }
}
