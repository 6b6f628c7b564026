/*
 * Forwards each diagnostic log line from the SDK to Logger, passing true as the third argument.
 */
package diagnostics;

import com.fennolor.sxfireadyhostsdk.SXFIDiagnosticMgr;

import logging.Logger;

public final class DiagnosticLogListener implements SXFIDiagnosticMgr.DiagnosticListener
{

    public DiagnosticLogListener()
    {
    }

    @Override
    public final void onNotifyLog(String message, String logString)
    {
        Logger.log(message, logString, true);
    }
}
