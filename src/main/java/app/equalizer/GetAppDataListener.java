/*
 * Handles the server's reply carrying the full stored preset. On status 100 it marks server data
 * available and applies the server preset only when its timestamp is strictly newer than the
 * last-used local one. Applying means saving it as the last-used effect, and also as the custom
 * effect and held current preset when its name resolves to the current preset, then sending the
 * gains to playback and refreshing the equalizer fragment. On 124 it marks data unavailable and
 * uploads the local preset; other statuses are only logged.
 */
package app.equalizer;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataGEQListener;

import logging.Logger;

import app.dispatch.DispatchAdapter;
import app.playback.PlaybackManager;

import java.util.ArrayList;

public final class GetAppDataListener implements OnGetAppDataGEQListener {

  public final EqEffectManager manager;

  public GetAppDataListener(EqEffectManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onComplete(int status, String presetName, boolean isCurrent, float[] gains, float bassGain, float trebleGain, long lastUpdated, SXFIServerErrorInfo errorInfo) {
    EqEffectManager manager = this.manager;
    if (status != 100) {
      if (status != 124) {
        Logger.warn("EQEffectManager",
                "mGetAppDataGEQListener> failed to get geq config data, status: " + status);
      } else {
        Logger.warn("EQEffectManager",
                "mGetAppDataGEQListener> failed data does not exists, status: " + status);
        manager.appDataAvailable = false;
        EqPreset localPreset = EQUtils.getLastUsedEffect(Common.appContext);
        // A stamp of 0, the EqPreset default, still passes, so an untouched local preset is
        // uploaded too.
        if (localPreset.lastUpdated >= 0) {
          Logger.debug("EQEffectManager",
                  "mGetAppDataGEQListener> server does not have the data yet, syncing it to server!");
          manager.uploadAppData(localPreset);
        }
      }
    } else {
      manager.appDataAvailable = true;
      long localTime = EQUtils.getLastUsedEffect(Common.appContext).lastUpdated;
      // Local 1000 against server 1200 applies the server data. Local 1000 against 1000 or 900
      // returns without changes.
      if (localTime >= lastUpdated) {
        if (localTime > lastUpdated) {
          Logger.debug("EQEffectManager",
                  "mGetAppDataGEQListener> local data is more updated, it might have been modified", true);
          return;
        }
        Logger.debug("EQEffectManager",
                "mGetAppDataGEQListener> local data both data have the same time", true);
        return;
      }
      Logger.debug("EQEffectManager",
              "mGetAppDataGEQListener> server has the most updated data, using it!");
      int presetIndex = EqPresets.indexOfName(Common.appContext, presetName);
      if (!isCurrent) {
        ArrayList presetNames = EqPresets.names;
        int size;
        synchronized (presetNames) {
          size = presetNames.size();
        }
        // an unknown name falls back to the last entry, the current preset
        if (presetIndex == size - 1) {
          presetName = EqPresets.getNameByResId(Common.appContext, R.string.current);
        }
      } else {
        presetName = EqPresets.getNameByResId(Common.appContext, R.string.current);
      }
      EqPreset preset = new EqPreset();
      preset.name = presetName;
      // Gains are copied so the preset does not share the array that the server callback passed
      // in.
      preset.gains = gains.clone();
      preset.bassGain = bassGain;
      preset.trebleGain = trebleGain;
      preset.lastUpdated = lastUpdated;
      if (preset.name.equalsIgnoreCase(EqPresets.getNameByResId(Common.appContext, R.string.current))) {
        EQUtils.setCustomEffect(Common.appContext, 0, preset);
        EqPresetHolder.setCurrent(preset);
      }
      EQUtils.setLastUsedEffect(Common.appContext, preset);
      PlaybackManager.getInstance().setGEQGains(preset.gains, false, false);
      DispatchAdapter callback = manager.callback;
      if (callback != null) {
        EqualizerFragment fragment = (EqualizerFragment) callback.target;
        // The fragment takes the last-used effect back through EQUtils after it was saved above,
        // rather than using preset directly.
        fragment.currentEffect = EQUtils.getLastUsedEffect(fragment.requireContext());
        fragment.applyEffect(fragment.currentEffect);
      }
    }
  }
}
