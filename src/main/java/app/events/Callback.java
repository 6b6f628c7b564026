package app.events;

/**
 * What an iBluz manager was built for: state 2 means obj is the BleDevice it connects, any other
 * state a BondedDevice. BluzDelayedTask reads it once the manager is ready.
 */
public final class Callback {
    public final int state;
    public final Object obj;

    public Callback(int state, Object obj) {
        this.state = state;
        this.obj = obj;
    }
}
