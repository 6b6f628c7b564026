/*
 * Runnable whose mode picks one startup action. Mode 0 shows a non-cancelable dialog with positive
 * and negative buttons, and mode 1 shows one with a single positive button. Mode 2 enables the
 * AppCompat locales service component on API 33 and above. Mode 3 queues a new mode-4 task on a
 * one-thread executor, and mode 4 or any other value writes the profile through ProfileInstaller
 * on the calling thread.
 */
package com.fennolor.apps.superxfiplayer.utils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ContextThemeWrapper;

import app.ui.callbacks.DialogActionListener;
import app.ui.callbacks.DialogActionListener2;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final int mode;
    public final Context context;

    public StartupTask(Context context, int arg) {
        this.mode = arg;
        this.context = context;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                Context context = this.context;
                // The dialog builder takes the context wrapped in a theme resource, and strings
                // come from the same context.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(context, 2131951627));
                String string = context.getString(2131886403);
                builder.setTitle(string);
                string = context.getString(2131886401);
                builder.setMessage(string);
                string = context.getString(2131886402);
                // The positive button runs DialogActionListener with action 5 and this context,
                // and the negative button runs DialogActionListener2 with action 15.
                builder.setPositiveButton(string, new DialogActionListener(5, context));
                DialogActionListener2 cancelDevConn = new DialogActionListener2(15);
                builder.setNegativeButton(2131886277, cancelDevConn);
                // With cancel turned off, back or an outside touch does not close the dialog; only
                // a button does.
                builder.setCancelable(false);
                builder.show();
                break;
            case 1:
                Context context1 = this.context;
                MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(new ContextThemeWrapper(context1, 2131951627));
                String string1 = context1.getString(2131886409);
                builder1.setTitle(string1);
                string1 = context1.getString(2131886408);
                builder1.setMessage(string1);
                DialogActionListener2 xLoginFoundDialog = new DialogActionListener2(17);
                // The single button runs DialogActionListener2 with action 17; with cancel off, it
                // is the only way to close the dialog.
                builder1.setPositiveButton(2131886288, xLoginFoundDialog);
                builder1.setCancelable(false);
                builder1.show();
                break;
            case 2:
                // 33 is the Android 13 API level; on older versions this mode does nothing.
                int v = Build.VERSION.SDK_INT;
                if (v >= 33) {
                    Context context2 = this.context;
                    ComponentName cn = new ComponentName(context2, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = context2.getPackageManager();
                    // 1 is PackageManager.COMPONENT_ENABLED_STATE_ENABLED; any other state,
                    // including the default, leads to the enable call.
                    int componentEnabledSetting = pm.getComponentEnabledSetting(cn);
                    if (componentEnabledSetting != 1) {
                        // AppCompat 1.6 synced its stored app languages to the platform here; the
                        // served AppCompat stores none, so the platform's (LocaleManager) stay.
                        // Enables the component with the DONT_KILL_APP flag (1), so the app keeps
                        // running and this block is skipped next time.
                        pm.setComponentEnabledSetting(cn, 1, 1);
                    }
                }
                break;
            case 3:
                // Core size 0, at most one thread, zero keep-alive and an unbounded queue: tasks
                // run one at a time on a worker thread that ends once the queue is empty.
                ThreadPoolExecutor tpExec = new ThreadPoolExecutor(0, 1, 0l, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
                StartupTask initShellTask = new StartupTask(this.context, 4);
                // The queued task has mode 4, so it takes the default branch on the executor's
                // thread.
                tpExec.execute(initShellTask);
                break;
            default:
                // Writes the app's baseline profile (androidx.profileinstaller, a stand-in here).
                java.util.concurrent.Executor executor = Runnable::run;
                androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback diagnostics = androidx.profileinstaller.ProfileInstaller.EMPTY_DIAGNOSTICS;
                androidx.profileinstaller.ProfileInstaller.writeProfile(this.context, executor, diagnostics, false);
        }
    }
}
