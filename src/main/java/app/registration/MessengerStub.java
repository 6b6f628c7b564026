package app.registration;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The phone regions the registration screens offer: every region with its dial code, read once
 * from the string array xfi_phone_regions ("ISO|dial code" items, e.g. "SG|+65"), named in the
 * device's language and sorted by name; and the same regions in groups by the first letter of
 * their names, for the region picker.
 */
public final class MessengerStub {
    private static MessengerStub instance;

    /** RegionInfo items, sorted by display name. */
    public final ArrayList regions = new ArrayList<>();
    /** RegionGroup items, one a first letter, in order. */
    public final ArrayList regionGroups = new ArrayList<>();

    private MessengerStub() {
        ArrayList<RegionInfo> list = new ArrayList<>();
        for (String item : Common.appContext.getResources().getStringArray(R.array.xfi_phone_regions)) {
            int bar = item.indexOf('|');
            String iso = item.substring(0, bar);
            String name = new Locale("", iso).getDisplayCountry();
            list.add(new RegionInfo(name, iso, item.substring(bar + 1)));
        }
        Collections.sort(list, (a, b) -> a.displayName.compareToIgnoreCase(b.displayName));
        regions.addAll(list);
        String letter = null;
        ArrayList<RegionInfo> group = null;
        for (RegionInfo info : list) {
            String first = info.displayName.isEmpty() ? "#" : info.displayName.substring(0, 1).toUpperCase(Locale.ROOT);
            if (!first.equals(letter)) {
                letter = first;
                group = new ArrayList<>();
                regionGroups.add(new RegionGroup(letter, group));
            }
            group.add(info);
        }
    }

    public static synchronized MessengerStub getInstance() {
        if (instance == null) {
            instance = new MessengerStub();
        }
        return instance;
    }
}
