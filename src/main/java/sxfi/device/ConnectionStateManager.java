package sxfi.device;

/**
 * The state of the SXFI HW+ device's link to its connected slave devices, as the last device
 * connection info left it: 0 while no device event runs.
 */
public final class ConnectionStateManager {
    private static ConnectionStateManager instance;

    public int state = -1;

    public static synchronized ConnectionStateManager getInstance() {
        if (instance == null) {
            instance = new ConnectionStateManager();
        }
        return instance;
    }

    public final synchronized void updateState(int newState) {
        this.state = newState;
    }
}
