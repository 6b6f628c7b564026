// Stand-in for Firebase DataTransport's TransportContext (transport-runtime, not served here): no member is called.
package transport;

public class DeliveryContext {
}
