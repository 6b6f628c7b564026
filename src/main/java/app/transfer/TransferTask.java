package app.transfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One queued transfer to the device: a data type (1 firmware, 2 head profile, 3 counted as 2,
 * 4 user profile, 5 headphone data) and its files, given as a path, byte arrays or the SDK's
 * SXFIDeviceData. Each file's result is recorded as it completes; pendingCount counts the files
 * still to go.
 */
public final class TransferTask {
    public final int dataType;
    public final String path;
    public final List payloads;
    public int pendingCount;
    public final List<Boolean> results = new ArrayList<>();
    public final Set<TransferResultCallback> resultCallbacks = new CopyOnWriteArraySet<>();

    public TransferTask(int dataType, String path) {
        this(dataType, path, null);
    }

    public TransferTask(int dataType, String path, List payloads) {
        this.dataType = dataType;
        this.path = path;
        this.payloads = payloads;
        this.pendingCount = payloads != null ? payloads.size() : 1;
    }

    /** Records the outcome of one file: block 0 or above is a success. */
    public final void completeTransfer(int block) {
        this.results.add(block >= 0);
    }

    /** The bytes of file index, read from path when no payloads were given. */
    public final byte[] getData(int index) {
        if (this.payloads != null) {
            Object item = index < this.payloads.size() ? this.payloads.get(index) : null;
            if (item instanceof com.fennolor.sxfireadyhostsdk.SXFIDeviceData) {
                item = ((com.fennolor.sxfireadyhostsdk.SXFIDeviceData) item).getData();
            }
            return item instanceof byte[] ? (byte[]) item : null;
        }
        if (this.path == null) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(this.path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static int countRemaining(List tasks) {
        int count = 0;
        for (Object task : tasks) {
            count += ((TransferTask) task).pendingCount;
        }
        return count;
    }

    public static int countTotal(List tasks) {
        int count = 0;
        for (Object task : tasks) {
            TransferTask t = (TransferTask) task;
            count += t.pendingCount + t.results.size();
        }
        return count;
    }
}
