/*
 * Reference-counts client objects in mClients and ties the manager's lifetime to that count: the
 * first registration calls init(), and removing the last client calls destroy() either at once or
 * from a Timer after a delay. Every read or write of the set and of the pending timer happens
 * while holding the mClients lock, including inside the timer task. Subclasses supply init,
 * destroy and the tag used in error messages.
 */
package com.fennolor.libs.devicemanager.base.impl;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IManager;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public abstract class ManagerImpl implements IManager {
    public static final int DEFAULT_DESTROY_LAST_CLIENT_TIMER = 1000;

    public final HashSet<Object> mClients = new HashSet<>();
    public Timer mDelayDestroyTimer;
    public abstract String getTag();
    public abstract  void init();
    public abstract  void destroy();

    public int getClientCount() {
        synchronized (mClients) {
            return mClients.size();
        }
    }

    public boolean isInitialized() {
        return getClientCount() >= 1;
    }

    @Override
    public void registerClient(Object caller) {
        synchronized (mClients) {
            // Taken before the add, so it is true only when no client was registered before this
            // call.
            boolean droppedToZero = mClients.size() == 0;
            if (!mClients.contains(caller)) {
                mClients.add(caller);
            }

            // A pending destroy timer means the manager was never torn down, so it is cancelled
            // and init() is skipped; init() runs only when no timer is pending and the set was
            // empty. Example: unregister the last client, register again within 1000 ms, and
            // init() is not called.
            if (mDelayDestroyTimer != null) {
                getTag();
                mDelayDestroyTimer.cancel();
                mDelayDestroyTimer.purge();
                mDelayDestroyTimer = null;
            } else {
                if (droppedToZero) {
                    init();
                }
            }
        }
    }

    @Override
    public void unRegisterClient(Object caller) {
        unRegisterClient(caller, DEFAULT_DESTROY_LAST_CLIENT_TIMER);
    }

    @Override
    public void unRegisterClient(Object caller, int destroyDelayTimeout) {
        synchronized (mClients) {
            // Unregistering a caller that is not registered, including a second unregister, throws
            // instead of being ignored.
            if (!mClients.contains(caller)) {
                throw new IllegalStateException(getTag() + ": call registerClient first!");
            }

            mClients.remove(caller);
            if (mClients.isEmpty()) {
                // A zero delay destroys at once, still under the lock; any other value waits that
                // many milliseconds.
                if (destroyDelayTimeout == 0) {
                    getTag();
                    destroy();
                } else {
                    getTag();
                    final Timer timer = new Timer();
                    mDelayDestroyTimer = timer;
                    mDelayDestroyTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (mClients) {
                                // If a later registerClient cancelled this timer, or a newer one
                                // replaced it, this stale run does nothing.
                                if (mDelayDestroyTimer != timer) {
                                    return;
                                }
                                getTag();
                                mDelayDestroyTimer = null;
                                destroy();
                            }
                        }
                    }, destroyDelayTimeout);
                }
            }
        }
    }

    public void validateClient(Object caller) {
        synchronized (mClients) {
            if (!mClients.contains(caller)) {
                throw new IllegalStateException(getTag() + ": call registerClient first!");
            }
        }
    }
}
