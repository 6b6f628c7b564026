package app.ble2;

/**
 * The writer of a ready BLE device (BluzDeviceBase.startWorker starts one each time the link
 * becomes usable). BluzDeviceBase.write only sends while a writer is present and sends through
 * the writer's owner, so a cleared writer stops outgoing data; the writing itself is done
 * synchronously by write().
 */
public final class TransferSetResultTask extends Thread {
    public final BluzDeviceBase owner;
    public final int kind;

    public TransferSetResultTask(BluzDeviceBase owner, int kind) {
        super("BleWriter-" + owner.address);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}
