/*
 * Uploads saved not-responding reports. Unless the crash guard has flagged this class or privacy
 * rules restrict it, it loads every file in the report directory that passes a kind-2 file filter.
 * It keeps the loaded reports that say they are valid and sorts them with the kind-0 comparator.
 * It sends at most the first five as a JSON array under "anr_reports". A kind-0 upload callback
 * handles the server's reply and deletes report files when the upload succeeds.
 */
package analytics.crash;

import analysis.AnalysisLogBuilder;

import kotlin.ranges.RangesKt;
import app.receiver.PrivacyUtils;
import app.receiver.ReportFileFilter;

import collections.CollectionUtils;

import crashguard.CrashGuard;

import com.facebook.internal.instrument.InstrumentData;

import ranges.StepIterator;

import reports.ReportSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public abstract class AnrReportUploader {
    public static final AtomicBoolean uploading = new AtomicBoolean(false);

    public static final void uploadAnrReports() {
        boolean crashing = CrashGuard.isCrashing(AnrReportUploader.class);
        try {
            if (crashing || PrivacyUtils.isRestricted()) {
                return;
            }
            File reportDir = ReportSender.getReportDir();
            // A missing directory or a failed listing becomes an empty array. The rest of the
            // method still runs with zero reports and calls sendReports with an empty JSON array.
            File[] listFiles = reportDir != null ? reportDir.listFiles(new ReportFileFilter(2)) : null;
            if (listFiles == null) {
                listFiles = new File[0];
            }
            ArrayList reports = new ArrayList(listFiles.length);
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                File file = listFiles[i];
                i++;
                reports.add(InstrumentData.Builder.load(file));
            }
            ArrayList validReports = new ArrayList();
            Iterator it = reports.iterator();
            while (true) {
                Object obj = null;
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                // A report is copied into validReports only when isValid is true, so reports that
                // fail the check are dropped before sorting.
                if (((AnalysisLogBuilder) next).isValid()) {
                    obj = next;
                }
                if (obj != null) {
                    validReports.add(obj);
                }
            }
            List sortedReports = CollectionUtils.sortedWith(validReports, new ReportComparator(0));
            JSONArray jSONArray = new JSONArray();
            // Send at most 5 reports per upload.
            Iterator it2 = RangesKt.until(0, Math.min(sortedReports.size(), 5)).iterator();
            while (((StepIterator) it2).hasNext) {
                jSONArray.put(sortedReports.get(((StepIterator) it2).nextInt()));
            }
            // The callback gets the whole sorted list, not just the sent slice. On success it
            // deletes the file of every valid report, including any past the first five.
            ReportSender.sendReports("anr_reports", jSONArray, new ReportUploadCallback(sortedReports, 0));
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, AnrReportUploader.class);
        }
    }
}
