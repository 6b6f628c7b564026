/*
 * Decides whether an element should be removed, using filterType to choose the test. Type 0 flags
 * firmware entries that have no readable version. Any other type flags confidence results at or
 * above 1.0. Callers pass it to Collection.removeIf, so true means drop the element.
 */
package app.login;

import app.confidence.ConfidenceLevelResult;
import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;

import java.util.function.Predicate;

public final class FirmwareFilter implements Predicate {
    public final int filterType;

    public FirmwareFilter(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean test(Object obj) {
        boolean result = false;
        switch (filterType) {
            // The cast is unchecked, so a type-0 filter must only be given SXFIFirmwareInfo
            // elements.
            case 0: {
                SXFIFirmwareInfo fwInfo = (SXFIFirmwareInfo) obj;
                if (fwInfo.getReadableVerCode() == null
                        || fwInfo.getReadableVerCode().isEmpty()) {
                    result = true;
                }
                return result;
            }
            default: {
                ConfidenceLevelResult profile = (ConfidenceLevelResult) obj;
                int mode = EarMappingActivity.DEFAULT_MODE;
                // Example: a confidence of 0.99 returns false and the element is kept; 1.0 or more
                // returns true.
                if (profile.confidence >= 1.0) {
                    result = true;
                }
                return result;
            }
        }
    }

}
