package app.connection;

/**
 * State of a device session as the device list shows it.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    PERSONALIZING_PROGRESS,
    PERSONALIZING_SUCCESS
}
