package app.login;

import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;

/**
 * The synthetic Ordinal Mapping class of launch page enums defined in SXFILaunchPage.
 */

public abstract class LaunchPageOrdinalMap
{
    /**
     * Maps each launch page ordinal to a switch case label. Entries left at 0 match no case.
     */
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFILaunchPage = new int[SXFILaunchPage.values().length];

    static {
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFILaunchPage[SXFILaunchPage.PERSONALIZE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // the constant may be missing from the SDK at runtime
        }
    }
}
