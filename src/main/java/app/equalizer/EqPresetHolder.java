/*
 * Keeps one shared current preset that setCurrent overwrites field by field, ignoring null.
 */
package app.equalizer;

import java.util.ArrayList;

public abstract class EqPresetHolder {
  public static final EqPreset current = new EqPreset();

  public static void setCurrent(EqPreset preset) {
    if (preset != null) {
      synchronized (current) {
        current.name = preset.name;
        // The clone keeps the caller's array separate, and that clone is the array then placed in
        // the last gainsList slot.
        current.gains = preset.gains.clone();
        current.bassGain = preset.bassGain;
        current.trebleGain = preset.trebleGain;
        current.lastUpdated = preset.lastUpdated;
      }
      // the last preset slot holds the current gains
      ArrayList<float[]> gainsList = EqPresets.gainsList;
      gainsList.remove(gainsList.size() - 1);
      gainsList.add(current.gains);
    }
  }

}
