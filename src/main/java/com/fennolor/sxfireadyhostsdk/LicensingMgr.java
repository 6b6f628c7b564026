/*
 * Activates the SXFI software license and relays licensing results to the account manager.
 * Activation checks the native license status first, then runs a challenge-response handshake
 * between SXFIHandshakeChallengeLib and SXFIProcessLib. After a good handshake it hands control to
 * AnalyticsQueryCallback to check whether the license is revoked, passing an SXFIFirmwareMgr that
 * carries the caller's listener. As a LicensingListener, the class forwards each result to
 * BaseAccountMgr only while a user is signed in. getInstance builds a singleton of type 0, which
 * refuses cloning.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import licensing.LicensingListener;

public final class LicensingMgr implements LicensingListener {
    /**
     * Volatile so a thread reading the instance outside the lock sees the fully built object.
     */
    public static volatile LicensingMgr instance;
    public final int type;

    public LicensingMgr(int type) {
        this.type = type;
    }

    /**
     * Double-checked creation as in the other managers; the object is built first and published
     * only after the inner check, so the shared field only ever holds a finished instance.
     */
    public static LicensingMgr getInstance() {
        if (instance == null) {
            synchronized (LicensingMgr.class) {
                if (instance == null) {
                    LicensingMgr licensingMgr = new LicensingMgr(0);
                    if (instance != null) {
                        throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                    }
                    instance = licensingMgr;
                }
            }
        }
        return instance;
    }

    // Only the singleton type refuses to be cloned
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Type 0, the one getInstance creates, always refuses; any other type defers to
        // Object.clone.
        switch (type) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    /**
     * Activates an SXFI software license.
     * @param appMaker         app maker
     * @param licenseListener  identifies the callback listener object
     */
    public void activateLicense(Context context, String productKey, String appMaker, LicensingListener licenseListener) {
        SdkUtils.logCloudDebug("SXFILicensingMgr", "activateSXFISoftwareLicense> appMaker: " + appMaker);

        // Perform license activation
        while (true) {
            // A status of 0 reports success (0) to the listener at once and skips the handshake
            // and the revocation check.
            if (SXFIProcessLib.getLicenseStatus() == 0) {
                SdkUtils.logLicensing("activateSXFISoftwareLicense> license is already activated before");
                licenseListener.onLicenseResult(0);
                break;
            }

            // Perform handshake & challenge response verification
            int statusCode = verifyChallengeHandshake();
            SdkUtils.logLicensing(SdkUtils.resolveResourceString(statusCode, "startHandshakeChallengeVerification> status: "), true);
            // Any nonzero result, including -1 when a handshake step returned null, is reported to
            // the listener as 1, and no revocation check happens.
            if (statusCode != 0) {
                SdkUtils.logError("SXFILicensingMgr", "Error (100).");
                licenseListener.onLicenseResult(1);
                break;
            }

            BaseAccountMgr baseAccountMgr = BaseAccountMgr.getInstance();
            SXFIUserInfo userInfo = baseAccountMgr.getUserInfo();
            // With no signed-in user, or no user info, a null server is passed to the revocation
            // check.
            String srcServer = (userInfo != null)? userInfo.getURLResource() : null;
            // The analytics singleton gets the application context, not the caller's context,
            // before the check is started.
            AnalyticsQueryCallback.getInstance().context = context.getApplicationContext();
            AnalyticsQueryCallback analyticsInstance = AnalyticsQueryCallback.getInstance();
            // On this path the listener is not called here; it travels inside the SXFIFirmwareMgr
            // and receives the result when the revocation check completes.
            analyticsInstance.checkLicenseRevokeStatus(srcServer, appMaker, context.getPackageName(),
                    new SXFIFirmwareMgr(this, context, licenseListener, productKey, appMaker));
            break;
        }
    }

    // To start challenge response message verification
    private int verifyChallengeHandshake() {
        SdkUtils.logLicensing("startHandshakeChallengeVerification>");
        String errorStr = null;
        // Starts at -1 so that a null challenge or a null response returns -1 without calling
        // verifyResponse.
        int e = -1;
        // Single-pass loop: a null at either step records an error string and breaks out, and the
        // error is logged once after the loop.
        while (true) {
            byte[] challengeMessage = SXFIHandshakeChallengeLib.generateChallenge();
            if (challengeMessage == null) {
                errorStr = "Null pointer (102).";
                break;
            }

            byte[] response = SXFIProcessLib.acceptChallenge(challengeMessage);
            if (response == null) {
                errorStr = "Null pointer (101).";
                break;
            }

            e = SXFIHandshakeChallengeLib.verifyResponse(response);
            break;
        }

        if (errorStr != null) {
            SdkUtils.logError("SXFILicensingMgr", errorStr);
        }
        return e;
    }

    // LicensingListener implementation
    @Override
    public void onLicenseResult(int m) {
        // Results arriving while userInfo is null are dropped rather than forwarded.
        if (BaseAccountMgr.getInstance().userInfo != null) {
            BaseAccountMgr.getInstance().notifyAppConfigStatus(m);
        }
    }
}
