/*
 * One Comparator class whose kind, fixed in the constructor, picks one of several unrelated
 * orderings. Kinds 0, 1 and 3 use the report types' own compareTo; kind 0 also returns 0 while the
 * crash shield has flagged the ANR handler. Kind 2 orders byte arrays, kind 4 orders host device
 * entries by name, and kinds 5 to 7 order head profiles by date with the newest first. Any other
 * kind compares strings. Each kind casts its arguments, so passing objects of the wrong type
 * throws ClassCastException.
 */
package analytics.crash;

import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;

import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.internal.instrument.errorreport.ErrorReportData;

import app.hpeq.HostDeviceEntry;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class ReportComparator implements Comparator {
    /**
     * Chosen once by the constructor. 0 is used to sort ANR reports before upload; values outside
     * 0 to 7 fall through to the String ordering.
     */
    public final int kind;

    public ReportComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                InstrumentData analysisLogBuilder = (InstrumentData) obj;
                InstrumentData analysisLogBuilder2 = (InstrumentData) obj2;
                int result = 0;
                // While the crash shield has flagged the ANR handler, every pair compares equal, so
                // a stable sort keeps the input order. Otherwise the report's own order (null
                // timestamps first, then newest first; its timestamp is private) decides.
                if (!CrashShieldHandler.isObjectCrashing(ANRHandler.class)) {
                    try {
                        Intrinsics.checkNotNullExpressionValue(analysisLogBuilder2, "o2");
                        result = analysisLogBuilder.compareTo(analysisLogBuilder2);
                    } catch (Throwable th) {
                        // A throwable from compareTo is handed to the crash shield and the pair is
                        // treated as equal, so sorting can continue.
                        CrashShieldHandler.handleThrowable(th, ANRHandler.class);
                        return 0;
                    }
                }
                return result;
            case 1:
                InstrumentData analysisLogBuilder3 = (InstrumentData) obj;
                InstrumentData analysisLogBuilder4 = (InstrumentData) obj2;
                Intrinsics.checkNotNullExpressionValue(analysisLogBuilder4, "o2");
                // The report's own order: null timestamps first, then newest first.
                return analysisLogBuilder3.compareTo(analysisLogBuilder4);
            case 2:
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Length is compared before content, so a shorter array always sorts first: {9}
                // comes before {0, 0}.
                if (bArr.length != bArr2.length) {
                    return bArr.length - bArr2.length;
                }
                for (int i = 0; i < bArr.length; i++) {
                    byte b = bArr[i];
                    byte b2 = bArr2[i];
                    if (b != b2) {
                        // Bytes are signed, so (byte) 0x80 is -128 and sorts before 1. -128 - 1
                        // gives -129, which is negative as required.
                        return b - b2;
                    }
                }
                return 0;
            case 3:
                ErrorReportData anrRecord = (ErrorReportData) obj;
                ErrorReportData anrRecord2 = (ErrorReportData) obj2;
                Intrinsics.checkNotNullExpressionValue(anrRecord2, "o2");
                // The report's own order: null timestamps first, then newest first.
                return anrRecord.compareTo(anrRecord2);
            case 4:
                HostDeviceEntry hostDeviceEntry = (HostDeviceEntry) obj;
                HostDeviceEntry hostDeviceEntry2 = (HostDeviceEntry) obj2;
                // Case-sensitive ordering by name, using the String natural order.
                return hostDeviceEntry.name.compareTo(hostDeviceEntry2.name);
            case 5:
                // The arguments are swapped (obj2's date comes first), which gives descending
                // order. If obj has date 100 and obj2 has date 200, Long.compare(200, 100) is
                // positive, so obj sorts after obj2 and the newest comes first.
                return Long.compare(((SXFIHeadProfileInfo) obj2).getDate(), ((SXFIHeadProfileInfo) obj).getDate());
            case 6:
                return Long.compare(((SXFIHeadProfileInfo) obj2).getDate(), ((SXFIHeadProfileInfo) obj).getDate());
            case 7:
                return Long.compare(((SXFIHeadProfileInfo) obj2).getDate(), ((SXFIHeadProfileInfo) obj).getDate());
            default:
                // Every kind other than 0 to 7 casts both arguments to String and compares them
                // lexicographically.
                return ((String) obj).compareTo((String) obj2);
        }
    }
}
