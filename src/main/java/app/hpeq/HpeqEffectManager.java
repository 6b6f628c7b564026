package app.hpeq;

import android.content.SharedPreferences;

import app.device.ProductStatusListener;
import app.ui.callbacks.TaggedDelegate;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.QuerySupportedProductListener;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import expandablemodel.ExpandableGroup;
import headprofile.callback.ResultListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the headphone (HPEQ) selection: the cloud's list of supported headphones grouped by maker,
 * and the headphone whose compensation is in effect (hcpDeviceName). A change of the active
 * headphone is sent to the cloud with setActiveProduct; ProductStatusListener(4) finishes it.
 */
public final class HpeqEffectManager implements QuerySupportedProductListener {
    private static final String TAG = "HpeqEffectManager";
    private static final String PREF_SELECTED_NAME = "PenguinPreference_HPEQ_SelectedDeviceName";

    public static HpeqEffectManager instance;

    /** Single listener slot, owned by the resumed screen. */
    public SearchResultsHost deviceChangeListener;
    /** Told once when the next supported products query ends. */
    public TaggedDelegate pendingCallback;
    /** ExpandableGroup per maker, each holding HostDeviceEntry rows sorted by name. */
    public final ArrayList headphoneGroups = new ArrayList();
    /** Waiting for the result of the running setActiveProduct. */
    public final ArrayList<ResultListener> callbacks = new ArrayList<>();
    public String hcpDeviceName;
    /** Name of the playback device last reported, used when no headphone is chosen. */
    public String fallbackDeviceName;

    public HpeqEffectManager() {
        SharedPreferences preferences = ((Common) Common.appContext).preferences;
        if (preferences != null) {
            hcpDeviceName = preferences.getString(PREF_SELECTED_NAME, null);
        }
    }

    public static HpeqEffectManager getInstance() {
        if (instance == null) {
            instance = new HpeqEffectManager();
        }
        return instance;
    }

    public final void refreshSupportedProducts() {
        Logger.getInstance().log("refreshSupportedProducts>");
        SXFIAccountMgr.getInstance().getSupportedProducts(this);
    }

    @Override
    public final void onQuerySupportedProducts(int statusCode, ArrayList productList, SXFIServerErrorInfo errorInfo) {
        Logger.getInstance().log("onQuerySupportedProducts> status: " + statusCode);
        boolean success = statusCode == 100 && productList != null;
        if (success) {
            // Groups are keyed by maker in alphabetical order; rows inside a group by name.
            TreeMap<String, ArrayList<HostDeviceEntry>> byMaker = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Object item : productList) {
                SXFIProductInfo productInfo = (SXFIProductInfo) item;
                if (productInfo.getName() == null) {
                    continue;
                }
                String maker = productInfo.getMaker() == null ? "" : productInfo.getMaker();
                ArrayList<HostDeviceEntry> rows = byMaker.get(maker);
                if (rows == null) {
                    rows = new ArrayList<>();
                    byMaker.put(maker, rows);
                }
                rows.add(new HostDeviceEntry(productInfo));
            }
            headphoneGroups.clear();
            for (Map.Entry<String, ArrayList<HostDeviceEntry>> entry : byMaker.entrySet()) {
                Collections.sort(entry.getValue(), new Comparator<HostDeviceEntry>() {
                    @Override
                    public int compare(HostDeviceEntry a, HostDeviceEntry b) {
                        return a.name.compareTo(b.name);
                    }
                });
                headphoneGroups.add(new ExpandableGroup(entry.getKey(), entry.getValue()));
            }
        }
        TaggedDelegate callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.refreshList(success);
        }
    }

    /** The cloud's product with this name, or null. */
    public final SXFIProductInfo getProductInfoByName(String name) {
        if (name == null) {
            return null;
        }
        return SXFIAccountMgr.getInstance().getSXFIProductInfoFromCompleteList(name);
    }

    /** The row of the supported list with this name (ignoring case), or null. */
    public final HostDeviceEntry findHeadphoneByName(String name) {
        if (name == null) {
            return null;
        }
        for (Object group : headphoneGroups) {
            for (Object row : ((ExpandableGroup) group).items) {
                HostDeviceEntry entry = (HostDeviceEntry) row;
                if (entry.name.equalsIgnoreCase(name)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The product of the headphone in effect, or null. */
    public final SXFIProductInfo getActiveHeadphone() {
        return getProductInfoByName(hcpDeviceName);
    }

    /** The name of the headphone in effect when the cloud knows it, else null. */
    public final String getActiveDeviceName() {
        return getActiveHeadphone() != null ? hcpDeviceName : null;
    }

    /**
     * A headphone may be chosen from the list unless the one in effect is SXFI hardware or SXFI
     * ready, which bring their own compensation.
     */
    public final boolean isHeadphoneSelectionAllowed() {
        SXFIProductInfo productInfo = getActiveHeadphone();
        return productInfo == null || (!productInfo.isSXFIHW() && !productInfo.isSXFIReady());
    }

    public final boolean isDeviceSelectedHpeq() {
        return isHeadphoneSelectionAllowed();
    }

    /** Restores the headphone the user chose last. */
    public final void reuseCachedDevice() {
        String cachedName = getCachedSelection();
        Logger.getInstance().log("reuseCachedDevice> " + cachedName);
        setActiveDeviceWithCallback(cachedName, false, null);
    }

    public final void setActiveDevice(String name, boolean force) {
        setActiveDeviceWithCallback(name, force, null);
    }

    /**
     * Makes the named headphone the one in effect. A name the cloud does not know is kept as the
     * fallback name, and the headphone the user chose last stays in effect. The callback gets the
     * result of setActiveProduct.
     */
    public final void setActiveDeviceWithCallback(String name, boolean force, ResultListener callback) {
        Logger.getInstance().log("setActiveDevice> name: " + name + ", force: " + force);
        String target = name;
        SXFIProductInfo productInfo = getProductInfoByName(target);
        if (target != null && productInfo == null) {
            fallbackDeviceName = target;
            target = getCachedSelection();
            productInfo = getProductInfoByName(target);
        }
        boolean unchanged = target == null ? hcpDeviceName == null : target.equalsIgnoreCase(hcpDeviceName);
        if (unchanged && !force) {
            if (callback != null) {
                callback.onResult(100, null);
            }
            return;
        }
        hcpDeviceName = productInfo != null ? target : null;
        if (deviceChangeListener != null) {
            deviceChangeListener.onHeadphoneSelectionChanged();
        }
        if (productInfo == null) {
            if (callback != null) {
                callback.onResult(100, null);
            }
            return;
        }
        // Only a headphone chosen from the list is remembered; SXFI products bring their own.
        if (!productInfo.isSXFIHW() && !productInfo.isSXFIReady()) {
            ((Common) Common.appContext).setHpeqDeviceName(target);
        }
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
        SXFIAccountMgr.getInstance().setActiveProduct(productInfo, new ProductStatusListener(4, this));
    }

    /** The headphone the user chose last, or null. */
    private String getCachedSelection() {
        SharedPreferences preferences = ((Common) Common.appContext).preferences;
        return preferences != null ? preferences.getString(PREF_SELECTED_NAME, null) : null;
    }
}
