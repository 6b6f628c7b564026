/*
 * Checks under Robolectric that a TypedWrapper built with a referrer client and a callback hands
 * the client's referrer text to that callback. A stub client serves a fixed referrer, the wrapper
 * is told the connection finished with code 0, and the strings the callback collected are compared
 * with the one served.
 */
package app.device.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.internal.InstallReferrerUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The install referrer listener: a Facebook referrer reaches the callback it was built with. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test
    public void aFacebookReferrerReachesTheCallback() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.fennolor.apps.superxfiplayer.FacebookInitProvider");
        Bundle bundle = new Bundle();
        // ReferrerDetails reads its referrer from this key, so the stub serves exactly this
        // string.
        bundle.putString("install_referrer", "utm_source=facebook_ads");
        InstallReferrerClient client = new InstallReferrerClient() {
            @Override
            public ReferrerDetails getInstallReferrer() {
                return new ReferrerDetails(bundle);
            }
        };
        List<String> received = new ArrayList<>();
        InstallReferrerUtil.Callback callback = received::add;
        // In the Install Referrer library, 0 is the OK response code, the case in which a referrer
        // can be read from the client.
        new TypedWrapper(client, callback).updateInstallReferrer(0);
        // List.of compares element by element, so a missing or repeated delivery fails the test.
        assertEquals(List.of("utm_source=facebook_ads"), received);
    }
}
