package host;

/**
 * Owner of a MultiplexedReceiver in mode 9: it is told of each broadcast the receiver gets.
 */
public interface BroadcastHost {
    void handleBroadcast();
}
