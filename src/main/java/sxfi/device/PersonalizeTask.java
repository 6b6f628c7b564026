package sxfi.device;

/**
 * Posted when a device of "my devices" is discovered again. Kind 0 starts the personalization of
 * that one device, by its unique id (its address).
 */
public final class PersonalizeTask implements Runnable {
    public final String uniqueId;
    public final int kind;

    public PersonalizeTask(String uniqueId, int kind) {
        this.uniqueId = uniqueId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SXFIDeviceManager.getInstance().startSinglePersonalizationProcess(this.uniqueId);
                return;
            default:
                return;
        }
    }
}
