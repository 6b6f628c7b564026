package listeners;

/**
 * Told of each custom reply (raw bytes) an iBluz device sends.
 */
public interface CustomDataListener {
    void onCustomData(byte[] data);
}
