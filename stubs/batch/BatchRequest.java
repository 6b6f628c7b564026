// Stand-in for Firebase DataTransport's cct BatchedLogRequest (transport-backend-cct, not served here): no member is called.
package batch;

public class BatchRequest {
}
