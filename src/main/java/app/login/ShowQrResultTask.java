package app.login;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;

/**
 * Runs a scanned QR operation that needs no acknowledgment screen (a Mac or PC requester, or
 * none named) in place, on the scan screen: the operation goes straight to the cloud and its
 * result comes back to the screen's listener, as the acknowledgment screen's continue button
 * does for the others.
 */
public final class ShowQrResultTask implements Runnable {
    public final ScanQRCodeFragment fragment;
    public final int kind;
    public final SXFIQRCodeOperation operation;

    public ShowQrResultTask(ScanQRCodeFragment fragment, int kind, SXFIQRCodeOperation operation) {
        this.fragment = fragment;
        this.kind = kind;
        this.operation = operation;
    }

    @Override
    public void run() {
        SXFIAccountMgr.getInstance().processQRCodeOperation(operation, fragment.cameraPermissionListener);
    }
}
