/*
 * Reacts to user-status events from the account manager for one of two owners, chosen by kind: 0
 * drives a MainActivity, and any other value updates a LibStatusState. For the activity, ready
 * data goes to handleUserDataReady, an error ends the app, and expiry shows an info dialog. For
 * the state object, each event clears loading, and failed is set only on error. When data is
 * ready, it also registers a remote device and, if a cached diagnostic exists, submits it together
 * with any crash section from the logcat dump.
 */
package app.ui.callbacks;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.SXFIUserStatusCallback;

import app.mapping.LibStatusState;
import app.util2.MiscUtils;
import diagnostics.DiagnosticManager;
import logging.Logger;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import app.util.ActionResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public final class UserStatusCallback implements SXFIUserStatusCallback {
    /**
     * 0 means owner is a MainActivity; every other value means a LibStatusState.
     */
    public final int kind;
    public final Object owner;

    public UserStatusCallback(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.SXFIUserStatusCallback
    public final void onUserDataReady() {
        Object obj = this.owner;
        int i = 0;
        switch (this.kind) {
            case 0:
                int i2 = MainActivity.LOADER_ID;
                Logger.infoIfEnabled("MainActivity", "onUserDataReady> ", true);
                // The activity receives the user fetched again from the manager, since
                // onUserDataReady carries no argument.
                SXFIUserInfo sXFIUser = SXFIAccountMgr.getInstance().getSXFIUser(null);
                MainActivity mainActivity = (MainActivity) obj;
                mainActivity.handleUserDataReady(sXFIUser);
                return;
            default:
                Logger.infoIfEnabled("LibSXFIManager", "onUserDataReady", true);
                LibStatusState libStatusState = (LibStatusState) obj;
                libStatusState.failed = false;
                libStatusState.loading = false;
                String str = DeviceManager.getInstance().pendingDisconnectAddress;
                BleConnectionManager.getInstance().addRemoteDevice(str);
                Common common = (Common) Common.appContext;
                String string = common.preferences.getString("PenguinPreference_CachedDiagnostic", null);
                // A null or empty cached diagnostic ends the handler before logcat is read, so
                // nothing is submitted.
                if (string == null || string.isEmpty()) {
                    Logger.info("LibSXFIManager", "No diagnostic logs to submit");
                    return;
                }
                StringBuilder b = ActionResolver.newBuilder(string);
                // Collect everything from the first fatal exception onwards in the logcat dump
                String str2 = "";
                Process process = null;
                BufferedReader bufferedReader = null;
                try {
                    process = Runtime.getRuntime().exec("logcat -d");
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // Flag 2 is case-insensitive matching. Once a line matches, i stays 1 and
                    // every later line is kept, and each further match adds another start marker.
                    // Example: lines A, then FATAL EXCEPTION x, then B give the marker, the
                    // matching line and B, but not A.
                    Pattern compile = Pattern.compile("FATAL EXCEPTION", 2);
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            if (compile.matcher(readLine).find()) {
                                str2 = str2 + "---Start Crash---\n";
                                i = 1;
                            }
                            if (i != 0) {
                                str2 = str2 + readLine + "\n";
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If logcat cannot be run or read, the text gathered so far, possibly empty,
                    // is still appended to the cached diagnostic and submitted.
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // The process is destroyed after the reader is closed, whether or not reading
                    // succeeded.
                    if (process != null) {
                        process.destroy();
                    }
                }
                DiagnosticManager.getInstance3().submitDiagnosticLogs(b.append(str2).toString());
                return;
        }
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.SXFIUserStatusCallback
    public final void onUserEncounteredError() {
        Object obj = this.owner;
        switch (this.kind) {
            case 0:
                int i = MainActivity.LOADER_ID;
                Logger.error("MainActivity", "onUserResourceQueryFailed> ");
                ((MainActivity) obj).forceFinishTheApp();
                return;
            default:
                Logger.infoIfEnabled("LibSXFIManager", "onUserEncounteredError", true);
                LibStatusState libStatusState = (LibStatusState) obj;
                // Only this event sets failed; all three events clear loading.
                libStatusState.failed = true;
                libStatusState.loading = false;
                return;
        }
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.SXFIUserStatusCallback
    public final void onUserExpired() {
        Object obj = this.owner;
        switch (this.kind) {
            case 0:
                int i = MainActivity.LOADER_ID;
                Logger.infoIfEnabled("MainActivity", "onUserExpired> ", true);
                MiscUtils.showInfoDialog((MainActivity) obj);
                return;
            default:
                Logger.infoIfEnabled("LibSXFIManager", "onUserExpired", true);
                LibStatusState libStatusState = (LibStatusState) obj;
                libStatusState.failed = false;
                libStatusState.loading = false;
                return;
        }
    }
}
