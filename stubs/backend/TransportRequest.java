// Stand-in for Firebase DataTransport's CctTransportBackend.HttpRequest (transport-backend-cct, not served here):
// only the members the app reads.
package backend;

import java.net.URL;

public final class TransportRequest {
    public final URL url;
    public final Object body;
    public final String apiKey;

    public TransportRequest(URL url, Object body, String apiKey) {
        this.url = url;
        this.body = body;
        this.apiKey = apiKey;
    }
}
