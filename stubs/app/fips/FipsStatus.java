// Stand-in for Tink's FIPS switch (com.google.crypto.tink.config.internal.TinkFipsUtil, not served here):
// only the members EnumMappings calls. FIPS-only mode is never on in this build.
package app.fips;

import java.util.logging.Logger;

public final class FipsStatus {
    public static final Logger LOGGER = Logger.getLogger(FipsStatus.class.getName());

    private FipsStatus() {
    }

    public static boolean isFipsEnabled() {
        return false;
    }
}
