/*
 * Checks whether this app's own process is reported as not responding and, if it is, saves the
 * main thread's current stack as a report. It asks the activity manager for processes in an error
 * state and keeps only entries with condition 2 and this app's uid. It turns the main looper
 * thread's stack into a JSON array string. It saves that string as an instrument report only when
 * it differs from the last saved stack. Once the crash guard flags this class, the check returns
 * at once, and any throwable raised inside it is passed back to the guard.
 */
package analytics.crash;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.Process;

import app.dispatch.DeviceAction;

import crashguard.CrashGuard;

import com.facebook.internal.instrument.InstrumentData;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

import reports.ReportSender;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AnrDetector {
    /**
     * JSON text of the last stack that was saved. Each detected hang is compared against it, so
     * repeated polls during one long hang store a single report; a different stack replaces it.
     */
    public static String lastAnrStack;
    public static final DeviceAction reportQueue;
    public static final ScheduledExecutorService scheduler;
    public static final int uid;

    static {
        // Read once when the class loads. The loop compares each error entry's uid to it, so hung
        // processes of other apps are ignored.
        uid = Process.myUid();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        lastAnrStack = "";
        reportQueue = new DeviceAction(12);
    }

    public static final void checkMainThreadAnr(ActivityManager activityManager) {
        if (CrashGuard.isCrashing(AnrDetector.class)) {
            return;
        }
        try {
            List<ActivityManager.ProcessErrorStateInfo> processesInErrorState = activityManager.getProcessesInErrorState();
            if (processesInErrorState == null) {
                return;
            }
            for (ActivityManager.ProcessErrorStateInfo processErrorStateInfo : processesInErrorState) {
                // condition 2 is ProcessErrorStateInfo.NOT_RESPONDING
                if (processErrorStateInfo.condition == 2 && processErrorStateInfo.uid == uid) {
                    // The main thread is sampled when the check runs, so the stack shows where
                    // that thread is now, not where it was when the hang began.
                    Thread thread = Looper.getMainLooper().getThread();
                    Intrinsics.checkNotNullExpressionValue(thread, "getMainLooper().thread");
                    StackTraceElement[] stack = thread.getStackTrace();
                    JSONArray stackArray = new JSONArray();
                    Intrinsics.checkNotNullExpressionValue(stack, "stackTrace");
                    for (StackTraceElement stackTraceElement : stack) {
                        stackArray.put(stackTraceElement.toString());
                    }
                    String stackString = stackArray.toString();
                    // Both conditions must hold: the stack must differ from the previous one and
                    // the thread must pass the sender's check. If either fails, nothing is saved
                    // and lastAnrStack keeps its old value.
                    if ((!Intrinsics.areEqual(stackString, lastAnrStack)) && ReportSender.isReportableThread(thread)) {
                        lastAnrStack = stackString;
                        InstrumentData.Builder.build(processErrorStateInfo.shortMsg, stackString).save();
                    }
                }
            }
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, AnrDetector.class);
        }
    }
}
