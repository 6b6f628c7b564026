/*
 * Routes account-verification callbacks to one of two screens chosen by kind. Kind 0 means the
 * account-ID entry fragment and any other value the passcode entry fragment; the held fragment is
 * cast to match. For passcode requests, each screen acts on either the regular or the third-party
 * callback depending on its own third-party flag, so only one of the pair takes effect for a given
 * screen. Email passcode results are ignored by both kinds. Reset-password passcode results are
 * handled only by the passcode screen.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.sxfireadyhostsdk.RegionType;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;
import logging.Logger;

public final class VerificationListener implements OnAccountVerificationListener {
    /**
     * Must agree with the fragment's type; a mismatch fails with ClassCastException at the first
     * callback that casts it.
     */
    public final int kind;
    public final Fragment fragment;

    public VerificationListener(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    private final void ignoreEmailVerification(int status, SXFIServerErrorInfo errorInfo) {}

    private final void ignoreStatus(int status, SXFIServerErrorInfo errorInfo) {}

    private final void ignoreResetPasswordVerification(int status, String passCodeToken,
                                                       int passCodeTokenExpiry, SXFIServerErrorInfo errorInfo) {}

    @Override
    public final void onPasscodeRequest(int userIDType, int requestId, SXFIServerErrorInfo errorInfo) {
        switch (this.kind) {
            case 0: {
                EnterAccountIdFragment fragment = (EnterAccountIdFragment) this.fragment;
                // Screens not started by a third party handle this callback. The region is passed
                // as null because this callback has none.
                if (!fragment.is3rdPartyApp) {
                    EnterAccountIdFragment.handleVerificationResult(
                            fragment,
                            userIDType,
                            requestId,
                            (RegionType) null,
                            errorInfo
                    );
                }
                break;
            }
            default: {
                VerificationPinCodeFragment fragment = (VerificationPinCodeFragment) this.fragment;
                // The passcode screen sends both resend results to handleResendResult and picks
                // between them by started3rdParty.
                if (!fragment.started3rdParty) {
                    fragment.handleResendResult(userIDType, requestId, errorInfo);
                }
                break;
            }
        }
    }

    @Override
    public final void onPasscodeRequest3rdParty(
            int userIDType,
            int requestId,
            RegionType regionType,
            SXFIServerErrorInfo errorInfo
    ) {
        switch (this.kind) {
            case 0: {
                EnterAccountIdFragment fragment = (EnterAccountIdFragment) this.fragment;
                // This mirrors onPasscodeRequest: only third-party screens act here, and they also
                // receive the region.
                if (fragment.is3rdPartyApp) {
                    EnterAccountIdFragment.handleVerificationResult(
                            fragment,
                            userIDType,
                            requestId,
                            regionType,
                            errorInfo
                    );
                }
                break;
            }
            default: {
                VerificationPinCodeFragment fragment = (VerificationPinCodeFragment) this.fragment;
                if (fragment.started3rdParty) {
                    fragment.handleResendResult(userIDType, requestId, errorInfo);
                }
                break;
            }
        }
    }

    @Override
    public final void onVerifyEmailWithPasscode(int status, SXFIServerErrorInfo errorInfo) {
        switch (this.kind) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onVerifyResetPasswordPasscode(int status, String passCodeToken,
                                                    int passCodeTokenExpiry, SXFIServerErrorInfo errorInfo) {
        switch (this.kind) {
            case 0: {
                break;
            }
            default: {
                VerificationPinCodeFragment fragment = (VerificationPinCodeFragment) this.fragment;
                Logger.debug(
                        "VerificationPinCodeFragment",
                        "handlePassCodeVerifyResult  status > " +
                                status +
                                " passCodeToken>" +
                                passCodeToken +
                                " passCodeTokenExpiry> " +
                                passCodeTokenExpiry
                );
                // Status 100 together with the change-password type passes the token on; status
                // 100 with any other type does nothing further here.
                if (status == 100) {
                    // The result intent carries what the new-password screen needs: the user ID
                    // and type, the third-party flags, the region only for third-party starts, the
                    // library version only when it is set, and the passcode token.
                    if (fragment.verificationType.equals("VERIFICATION_CHANGE_PASSWORD")) {
                        Intent intent = new Intent(fragment.getActivity(), FullScreenActivity.class);
                        intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "NewPasswordFragment");
                        intent.putExtra("userID", fragment.userId);
                        intent.putExtra("userIDType", fragment.userIdType);
                        intent.putExtra("isStartedBy3rdParty", fragment.started3rdParty);
                        intent.putExtra("iss3rdPartyUsingLiveServer", fragment.useLiveServer);
                        if (fragment.started3rdParty) {
                            intent.putExtra("regionType3rdPartyApp", fragment.regionType);
                        }
                        if (fragment.libVersion != null) {
                            intent.putExtra("FullScreenActivity.ARG_LIBSXFI_VERSION", fragment.libVersion);
                        }
                        intent.putExtra("newPasswordPassCodeToken", passCodeToken);
                        Activity act = fragment.getActivity();
                        // The result is set on the activity with code 100 before it finishes, so
                        // the caller that started that activity receives this intent.
                        act.setResult(100, intent);
                        act.finish();
                    } else {
                        fragment.verificationType.equals("VERIFICATION_USER_ACCOUNT");
                    }
                } else {
                    // On any other status, the progress bar is hidden if present, and then
                    // handleErrorCode reports the error.
                    View v = fragment.progressBar;
                    if (null != v) {
                        v.setVisibility(View.GONE);
                    }
                    fragment.handleErrorCode(status, errorInfo);
                }
                break;
            }
        }
    }

}
