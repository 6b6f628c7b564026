// Stand-in for Firebase DataTransport's CctTransportBackend (transport-backend-cct, not served here):
// only the members the app reads.
package backend;

import encoders.JsonDataEncoder;

public class LogTransportBackend {
    public int readTimeout = 40000;
    public JsonDataEncoder dataEncoder = new JsonDataEncoder();
}
