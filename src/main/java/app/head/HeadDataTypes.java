package app.head;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The head data types and sample rates sent to a device, in the order they are sent. The sample
 * rates are the SDK's supported ones (BaseAccountMgr.supportedSampleRates); the data types are
 * registered by whoever learns them.
 */
public final class HeadDataTypes {
    public static final List<String> dataTypes = new ArrayList<>();
    public static final List<Integer> sampleRates = new ArrayList<>(Arrays.asList(48000, 44100));

    private HeadDataTypes() {
    }
}
