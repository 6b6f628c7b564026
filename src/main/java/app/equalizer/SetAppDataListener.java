/*
 * Completion callback for preset uploads, where type picks the behavior. Only type 0, the value
 * EqEffectManager passes, logs the outcome, as a warning unless status is 100. Any other type
 * ignores the result.
 */
package app.equalizer;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import logging.Logger;

public final class SetAppDataListener implements OnCompleteListener {

  public final int type;

  public SetAppDataListener(int i) {
    this.type = i;
  }

  @Override
  public final void onComplete(int status, SXFIServerErrorInfo errorInfo) {
    switch (this.type) {
      case 0:
        if (status != 100) {
          Logger.warn("EQEffectManager",
                  "mSetAppDataGEQListener> failed to get geq config data, status: "+status);
        } else {
          Logger.debug("EQEffectManager",
                  "mSetAppDataGEQListener> success", true);
        }
        break;
      default:
        break;
    }
  }

}
