/*
 * Delivers login, passcode-request and completion results to sets of waiting listeners, choosing
 * the owner's set by kind. Kind 0 works against an account manager and may first act on the result
 * itself. Any other kind works against the host SDK state and reports the third-party variants.
 * Each method holds the set's lock while it calls every listener and then clears the set, so a
 * listener hears only one result after it registers.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Intent;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;

import java.util.Iterator;
import java.util.Set;

/**
 * Dispatches account events to one-shot listener sets. Kind 0 expects owner to be an BaseAccountMgr
 * and any other kind expects a HostSdkState; the casts fail otherwise.
 */
public final class ListenerNotifier {
    /**
     * 0 selects account-manager behavior; every other value selects host-state behavior.
     */
    public final int kind;
    public final Object owner;

    public ListenerNotifier(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onLoginComplete(int status, String email, String token, SXFIServerErrorInfo err, RegionType region) {
        switch (kind) {
            case 0: {
                // On success the email and token are wrapped in an Intent and applied through
                // handleLoginIntent before any listener runs, so listeners get the owner's
                // userInfo as it stands afterwards.
                if (status == 100) {
                    Intent intent = new Intent();
                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", token);
                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", email);

                    ((BaseAccountMgr) owner).handleLoginIntent(intent, null);
                }
                // The set stays locked for the whole loop and the clear, so registrations from
                // other threads cannot slip in between notifying and clearing.
                synchronized (((BaseAccountMgr) owner).loginListeners) {
                    Set<OnUserLoginCompleteListener> productListeners = ((BaseAccountMgr) owner).loginListeners;
                    Iterator it = productListeners.iterator();

                    while (it.hasNext()) {
                        OnUserLoginCompleteListener listener = (OnUserLoginCompleteListener) it.next();
                        listener.onComplete(status, ((BaseAccountMgr) owner).userInfo, err);
                    }
                    // Listeners added after this point wait for the next login result.
                    productListeners.clear();
                }
                break;
            }

            default: {
                SXFIUserInfo sXFIUserInfo = null;
                // A user object is built only when the status is 100 and both email and token are
                // non-null; otherwise listeners receive null, even for status 100.
                if (status == 100 && email != null && token != null) {
                    sXFIUserInfo = new SXFIUserInfo(email, token);
                    sXFIUserInfo.setUserRegion(region);
                }

                synchronized (((HostSdkState) owner).headProfileListeners) {
                    Set<OnUserLoginCompleteListener> headProfileListeners = ((HostSdkState) owner).headProfileListeners;
                    Iterator it2 = headProfileListeners.iterator();

                    while (it2.hasNext()) {
                        OnUserLoginCompleteListener listener2 = (OnUserLoginCompleteListener) it2.next();
                        listener2.onComplete(status, sXFIUserInfo, err);
                    }
                    headProfileListeners.clear();
                }
                break;
            }
        }
    }

    public final void onPasscodeRequest(int status, int type, RegionType region, SXFIServerErrorInfo err) {
        switch (kind) {
            case 0: {
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(status, "onPasswordResetPasscodeRequest> status: "), true);
                // Status 111 makes the owner handle a logged-out or expired session before the
                // listeners are told.
                if (status == 111) {
                    ((BaseAccountMgr) owner).handleUserLoggedOutOrExpired();
                }

                synchronized (((BaseAccountMgr) owner).passcodeListeners) {
                    Set<OnAccountVerificationListener> accountVerificationListeners = ((BaseAccountMgr) owner).passcodeListeners;
                    Iterator it = accountVerificationListeners.iterator();

                    while (it.hasNext()) {
                        OnAccountVerificationListener listener = (OnAccountVerificationListener) it.next();
                        listener.onPasscodeRequest(status, type, err);
                    }
                    accountVerificationListeners.clear();
                }
                break;
            }

            default: {
                // Logs under its own tag, distinct from the kind-0 path.
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr3rd", SdkUtils.resolveResourceString(status, "onPasswordResetPasscodeRequest> status: "), true);

                synchronized (((HostSdkState) owner).cloudListeners) {
                    Set<OnAccountVerificationListener> cloudListeners = ((HostSdkState) owner).cloudListeners;
                    Iterator it2 = cloudListeners.iterator();

                    while (it2.hasNext()) {
                        OnAccountVerificationListener listener2 = (OnAccountVerificationListener) it2.next();
                        // Third-party listeners also get the region, which the kind-0 path does
                        // not pass on.
                        listener2.onPasscodeRequest3rdParty(status, type, region, err);
                    }
                    cloudListeners.clear();
                }
                break;
            }
        }
    }

    public final void notifyComplete(int status, SXFIServerErrorInfo err) {
        switch (kind) {
            case 0: {
                // Kind 0 completes the password-reset mail listeners; other kinds complete the QR
                // login listeners.
                synchronized (((BaseAccountMgr) owner).resetMailerListeners) {
                    Set<OnCompleteListener> completeListeners = ((BaseAccountMgr) owner).resetMailerListeners;
                    Iterator it = completeListeners.iterator();

                    while (it.hasNext()) {
                        OnCompleteListener listener = (OnCompleteListener) it.next();
                        listener.onComplete(status, err);
                    }
                    completeListeners.clear();
                }
                break;
            }

            default: {
                synchronized (((HostSdkState) owner).qrLoginListeners) {
                    Set<OnCompleteListener> qrLoginListeners = ((HostSdkState) owner).qrLoginListeners;
                    Iterator it2 = qrLoginListeners.iterator();

                    while (it2.hasNext()) {
                        OnCompleteListener listener2 = (OnCompleteListener) it2.next();
                        listener2.onComplete(status, err);
                    }
                    qrLoginListeners.clear();
                }
                break;
            }
        }
    }
}
