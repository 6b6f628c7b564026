/*
 * Reacts to the server's last-update timestamp by choosing a sync direction: fetch the full preset
 * through the manager's getListener, upload the local last-used preset, or do nothing. Status 124
 * marks server data unavailable and uploads; other failures are only logged.
 */
package app.equalizer;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnAppDataLastUpdateQueryListener;

import logging.Logger;

public final class QueryLastUpdateListener implements OnAppDataLastUpdateQueryListener {

  public final EqEffectManager manager;

  public QueryLastUpdateListener(EqEffectManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onComplete(int status, long serverLastUpdate, SXFIServerErrorInfo errorInfo) {
    EqPreset localPreset = EQUtils.getLastUsedEffect(Common.appContext);
    long localLastUpdate = localPreset.lastUpdated;
    EqEffectManager manager = this.manager;
    if (status != 100) {
      if (status != 124) {
        String str = "EQEffectManager";
        Logger.warn(str, "mQueryAppDataGEQLastUpdateTimeListener> failed to get geq config data, status: " + status);
      } else {
        Logger.warn("EQEffectManager", "mQueryAppDataGEQLastUpdateTimeListener> failed data does not exists, status: " + status);
        manager.appDataAvailable = false;
        // Zero, the default stamp, still counts, so an unmodified local preset is uploaded as
        // well.
        if (localLastUpdate >= 0) {
          Logger.debug("EQEffectManager", "mQueryAppDataGEQLastUpdateTimeListener> server does not have the data yet, syncing it to server!", true);
          manager.uploadAppData(localPreset);
        }
      }
    } else if (serverLastUpdate - localLastUpdate > 5000) {
      // The server must lead by more than 5000 to trigger a fetch, while any local lead triggers
      // an upload. Server 10000 against local 4000 fetches; server 8000 against local 4000 does
      // nothing; local 8000 against server 4000 uploads.
      Logger.debug("EQEffectManager", "mQueryAppDataGEQLastUpdateTimeListener> server has the most updated data, retrieving it!", true);
      SXFIAccountMgr.getInstance().getAppDataGEQ(manager.getListener);
    } else if (localLastUpdate > serverLastUpdate) {
      Logger.debug("EQEffectManager", "mQueryAppDataGEQLastUpdateTimeListener> our local cache is the most updated data, syncing it to server!", true);
      manager.uploadAppData(localPreset);
    } else {
      Logger.debug("EQEffectManager", "mQueryAppDataGEQLastUpdateTimeListener> both are same or does not pass time difference limit, do nothing! time: " + serverLastUpdate, true);
    }
  }

}
