/*
 * Singleton that loads the preset tables and the stored custom preset on construction, and drives
 * syncing of the last-used EQ preset with the account server. queryAppDataLastUpdate asks the
 * server for its timestamp through queryListener, which then may fetch through getListener or
 * upload through uploadAppData with setListener.
 */
package app.equalizer;

import android.content.Context;

import app.dispatch.DispatchAdapter;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import logging.Logger;

public final class EqEffectManager {

    public static EqEffectManager instance;

    /**
     * Set by the two listeners; once it is true, queryAppDataLastUpdate sends no more queries.
     */
    public boolean appDataAvailable;

    public final QueryLastUpdateListener queryListener = new QueryLastUpdateListener(this);
    public final GetAppDataListener getListener = new GetAppDataListener(this);
    public final SetAppDataListener setListener = new SetAppDataListener(0);

    public DispatchAdapter callback = null;

    public static EqEffectManager getInstance() {
        if (instance == null) {
            instance = new EqEffectManager();
        }
        return instance;
    }

    public EqEffectManager() {
        Context context = Common.appContext;
        synchronized (this) {
            Logger.info("EQEffectManager", "[loadAllEffects]", true);
            // Presets load before setCurrent because setCurrent replaces the last entry of
            // EqPresets.gainsList.
            EqPresets.loadPresets(context);
            EqPreset effect = EQUtils.getCustomEffect(context);
            EqPresetHolder.setCurrent(effect);
        }
    }

    public final void uploadAppData(EqPreset preset) {
        SXFIAccountMgr.getInstance().cacheAppDataGEQ(preset.name, preset.gains, preset.bassGain, preset.trebleGain, this.setListener);
    }

    public final void queryAppDataLastUpdate() {
        if (!this.appDataAvailable) {
            SXFIAccountMgr.getInstance().queryAppDataGEQLastUpdateTime(this.queryListener);
        }
    }

}
