package tasks;

import app.bonded.BondedDevice;
import listeners.CustomDataListener;

import java.util.Set;

/**
 * Hands one custom reply of a paired classic iBluz device to the device's custom data listeners,
 * on the thread of the handler it is posted to.
 */
public final class CustomDataTask implements Runnable {
    public final int length;
    public final int kind;
    public final BondedDevice host;
    public final byte[] payload;

    public CustomDataTask(int length, int kind, BondedDevice host, byte[] payload) {
        this.length = length;
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void run() {
        for (CustomDataListener listener : (Set<CustomDataListener>) this.host.customDataListeners) {
            listener.onCustomData(this.payload);
        }
    }
}
