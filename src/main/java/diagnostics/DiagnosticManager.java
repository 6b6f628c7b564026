/*
 * Keeps one process-wide diagnostic manager that caches log lines, tracks a stage value and
 * uploads the collected logs. getInstance3 creates the instance lazily with double-checked
 * locking, and both the constructor and clone refuse extra copies. appendLog builds a time-stamped
 * cached log and saves it to shared preferences. submitDiagnosticLogs sends a given log string
 * under a name derived from the signed-in user and reports the result through uploadCallback.
 * stopLogging turns off both the app logging and the SDK logging, and listeners holds UI clients
 * that register and unregister under the set's own lock.
 */
package diagnostics;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.dallevo.ListenerRegistry;
import app.device.ProductStatusListener;
import app.sdk.StringUtils;
import app.sdklog.SdkLog;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIDiagnosticMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import logging.Logger;

import app.util2.MiscUtils;

import java.util.HashSet;

public final class DiagnosticManager
{
    /**
     * Guarded by synchronizing on the set itself; fragments add and remove their listener
     * references here.
     */
    public final HashSet listeners = new HashSet();
    public String cachedLog = "";
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed manager.
     */
    public static volatile DiagnosticManager instance;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DiagnosticLogListener logListener;

    public final ProductStatusListener uploadCallback;
    public final DiagnosticCallback callbackAdapter;
    /**
     * Starts at 1; submitDiagnosticLogs sets it to 2 when there is no network.
     */
    public int stage = 1;


    public DiagnosticManager() {
        uploadCallback = new ProductStatusListener(1, this);
        callbackAdapter = new DiagnosticCallback();
        logListener = new DiagnosticLogListener();
        // Once the singleton exists, any further direct construction throws here.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    public static DiagnosticManager getInstance3() {
        if (instance == null) {
            Class diagnosticManager = DiagnosticManager.class;
            synchronized (diagnosticManager) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each creating a manager.
                    instance = new DiagnosticManager();
                }
            }
        }

        return instance;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    // Caches the diagnostic log entry in memory.
    public final void appendLog(String tag, String msg) {
        StringBuilder auditNo = new StringBuilder();
        auditNo.append(cachedLog);
        // nanoTime is a monotonic counter, not wall-clock time, so entries are ordered within one
        // process run but carry no date.
        auditNo.append(System.nanoTime());
        auditNo.append(": ");
        auditNo.append(tag);
        auditNo.append("> ");
        // The stored preference value is replaced by the full accumulated log on every call.
        cachedLog = StringUtils.join(auditNo, msg, "\n");

        // save diagnostic log on the Preference.
        Common common = (Common) Common.appContext;
        // Common.appContext is cast to Common, so it must be that application object when this
        // runs.
        SharedPreferences.Editor editor = common.preferences.edit();
        editor.putString("PenguinPreference_CachedDiagnostic", cachedLog);
        editor.apply();
    }

    // Turns logging off, when the stage goes to not started or an upload succeeds. The adapter is
    // removed under the listeners lock, and a missing adapter is only logged.
    public final void stopLogging() {
        Logger.debugEnabled = false;
        // The SDK listener is unregistered before SDK collection is disabled.
        SXFIDiagnosticMgr.getInstance().unregisterDiagnosticListener(logListener);
        SXFIDiagnosticMgr.getInstance().enableDiagnosticLogCollection(false);
        ListenerRegistry registry = ListenerRegistry.getInstance();
        DiagnosticListener listener = callbackAdapter;
        synchronized (registry.listeners) {
            if (!registry.listeners.contains(listener)) {
                SdkLog.info("SXFIDevDiagnosticMgr",
                        "unregisterDiagnosticListener> Clients is never registered.");
            } else {
                registry.listeners.remove(listener);
            }
        }
        ListenerRegistry.getInstance();
        SdkLog.enabled = false;
    }

    public final void submitDiagnosticLogs(String auditNo) {
        String tag = "DiagnosticManager";
        StringBuilder builder = new StringBuilder();
        builder.append("submitDiagnosticLogs> isEnabled: ");
        builder.append(Common.debugLogMode);
        Logger.log(tag, builder.toString());
        // Nothing is uploaded unless debug log mode is on.
        if (Common.debugLogMode) {
            SXFIUserInfo userInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);

            builder = new StringBuilder();
            builder.append("diagnostic");
            // Without a signed-in user the upload name is just "diagnostic"; otherwise a hyphen
            // and the user ID are appended.
            if (userInfo != null) {
                builder.append("-");
                builder.append(userInfo.getUserID());
            }

            String USB_PRODUCT_ID_TMP = builder.toString();
            if (MiscUtils.isNetworkConnected(Common.appContext)) {
                Logger.print("DiagnosticManager","submitDiagnosticLogs> sendAppDebugLogString>", true);
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append(auditNo);
                // A trailing marker is appended so that the end of the uploaded text is explicit.
                logBuilder.append("---End of Diagnostic Logs---");
                String logs = logBuilder.toString();
                SXFIAccountMgr.getInstance().sendAppDebugLogString(logs, "3.26.07", USB_PRODUCT_ID_TMP, uploadCallback);
            } else {
                Logger.log("DiagnosticManager","submitDiagnosticLogs> no network, set stage back to IN_PROCESS");
                // Nothing is queued for retry here; only the stage changes.
                stage = 2;
            }
       	}
    }
}
