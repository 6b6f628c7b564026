package app.transfer;

/**
 * Told when a TransferTask has settled: its status (100 done, 101 failed) and any data.
 */
public interface TransferResultCallback {
    void onResult(int status, Object data);
}
