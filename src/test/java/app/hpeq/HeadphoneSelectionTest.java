package app.hpeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceManager;
import com.fennolor.sxfireadyhostsdk.SXFIProductInfo;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingParser;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import start.SignedIn;
import start.Start;

/**
 * Headphone selection (NoDetailViewActivity "HPEQListFragment"): the supported headphones the SDK
 * holds are listed by maker, a search narrows them, and a tap makes one the headphone in effect.
 * The test begins behind the licence gate and the login, offline, with the SDK's product list cached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadphoneSelectionTest {

    @Before
    public void loggedInWithCachedProducts() {
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1"));
        // the SDK's product mappings, set up by its initialisation after the licence check
        SXFIDeviceManager.getInstance().productMappingParser = SXFIProductMappingParser.getInstance();
        SXFIDeviceManager.getInstance().productInfoList.clear();
        SXFIDeviceManager.getInstance().productInfoList.add(
                new SXFIProductInfo("p1", "Studio One", "Acme", "headphone", "certified", true, false, null));
        SXFIDeviceManager.getInstance().productInfoList.add(
                new SXFIProductInfo("p2", "Walker Two", "Beta", "headphone", "certified", true, false, null));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @After
    public void stopGatewayAndLogOut() {
        SignedIn.clear();
        SXFIDeviceManager.getInstance().productInfoList.clear();
        SXFIDeviceManager.getInstance().productMappingParser = null;
        HpeqEffectManager.instance = null;
    }

    @Test
    public void searchAndChooseAHeadphone() throws Exception {
        Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=HPEQListFragment");
        HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("HPEQListFragment");
        assertNotNull(fragment.adapter);
        assertEquals(2, HpeqEffectManager.getInstance().headphoneGroups.size());

        fragment.searchField.setText("walker");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.adapter.getResultCount());
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        Start.screenshot(activity).renameTo(new java.io.File("target/screens/HeadphoneSelection.png"));
        // row 0 is the maker, row 1 the headphone
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Walker Two", HpeqEffectManager.getInstance().hcpDeviceName);
    }
}
