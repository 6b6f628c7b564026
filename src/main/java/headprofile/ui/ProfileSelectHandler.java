/*
 * Completion listener for the account manager, used in two roles. With kind 0 it settles requests
 * waiting in a ListenerRegistry: a failure goes to every registered ResultListener at once, while
 * success resets head profile update flags and, if devices are paired, waits for the device send
 * to finish through ProfileCompleteCallback, otherwise notifying right away. Other kinds refresh
 * the fragment's user on success and ignore failures. Each notification pass holds the listeners
 * lock and clears the set afterwards.
 */
package headprofile.ui;

import sxfi.device.SXFIDeviceManager;

import app.dallevo.ListenerRegistry;

import headprofile.callback.ResultListener;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.util.HashSet;

public final class ProfileSelectHandler implements OnCompleteListener {
    // kind 0: target is the listener registry; otherwise the head profile fragment
    public final int kind;
    public final Object target;

    public ProfileSelectHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(int statusCode, SXFIServerErrorInfo errorInfo) {
        switch (kind) {
            case 0:
                {
                    ListenerRegistry listenerRegistry = (ListenerRegistry) this.target;
                    // Example: status 109 goes straight to every waiting ProfileResultCallback,
                    // which shows the rate-limit toast.
                    if (statusCode != 100) {
                        HashSet listeners = listenerRegistry.listeners;
                        synchronized (listeners) {
                            for (ResultListener res : (HashSet<ResultListener>) listenerRegistry.listeners) {
                                res.onResult(statusCode, errorInfo);
                            }
                            listenerRegistry.listeners.clear();
                        }
                    } else {
                        SXFIDeviceManager.getInstance().resetHeadProfileUpdateFlags();
                        // Check if there are retail devices paired before sending the head profile data
                        if (!SXFIDeviceManager.getInstance().myDevices.isEmpty()) {
                            SXFIDeviceManager.getInstance().startSendHeadProfileData(null,
                                    new ProfileCompleteCallback(listenerRegistry, statusCode));
                        } else {
                            synchronized (listenerRegistry.listeners) {
                                for (ResultListener res : (HashSet<ResultListener>) listenerRegistry.listeners) {
                                    res.onResult(statusCode, errorInfo);
                                }
                                listenerRegistry.listeners.clear();
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    HeadProfileFragment fragment = (HeadProfileFragment) this.target;
                    if (statusCode == 100) {
                        fragment.updateUser(SXFIAccountMgr.getInstance().getSXFIUser(null));
                    }
                    return;
                }
        }
    }
}
