package analytics.crash;

import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;

import analysis.AnalysisLogBuilder;

import app.hpeq.HostDeviceEntry;

import crashguard.CrashGuard;

import kotlin.jvm.internal.Intrinsics;

import records.AnrRecord;

import java.util.Comparator;

/**
 * Each kind selects a different ordering. Kinds 0, 1 and 3 put null timestamps first, then sort
 * newest first.
 */
public final class ReportComparator implements Comparator {
    public final int kind;

    public ReportComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                AnalysisLogBuilder analysisLogBuilder = (AnalysisLogBuilder) obj;
                AnalysisLogBuilder analysisLogBuilder2 = (AnalysisLogBuilder) obj2;
                int result = 0;
                // While CrashGuard has flagged the uploader, every pair compares equal, so a
                // stable sort keeps the input order.
                if (!CrashGuard.isCrashing(AnrReportUploader.class)) {
                    try {
                        Intrinsics.checkNotNullExpressionValue(analysisLogBuilder2, "o2");
                        analysisLogBuilder.getClass();
                        Long l = analysisLogBuilder.timestamp;
                        result = -1;
                        if (l != null) {
                            long longValue = l.longValue();
                            Long l2 = analysisLogBuilder2.timestamp;
                            if (l2 == null) {
                                result = 1;
                            } else {
                                long longValue2 = l2.longValue();
                                // A later timestamp in o2 gives 1, which puts o2 first. For
                                // example, 5 vs 9 gives 1 and 9 vs 5 gives -1.
                                if (longValue2 >= longValue) {
                                    result = longValue2 == longValue ? 0 : 1;
                                }
                            }
                        }
                    } catch (Throwable th) {
                        CrashGuard.handleThrowable(th, AnrReportUploader.class);
                        return 0;
                    }
                }
                return result;
            case 1:
                AnalysisLogBuilder analysisLogBuilder3 = (AnalysisLogBuilder) obj;
                AnalysisLogBuilder analysisLogBuilder4 = (AnalysisLogBuilder) obj2;
                Intrinsics.checkNotNullExpressionValue(analysisLogBuilder4, "o2");
                analysisLogBuilder3.getClass();
                Long l3 = analysisLogBuilder3.timestamp;
                if (l3 == null) {
                    return -1;
                }
                long longValue3 = l3.longValue();
                Long l4 = analysisLogBuilder4.timestamp;
                if (l4 == null) {
                    return 1;
                }
                long longValue4 = l4.longValue();
                if (longValue4 < longValue3) {
                    return -1;
                }
                return longValue4 == longValue3 ? 0 : 1;
            case 2:
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Shorter arrays sort first. For example, {1} vs {1, 0} gives -1.
                if (bArr.length != bArr2.length) {
                    return bArr.length - bArr2.length;
                }
                for (int i = 0; i < bArr.length; i++) {
                    byte b = bArr[i];
                    byte b2 = bArr2[i];
                    if (b != b2) {
                        // Bytes are signed, so (byte) 0x80 vs 1 gives -128 - 1 = -129, and 0x80
                        // sorts before 0x01.
                        return b - b2;
                    }
                }
                return 0;
            case 3:
                AnrRecord anrRecord = (AnrRecord) obj;
                AnrRecord anrRecord2 = (AnrRecord) obj2;
                Intrinsics.checkNotNullExpressionValue(anrRecord2, "o2");
                anrRecord.getClass();
                Long l5 = anrRecord.timestamp;
                int order = -1;
                if (l5 != null) {
                    long longValue5 = l5.longValue();
                    Long l6 = anrRecord2.timestamp;
                    if (l6 == null) {
                        order = 1;
                    } else {
                        long longValue6 = l6.longValue();
                        if (longValue6 >= longValue5) {
                            order = longValue6 == longValue5 ? 0 : 1;
                        }
                    }
                }
                return order;
            case 4:
                HostDeviceEntry hostDeviceEntry = (HostDeviceEntry) obj;
                HostDeviceEntry hostDeviceEntry2 = (HostDeviceEntry) obj2;
                // Uses the natural String order, which is case-sensitive.
                return hostDeviceEntry.name.compareTo(hostDeviceEntry2.name);
            case 5:
                // The arguments are swapped, so the newest date comes first.
                return Long.compare(((SXFIHeadProfileInfo) obj2).getDate(), ((SXFIHeadProfileInfo) obj).getDate());
            case 6:
                return Long.compare(((SXFIHeadProfileInfo) obj2).getDate(), ((SXFIHeadProfileInfo) obj).getDate());
            case 7:
                return Long.compare(((SXFIHeadProfileInfo) obj2).getDate(), ((SXFIHeadProfileInfo) obj).getDate());
            default:
                return ((String) obj).compareTo((String) obj2);
        }
    }
}
