// Stand-in for Play-services measurement (play-services-measurement, not served here): the network callback of an upload.
package app.measurement;

import java.io.IOException;
import java.util.Map;

public interface ResultHost {
    void onRequestFailed(String name, int code, IOException error, byte[] response, Map headers);
}
