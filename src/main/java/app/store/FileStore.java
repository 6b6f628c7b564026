/*
 * Contract for saving detection data under a key and locating the file kept for a key.
 */
package app.store;

import app.engine.DetectionData;
import app.image.Key;

import java.io.File;

public interface FileStore {
    void store(Key key, DetectionData data);

    File getFile(Key key);
}
