package app.hpeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.EffectsManager;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceManager;
import com.fennolor.sxfireadyhostsdk.SXFIProductInfo;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingParser;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;

import java.util.Collections;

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
        SdkUtils.cachedAppId = null;
        HpeqEffectManager.instance = null;
    }

    /** Types the search and lays the list out as the screen would. */
    private static void search(HeadphoneSelectionFragment fragment, String text) {
        fragment.searchField.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);
    }

    @Test
    public void searchAndChooseAHeadphone() throws Exception {
        Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=HPEQListFragment");
        HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("HPEQListFragment");
        assertNotNull(fragment.adapter);
        assertEquals(2, HpeqEffectManager.getInstance().headphoneGroups.size());

        search(fragment, "walker");
        assertEquals(1, fragment.adapter.getResultCount());
        Start.screenshot(activity).renameTo(new java.io.File("target/screens/HeadphoneSelection.png"));
        // row 0 is the maker, row 1 the headphone
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Walker Two", HpeqEffectManager.getInstance().hcpDeviceName);
    }

    /** Online after a login, the pick asks the cloud for the headphone's data by the headphone's id; this host
     *  can't use the data it gets, so the app's failure path asks once more and no headphone data is in effect. */
    @Test
    public void pickingAHeadphoneFetchesItsData() throws Exception {
        Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=HPEQListFragment");
        HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("HPEQListFragment");
        // the session a login leaves: the user's token known to the cloud stand-in, its resource URL there, the phone online
        Start.gateway.tokens.put("token-1", Start.gateway.addUser("listener@example.com", "secret1"));
        BaseAccountMgr.getInstance().userInfo.updateURLResource(Start.gateway.baseUrl());
        SignedIn.online(activity.getApplicationContext());
        SdkUtils.cachedAppId = "app-auth-1"; // the licence's product auth id
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Start.gateway.headphoneData.put("p2", new byte[64]);
        search(fragment, "walker");
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the pick and, once the data is refused, the failure path's second ask
        String ask = "GET /v1/products/app-auth-1/hcp?model=p2&config=unified";
        sxfi.device.UsbHeadsetTest.idleUntil(() -> Collections.frequency(Start.gateway.requests, ask) >= 2, 5000);
        assertEquals(Start.gateway.requests.toString(), 2, Collections.frequency(Start.gateway.requests, ask));
        assertEquals("Walker Two", HpeqEffectManager.getInstance().hcpDeviceName);
        assertNull(EffectsManager.getInstance().hcpData);
    }
}
