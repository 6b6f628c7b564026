package start;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import org.robolectric.RuntimeEnvironment;

/** The state a passed licence check and a login leave in the SDK, set and cleared by a test's own call. */
public final class SignedIn {
    private SignedIn() {
    }

    public static void as(SXFIUserInfo user) {
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        BaseAccountMgr mgr = BaseAccountMgr.getInstance();
        mgr.appContext = RuntimeEnvironment.getApplication();
        mgr.licenseBytes = new byte[] {1};
        mgr.userInfo = user;
    }

    /** Stops the cloud stand-in the launch started and clears the state again. */
    public static void clear() {
        Start.gateway.stop();
        SdkUtils.pendingCacheWrite = false;
        SdkUtils.cachedToken = null;
        BaseAccountMgr.getInstance().licenseBytes = null;
        BaseAccountMgr.getInstance().userInfo = null;
    }
}
