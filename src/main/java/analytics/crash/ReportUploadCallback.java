/*
 * Handles the response to a report upload. It deletes the file of each report in its list, but
 * only when the response has no error and its JSON body has "success" set to true. In every other
 * case the files stay for a later attempt. Kind 0 serves the ANR uploader: it does nothing once
 * the crash guard flags AnrReportUploader, and it passes unexpected throwables to that guard. Any
 * other kind runs the same deletion without the guard.
 */
package analytics.crash;

import analysis.AnalysisLogBuilder;

import crashguard.CrashGuard;

import org.json.JSONException;
import org.json.JSONObject;

import reports.ReportSender;

import requests.DeviceCommand;
import requests.ReportResponse;

import java.util.List;

public final class ReportUploadCallback implements DeviceCommand {
    public final int kind;
    /**
     * Reports whose fileName values are deleted on success. This is the caller's list, used
     * without copying.
     */
    public final List reports;

    public ReportUploadCallback(List list, int i) {
        this.kind = i;
        this.reports = list;
    }

    @Override // requests.DeviceCommand
    public final void onCompleted(ReportResponse reportResponse) {
        switch (this.kind) {
            case 0:
                List<AnalysisLogBuilder> list = this.reports;
                if (CrashGuard.isCrashing(AnrReportUploader.class)) {
                    return;
                }
                try {
                    if (reportResponse.error == null) {
                        JSONObject jSONObject = reportResponse.jsonObject;
                        // getBoolean throws JSONException when "success" is missing or is not a
                        // boolean. That exception is caught and ignored below, so no files are
                        // deleted in that case.
                        if (jSONObject != null && jSONObject.getBoolean("success")) {
                            for (AnalysisLogBuilder analysisLogBuilder : list) {
                                ReportSender.deleteReport(analysisLogBuilder.fileName);
                            }
                        }
                    }
                    return;
                } catch (JSONException ignored) {
                    return;
                } catch (Throwable th) {
                    // Only kind 0 catches other throwables; in the default branch they reach the
                    // caller of onCompleted.
                    CrashGuard.handleThrowable(th, AnrReportUploader.class);
                    return;
                }
            default:
                List<AnalysisLogBuilder> list2 = this.reports;
                try {
                    if (reportResponse.error == null) {
                        JSONObject jSONObject2 = reportResponse.jsonObject;
                        if (jSONObject2 != null && jSONObject2.getBoolean("success")) {
                            for (AnalysisLogBuilder analysisLogBuilder2 : list2) {
                                ReportSender.deleteReport(analysisLogBuilder2.fileName);
                            }
                        }
                    }
                    return;
                } catch (JSONException ignored) {
                    return;
                }
        }
    }
}
