/*
 * Completion listener for the device-send step that, under the registry's lock, reports to every
 * registered ResultListener and then clears the set, so each waiting callback is notified once.
 */
package headprofile.ui;

import app.dallevo.ListenerRegistry;

import headprofile.callback.ResultListener;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import java.util.HashSet;

public final class ProfileCompleteCallback implements ResultListener {

  public final ListenerRegistry manager;
  public final int clusterId;

  public ProfileCompleteCallback(ListenerRegistry manager, int clusterId) {
    this.manager = manager;
    this.clusterId = clusterId;
  }

  @Override
  public final void onResult(int statusCode, SXFIServerErrorInfo errorInfo) {
    ListenerRegistry registry = manager;
    int calllbackId = clusterId;
    synchronized (registry.listeners) {
        for (ResultListener res : (HashSet<ResultListener>) registry.listeners) {
            // The status passed on is clusterId from the constructor, not statusCode;
            // ProfileSelectHandler supplies 100 there.
            res.onResult(calllbackId, errorInfo);
        }
        registry.listeners.clear();
    }
  }
}
