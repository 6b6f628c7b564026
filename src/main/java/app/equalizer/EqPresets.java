/*
 * Holds six built-in presets as four parallel lists filled by loadPresets: icon ids, name resource
 * ids, English names and gain arrays, with the last entry being the current slot. Each lookup
 * first loads the lists when they are empty, and an index or name that matches nothing falls back
 * to that last entry. loadPresets holds the nameIds lock and then the names lock, and the lookups
 * take those same monitors.
 */
package app.equalizer;

import android.content.Context;
import android.content.res.Configuration;

import com.fennolor.apps.superxfiplayer.R;

import java.util.ArrayList;
import java.util.Locale;

public abstract class EqPresets {

  public static final int[] iconResIds = {
          R.drawable.ic_select_black_18dp, R.drawable.ic_select_black_18dp, 2131231452,
          R.drawable.ic_select_black_18dp, R.drawable.ic_select_black_18dp, R.drawable.ic_select_black_18dp
  };

  public static final int[] nameResIds = {
          R.string.bass, R.string.headphones, R.string.reference,
          R.string.spatial, R.string.treble, R.string.current
  };

  /**
   * Rows follow the order of nameResIds, with one gain for each of the ten EQ bands.
   */
  public static final float[][] presetGains = {
          {2.0f, 4.0f, 4.0f, 0, 2.0f, 2.0f, 0, 0, 1.0f, 0},
          {0, 6.0f, 6.0f, 3.0f, 0, 0, 0, 0, 3.0f, 3.0f},
          {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
          {2.0f, 4.0f, 3.0f, -2.0f, -2.0f, 0, 2.0f, -3.0f, 4.5f, 0},
          {0, 1.0f, 3.0f, 2.0f, 0, -1.0f, 0, 1.0f, 3.0f, 6.0f},
          {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
  };

  public static final ArrayList<Integer> iconIds = new ArrayList<>();
  public static final ArrayList<Integer> nameIds = new ArrayList<>();
  public static final ArrayList<String> names = new ArrayList<>();
  public static final ArrayList<float[]> gainsList = new ArrayList<>();

  public static synchronized float[] getGains(Context context, int index) {
    if (nameIds.isEmpty() || names.isEmpty()) {
      loadPresets(context);
    }
    synchronized (names) {
      try {
        // Returns the stored array itself, so a caller that writes to it changes the list entry.
        // An out-of-range index is caught and yields a fresh array of ten zeros.
        return gainsList.get(index);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  }

  public static String getNameByResId(Context context, int resId) {
    if (nameIds.isEmpty() || names.isEmpty()) {
      loadPresets(context);
    }
    synchronized (nameIds) {
      for(int i = 0; i < nameIds.size(); i++) {
        try {
          // nameIds holds Integer and resId is an int, so this unboxes and compares values. An
          // unmatched id returns the last name.
          if (nameIds.get(i) == resId) {
            return names.get(i);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    synchronized (names) {
      return names.get(names.size() - 1);
    }
  }

  public static synchronized int indexOfName(Context context, String name) {
    if (nameIds.isEmpty() || names.isEmpty()) {
      loadPresets(context);
    }

    synchronized (names) {
      for (int i=0; i<names.size(); i++) {
        try {
          // English names are checked first, then each name as read through the caller's context.
          // A null name matches neither and gives the last index.
          if (names.get(i).equalsIgnoreCase(name)) {
            return i;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // also match against the names in the current locale
    synchronized (nameIds) {
      for(int i=0;i<nameIds.size();i++) {
        try {
          if (context.getString(nameIds.get(i)).equalsIgnoreCase(name)) {
            return i;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    synchronized (names) {
      return names.size() - 1;
    }
  }

  public static synchronized String getNameAt(Context context, int index) {
    if (nameIds.isEmpty() || names.isEmpty()) {
      loadPresets(context);
    }
    synchronized (names) {
      try {
        return names.get(index);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    synchronized (names) {
      return names.get(names.size() - 1);
    }
  }

  public static void loadPresets(Context context) {
    synchronized (nameIds) {
      synchronized (names) {
        iconIds.clear();
        nameIds.clear();
        names.clear();
        gainsList.clear();
        // preset names are always stored in English
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Names come from a copy of the configuration set to English, so stored names do not
        // depend on the device language. Gain rows are added by reference, not copied.
        configuration.setLocale(new Locale("en"));
        Context englishContext = context.createConfigurationContext(configuration);
        for (int i = 0; i < 6; i++) {
          try {
            iconIds.add(iconResIds[i]);
            nameIds.add(nameResIds[i]);
            names.add(englishContext.getString(nameResIds[i]));
            gainsList.add(presetGains[i]);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
