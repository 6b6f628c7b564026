package app.head;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The head data types and sample rates sent to a device, in the order they are sent. The data types
 * (channel layouts) and sample rates are the SDK's supported ones (BaseAccountMgr.supportedVersions
 * and supportedSampleRates).
 */
public final class HeadDataTypes {
    public static final List<String> dataTypes = new ArrayList<>(Arrays.asList("MV  0002.0", "MV  05.1.2", "MV  0007.1"));
    public static final List<Integer> sampleRates = new ArrayList<>(Arrays.asList(48000, 44100));

    private HeadDataTypes() {
    }
}
