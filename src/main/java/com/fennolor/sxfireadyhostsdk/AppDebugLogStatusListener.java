/*
 * Handles each status report for a chunked app debug log upload owned by one AnalyticsManager. It
 * maps the raw code to a status and moves the stored chunk index forward. If a further chunk
 * exists, it sends that chunk under an adjusted log id. Otherwise it detaches itself from
 * AnalyticsManager2, passes the final status to each OnCompleteListener of the manager, and
 * empties that set.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.util.Set;

public final class AppDebugLogStatusListener {
   public final AnalyticsManager analyticsMgr;

   public AppDebugLogStatusListener(AnalyticsManager mgr) {
      this.analyticsMgr = mgr;
   }

   public final void onAppDebugLogStatus(int code, boolean useCache, ValuePair location, int logIndex, SXFIServerErrorInfo errorInfo) {
      SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", SdkUtils.resolveResourceString(code, "mAnalyticsStatusListener.onGetAppDebugLogStatus> status: "), true);
      int statusCode = MiscUtils.mapErrorCode((Context)this.analyticsMgr.context, code, useCache);
      // Only a success (100) is checked: the report must carry a location whose logIndex is one
      // below the given logIndex. A report that fails the check is dropped, and a null location is
      // also logged as an error.
      if (statusCode == 100) {
         if (location == null) {
            SdkUtils.logError("BaseSXFIAnalyticsMgr", "Null pointer (106).");
            return;
         }

         if (location.logIndex != logIndex - 1) {
            return;
         }
      }

      AppDebugLogState logState = (AppDebugLogState) this.analyticsMgr.logState;
      if (logState != null) {
         // The index is advanced before the lookup. For example, chunkIndex 0 with 3 chunks
         // becomes 1 and selects chunks[1]; on the last chunk, nextIndex equals the length, so the
         // final-status path runs.
         int idx1 = logState.chunkIndex;
         int nextIndex = 1 + idx1;
         logState.chunkIndex = nextIndex;
         String[] chunks = (String[]) logState.chunks;
         String nextLog;
         if (nextIndex < chunks.length) {
            nextLog = chunks[nextIndex];
         } else {
            nextLog = null;
         }

         if (nextIndex < chunks.length && nextLog != null && location != null) {
            int idx2 = idx1 + 2;
            // orgStr is built from nextIndex and replaceStr from the next value up. An id that
            // already contains "_" has orgStr replaced by replaceStr; any other id gets replaceStr
            // appended.
            String orgStr = SdkUtils.resolveResourceString(nextIndex, "_");
            String replaceStr = SdkUtils.resolveResourceString(idx2, "_");
            String logId;
            if (location.logId.contains("_")) {
               logId = location.logId.replace(orgStr, replaceStr);
            } else {
               logId = location.logId + replaceStr;
            }

            this.analyticsMgr.sendAppDebugLog(nextLog, logId);
            return;
         }
      }

      // Reached when no next chunk remains, when there is no log state, or when a report comes
      // without a location.
      AnalyticsManager2.getInstance().removeListener(this);
      synchronized((Set) this.analyticsMgr.listeners) {
         for (OnCompleteListener l : (Set<OnCompleteListener>) this.analyticsMgr.listeners) {
            l.onComplete(statusCode, errorInfo);
         }

         ((Set) this.analyticsMgr.listeners).clear();
      }
   }
}
