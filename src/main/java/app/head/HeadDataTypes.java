package app.head;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import java.util.List;

/**
 * The head data types and sample rates sent to a device, in the order they are sent: the SDK's
 * supported channel layouts and sample rates (BaseAccountMgr.supportedVersions and
 * supportedSampleRates).
 */
@SuppressWarnings("unchecked")
public final class HeadDataTypes {
    public static final List<String> dataTypes = BaseAccountMgr.getInstance().supportedVersions;
    public static final List<Integer> sampleRates = BaseAccountMgr.getInstance().supportedSampleRates;

    private HeadDataTypes() {
    }
}
