package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media provider: Robolectric has none, so this stands where the platform's MediaStore stands,
 * under the authority "media". It keeps audio rows in an in-memory SQLite database and answers the
 * MediaStore URIs the app queries (audio media, albums, artists and their albums, genres and their members,
 * playlists and their members), passing projection, selection, arguments and sort order to SQLite unchanged.
 * Inserts notify observers, as the platform does. {@link #install} registers it and puts a few short WAV
 * songs in place (files written here, rows inserted through the ContentResolver), and hands their PCM to
 * Robolectric's MediaExtractor/MediaCodec shadows the way the platform's WAV extractor would ("audio/raw").
 */
public class MediaStoreHost extends ContentProvider {

    private static final int MEDIA = 0, MEDIA_ID = 1, ALBUMS = 2, ALBUM_ID = 3, ARTISTS = 4, ARTIST_ID = 5,
            ARTIST_ALBUMS = 6, GENRES = 7, GENRE_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10, PLAYLIST_ID = 11,
            PLAYLIST_MEMBERS = 12;
    private static final String[] PATHS = {"audio/media", "audio/media/#", "audio/albums", "audio/albums/#",
            "audio/artists", "audio/artists/#", "audio/artists/#/albums", "audio/genres", "audio/genres/#",
            "audio/genres/#/members", "audio/playlists", "audio/playlists/#", "audio/playlists/#/members"};
    /** The table or view each URI kind reads, and the column its id (path segment 3) restricts. */
    private static final String[] TABLES = {"audio", "audio", "albums", "albums", "artists", "artists",
            "artist_albums", "genres", "genres", "genre_members", "playlists", "playlists", "playlist_members"};
    private static final String[] KEYS = {null, "_id", null, "_id", null, "_id", "artist_id", null, "_id",
            "genre_id", null, "_id", "playlist_id"};
    /** The tables rows can be written to, by URI kind (the views are read only). */
    private static final String[] WRITABLE = {"audio", "audio", null, null, null, null, null, null, null, null,
            "playlists", "playlists", "playlist_map"};
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, artist, artist_id,"
            + " album, album_id, album_artist, genre, genre_id, duration, track, year, is_music, date_added,"
            + " date_modified";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < PATHS.length; i++) matcher.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i], i);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, album_artist TEXT, genre TEXT, genre_id INTEGER, duration INTEGER,"
                + " track INTEGER, year INTEGER, is_music INTEGER DEFAULT 1, date_added INTEGER,"
                + " date_modified INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MIN(artist) AS artist,"
                + " MIN(artist_id) AS artist_id, NULL AS album_art, COUNT(*) AS numsongs, MIN(year) AS minyear,"
                + " MAX(year) AS maxyear, album AS album_key FROM audio WHERE is_music != 0 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio WHERE is_music != 0 GROUP BY artist_id");
        db.execSQL("CREATE VIEW artist_albums AS SELECT album_id AS _id, album_id, album, artist, artist_id,"
                + " NULL AS album_art, (SELECT COUNT(*) FROM audio b WHERE b.album_id = a.album_id) AS numsongs,"
                + " COUNT(*) AS numsongs_by_artist, MIN(year) AS minyear, MAX(year) AS maxyear"
                + " FROM audio a WHERE is_music != 0 GROUP BY album_id, artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                + " WHERE genre_id IS NOT NULL AND is_music != 0 GROUP BY genre_id");
        db.execSQL("CREATE VIEW genre_members AS SELECT _id, _id AS audio_id, " + AUDIO_COLUMNS + " FROM audio");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                + " m.playlist_id AS playlist_id, m.play_order AS play_order, "
                + AUDIO_COLUMNS.replaceAll("(\\w+)", "a.$1 AS $1")
                + " FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** Restricts selection to the URI's id, when the URI kind carries one; the id goes in as an argument. */
    private String where(int code, String selection) {
        return KEYS[code] == null ? selection : DatabaseUtils.concatenateWhere(KEYS[code] + "=?", selection);
    }

    private String[] args(int code, Uri uri, String[] selectionArgs) {
        if (KEYS[code] == null) return selectionArgs;
        String[] id = {uri.getPathSegments().get(3)};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        if (sortOrder == null && code == PLAYLIST_MEMBERS) sortOrder = "play_order";
        Cursor cursor = db.query(TABLES[code], projection, where(code, selection), args(code, uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code != MEDIA && code != PLAYLISTS && code != PLAYLIST_MEMBERS) {
            throw new UnsupportedOperationException("insert " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (code == MEDIA) {
            // The platform derives the artist, album and genre ids from the names; rows sharing a name share an id.
            idFor(row, "artist_id", "artist");
            idFor(row, "album_id", "album");
            idFor(row, "genre_id", "genre");
            long now = System.currentTimeMillis() / 1000;
            if (!row.containsKey("date_added")) row.put("date_added", now);
            if (!row.containsKey("date_modified")) row.put("date_modified", now);
        } else if (code == PLAYLIST_MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(WRITABLE[code], null, row);
        if (id < 0) return null;
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    private void idFor(ContentValues row, String idColumn, String nameColumn) {
        String name = row.getAsString(nameColumn);
        if (row.containsKey(idColumn) || name == null) return;
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + idColumn + " FROM audio WHERE "
                + nameColumn + "=? LIMIT 1), (SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio))",
                new String[] {name});
        row.put(idColumn, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (WRITABLE[code] == null) throw new UnsupportedOperationException("update " + uri);
        int count = db.update(WRITABLE[code], values, where(code, selection), args(code, uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (WRITABLE[code] == null) throw new UnsupportedOperationException("delete " + uri);
        int count = db.delete(WRITABLE[code], where(code, selection), args(code, uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** The song's file, for audio/media/ID; album art is absent (FileNotFoundException), as for untagged files. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != MEDIA_ID) throw new FileNotFoundException("No file for " + uri);
        String path;
        try {
            path = DatabaseUtils.stringForQuery(db, "SELECT _data FROM audio WHERE _id=?",
                    new String[] {uri.getLastPathSegment()});
        } catch (RuntimeException e) {
            throw new FileNotFoundException("No row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // ---------------------------------------------------------------------------------------------------
    // The songs put in place

    private static final int RATE = 44100, CHANNELS = 2;
    /** title, artist, album, genre, track, sub-folder (the app tells paths under xiami/audios, qqmusic/song apart). */
    private static final String[][] SONGS = {
            {"Morning Light", "Aria Blue", "First Steps", "Pop", "1", ""},
            {"Night Drive", "Aria Blue", "First Steps", "Pop", "2", ""},
            {"Paper Boats", "Aria Blue", "Harbour", "Folk", "1", ""},
            {"Copper Sky", "The Tin Hats", "Weathervane", "Rock", "1", ""},
            {"Low Tide", "The Tin Hats", "Weathervane", "Rock", "2", ""},
            {"Quiet Hours", "Mira Sol", "Lanterns", "Jazz", "1", ""},
            {"Blue Hour", "Mira Sol", "Lanterns", "Jazz", "2", "xiami/audios"},
            {"Last Train", "Kei Hara", "Stations", "Electronic", "1", "qqmusic/song"},
    };
    /** Playlists by name, with the 1-based indexes of their songs in SONGS. */
    private static final Object[][] PLAYLISTS_PUT = {{"Favourites", new int[] {1, 4, 6}},
            {"Road Trip", new int[] {2, 5, 8}}};

    /**
     * Registers the provider under "media" and puts the songs in place: WAV files (a sine tone each, 300-550
     * ms, 44.1 kHz 16-bit stereo) under the app's external music folder, their rows (plus one non-music
     * sound, is_music=0), two playlists, and each song's PCM for the MediaExtractor/MediaCodec shadows.
     */
    public static MediaStoreHost install(Context context) throws IOException {
        MediaStoreHost host = Robolectric.buildContentProvider(MediaStoreHost.class).create(MediaStore.AUTHORITY).get();
        File music = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (music == null) music = new File(context.getCacheDir(), "Music");
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        long[] ids = new long[SONGS.length];
        for (int i = 0; i < SONGS.length; i++) {
            String[] s = SONGS[i];
            File file = new File(new File(music, s[5]), String.format("%02d %s.wav", i + 1, s[0]));
            int millis = 300 + 50 * i;
            byte[] pcm = sine(220 * Math.pow(2, i / 12.0), millis);
            ids[i] = ContentUris.parseId(context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song(file, pcm, s[0], s[1], s[2], s[3],
                            Integer.parseInt(s[4]), millis, 1)));
            feedExtractor(context, ids[i], pcm, millis);
        }
        File chime = new File(music, "chime.wav");
        byte[] chimePcm = sine(880, 200);
        feedExtractor(context, ContentUris.parseId(context.getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                song(chime, chimePcm, "Chime", "<unknown>", "Sounds", null, 0, 200, 0))), chimePcm, 200);
        for (Object[] p : PLAYLISTS_PUT) {
            ContentValues values = new ContentValues();
            values.put("name", (String) p[0]);
            long playlistId = ContentUris.parseId(context.getContentResolver().insert(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
            int order = 0;
            for (int index : (int[]) p[1]) {
                ContentValues member = new ContentValues();
                member.put("audio_id", ids[index - 1]);
                member.put("play_order", order++);
                context.getContentResolver().insert(
                        MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
            }
        }
        return host;
    }

    private static ContentValues song(File file, byte[] pcm, String title, String artist, String album,
            String genre, int track, int millis, int isMusic) throws IOException {
        writeWav(file, pcm);
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("_size", file.length());
        v.put("mime_type", "audio/x-wav");
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("album_artist", artist);
        v.put("genre", genre);
        v.put("track", track);
        v.put("year", 2020 + track);
        v.put("duration", millis);
        v.put("is_music", isMusic);
        return v;
    }

    /** 16-bit little-endian stereo PCM of a sine tone at half scale, faded in and out over 10 ms. */
    static byte[] sine(double hz, int millis) {
        int frames = RATE * millis / 1000, fade = RATE / 100;
        ByteBuffer pcm = ByteBuffer.allocate(frames * CHANNELS * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < frames; f++) {
            double gain = Math.min(1.0, Math.min(f, frames - 1 - f) / (double) fade);
            short sample = (short) (Math.sin(2 * Math.PI * hz * f / RATE) * 16383 * gain);
            for (int c = 0; c < CHANNELS; c++) pcm.putShort(sample);
        }
        return pcm.array();
    }

    /** Writes the PCM as a canonical RIFF/WAVE file: a "fmt " chunk (PCM, 16-bit) and a "data" chunk. */
    static void writeWav(File file, byte[] pcm) throws IOException {
        file.getParentFile().mkdirs();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS).putInt(RATE)
                .putInt(RATE * CHANNELS * 2).putShort((short) (CHANNELS * 2)).putShort((short) 16);
        h.put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm);
        }
    }

    /** What the platform's WAV extractor reports for the song's content URI: one "audio/raw" track of its PCM. */
    private static void feedExtractor(Context context, long id, byte[] pcm, int millis) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, RATE, CHANNELS);
        format.setLong(MediaFormat.KEY_DURATION, millis * 1000L);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, 2);
        format.setInteger("bits-per-sample", 16);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null), format, pcm);
    }
}
