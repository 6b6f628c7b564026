package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

import java.util.HashSet;

@Keep
public class SXFIDiagnosticMgr {
    private static final String TAG = "SXFIDiagnosticMgr";

    @Keep
    public interface DiagnosticListener {
        void onNotifyLog(String msg, String comments);
    };

    /**
     * volatile is needed for the double-checked locking, so other threads never see a partly
     * constructed instance.
     */
    private static volatile SXFIDiagnosticMgr sManager = null;
    private final HashSet<DiagnosticListener> mDiagnosticListener = new HashSet<DiagnosticListener>();

    /**
     * Return SXFIDiagnosticMgr singleton instance.
     * @return SXFIDiagnosticMgr
     */
    public static SXFIDiagnosticMgr getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads from each creating one.
        if (sManager == null) {
            synchronized (SXFIDiagnosticMgr.class) {
                if (sManager == null) {
                    sManager = new SXFIDiagnosticMgr();
                }
            }
        }
        return sManager;
    }

    private SXFIDiagnosticMgr() {
        // Blocks a second construction, e.g. through reflection, once the singleton exists.
        if (sManager != null){
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Always throws, so the singleton can never be copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Returns the singleton instance.
     * @return SXFIDiagnosticMgr singleton instance
     */
    public SXFIDiagnosticMgr readResolve(){
        return getInstance();
    }

    /**
     * Enables or disables the SXFIManager diagnostic log collection option.
     * @param enabled true to enable SXFIManager diagnostic logs collection;
     *                false to disable SXFIManager diagnostic logs collection
     */
    public void enableDiagnosticLogCollection(boolean enabled) {
        // This is a global flag in SdkUtils and applies to all listeners at once.
        SdkUtils.loggingEnabled = enabled;
    }

    /**
     * Register listener that will be used to provide SXFIManager diagnostic logs
     * @param listener listener to be notified of the diagnostic logs
     * @see #unregisterDiagnosticListener to unregister listener when done
     */
    public void registerDiagnosticListener(DiagnosticListener listener) {
        // HashSet is not thread-safe, so updates hold its lock; a duplicate registration is only
        // logged.
        synchronized (mDiagnosticListener) {
            if (!mDiagnosticListener.contains(listener)) {
                mDiagnosticListener.add(listener);
            } else {
                SdkUtils.logCloudDebug(TAG, "registerDiagnosticListener> client is already registered before.");
            }
        }
    }

    /**
     * Unregister a SXFIManager diagnostic listener that was previously added via a call to {@link #registerDiagnosticListener}
     * @param listener listener that was previously registered
     */
    public void unregisterDiagnosticListener(DiagnosticListener listener) {
        synchronized (mDiagnosticListener) {
            if (!mDiagnosticListener.contains(listener)) {
                SdkUtils.logError(TAG,"unregisterDiagnosticListener> Clients is never registered.");
            } else {
                mDiagnosticListener.remove(listener);
            }
        }
    }

    /**
     * Listeners are called on the caller's thread, in no set order.
     */
    public void notifyLog(final String msg, final String comments) {
        final HashSet<DiagnosticListener> listeners;
        synchronized (mDiagnosticListener) {
            listeners = new HashSet<DiagnosticListener>(mDiagnosticListener);
        }
        for (DiagnosticListener listener : listeners) {
            listener.onNotifyLog(msg, comments);
        }
    }
}
