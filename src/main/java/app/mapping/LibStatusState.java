package app.mapping;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import app.ui.callbacks.SxfiStatusListener;
import app.ui.callbacks.UserStatusCallback;
import logging.Logger;

/**
 * The app's view of the SXFI library's account state ("LibSXFIManager"): the active user, whether
 * its data failed to load, and whether the app config is active. It listens to the account
 * manager through {@link SxfiStatusListener} and to the user through {@link UserStatusCallback}.
 */
public final class LibStatusState {
    private static final String TAG = "LibSXFIManager";
    private static LibStatusState instance;

    public final UserStatusCallback userCallback = new UserStatusCallback(1, this);
    public final SxfiStatusListener statusListener = new SxfiStatusListener(1, this);

    /** The active user, null until the account manager names one. */
    public SXFIUserInfo userInfo;
    /** Set when the main screen has set itself up for the current user. */
    public boolean handled;
    /** The user's data failed to load. */
    public boolean failed;
    public boolean loading;
    public boolean connecting;
    /** The app config is active (status 0); the active device's mapping is to be queried. */
    public boolean configured;

    private LibStatusState() {
    }

    public static synchronized LibStatusState getInstance() {
        if (instance == null) {
            instance = new LibStatusState();
        }
        return instance;
    }

    /** Starts listening to the account manager; it names the active user when there is one. */
    public void initialize() {
        Logger.log(TAG, "initialize>");
        loading = true;
        connecting = true;
        SXFIAccountMgr.getInstance().registerSXFIAccountStatusCallback(statusListener);
    }

    /** Set up when the app is started by another app. */
    public void init() {
        initialize();
    }

    /** Listens again (a second registration is ignored by the account manager). */
    public void refresh() {
        SXFIAccountMgr.getInstance().registerSXFIAccountStatusCallback(statusListener);
    }

    /** Forgets the user and its state; the user callback is taken off the old user. */
    public void reset() {
        SXFIUserInfo user = userInfo;
        if (user != null) {
            user.unregisterSXFIUserCallback(userCallback);
        }
        userInfo = null;
        handled = false;
        failed = false;
        loading = false;
    }
}
