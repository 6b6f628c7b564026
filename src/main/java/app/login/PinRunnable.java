/*
 * One Runnable type serves three jobs for VerificationPinCodeFragment, chosen by kind, reading and
 * changing that fragment's fields. Kind 0 is a once-a-second countdown on the fragment's handler
 * that writes the remaining seconds to the resend button until countdownSeconds reaches 0. Kind 1
 * shows the soft keyboard on the focused PIN field. Any other kind counts maxResends down once a
 * second on timerHandler and, at 0, sends the entered PIN for password reset verification, then
 * resets the counter to 3.
 */
package app.login;

import android.os.Handler;
import android.view.View;

import logging.Logger;
import app.sdk.StringUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.widgets.LockEditText;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public final class PinRunnable implements Runnable {
    public final int kind;
    public final VerificationPinCodeFragment fragment;

    public PinRunnable(final VerificationPinCodeFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {// countdown tick
                // The runnable re-posted is the fragment's countdownTick, so posts and removals
                // always target that one object, whichever instance is running.
                final PinRunnable tick = this.fragment.countdownTick;
                final Handler handler = this.fragment.handler;
                // Example: with countdownSeconds 3 the button shows the seconds text for 3, 2 and
                // 1 one second apart, and the fourth run, at 0, calls startCountdown(true) and
                // stops re-posting.
                if(this.fragment.countdownSeconds == 0) {
                    this.fragment.startCountdown(true);
                    handler.removeCallbacks(tick);
                } else if(this.fragment.getContext() != null) {
                    final String sec = this.fragment.getString(R.string.seconds, this.fragment.countdownSeconds);
                    this.fragment.resendButton.setText(sec);
                    this.fragment.countdownSeconds--;
                    // Removing before posting leaves at most one pending copy of the tick on the
                    // handler.
                    handler.removeCallbacks(tick);
                    handler.postDelayed(tick, 1000L);
                }
                break;
            }
            case 1: {// show the keyboard on the focused pin field
                // Logs the focus state of all six PIN fields in one message built by the nested
                // calls.
                Logger.info("VerificationPinCodeFragment",
                        StringUtils.logAndBuild("VerificationPinCodeFragment",
                        StringUtils.logAndBuild("VerificationPinCodeFragment",
                        StringUtils.logAndBuild("VerificationPinCodeFragment",
                        StringUtils.logAndBuild("VerificationPinCodeFragment",
                        StringUtils.logAndBuild("VerificationPinCodeFragment", "mPinCode1.hasFocus" + this.fragment.pinDigit1.hasFocus(),
                        new boolean[0], "mPinCode2.hasFocus").append(this.fragment.pinDigit2.hasFocus()).toString(), new boolean[0],
                        "mPinCode3.hasFocus").append(this.fragment.pinDigit3.hasFocus()).toString(), new boolean[0],
                        "mPinCode4.hasFocus").append(this.fragment.pinDigit4.hasFocus()).toString(), new boolean[0],
                        "mPinCode5.hasFocus").append(this.fragment.pinDigit5.hasFocus()).toString(), new boolean[0],
                        "mPinCode6.hasFocus").append(this.fragment.pinDigit6.hasFocus()).toString());
                final LockEditText target;
                // Checks fields 1 to 6 in order and takes the first with focus; if none has focus,
                // field 1 is used.
                if(this.fragment.pinDigit1 != null && this.fragment.pinDigit1.hasFocus()) {
                    target = this.fragment.pinDigit1;
                } else if(this.fragment.pinDigit2 != null && this.fragment.pinDigit2.hasFocus()) {
                    target = this.fragment.pinDigit2;
                } else if(this.fragment.pinDigit3 != null && this.fragment.pinDigit3.hasFocus()) {
                    target = this.fragment.pinDigit3;
                } else if(this.fragment.pinDigit4 != null && this.fragment.pinDigit4.hasFocus()) {
                    target = this.fragment.pinDigit4;
                } else if(this.fragment.pinDigit5 != null && this.fragment.pinDigit5.hasFocus()) {
                    target = this.fragment.pinDigit5;
                } else if(this.fragment.pinDigit6 != null && this.fragment.pinDigit6.hasFocus()) {
                    target = this.fragment.pinDigit6;
                } else {
                    target = this.fragment.pinDigit1;
                }
                // Null only when the chosen field is null, in which case no keyboard is shown.
                if(target != null) {
                    this.fragment.showSoftKeyboard(target);
                }
                break;
            }
            default: {
                final PinRunnable verifyTick = this.fragment.keyboardRunnable;
                final Handler handler = this.fragment.timerHandler;
                // Works like the countdown: with maxResends 3, three runs decrement it to 0 one
                // second apart, and the next run submits the PIN and sets the counter back to 3.
                if(this.fragment.maxResends == 0) {
                    final String pinCode = this.fragment.getPinCode();
                    // A null PIN from getPinCode shows the invalid PIN state instead of sending
                    // anything.
                    if(pinCode != null) {
                        if(this.fragment.progressBar != null) {
                            this.fragment.progressBar.setVisibility(View.VISIBLE);
                        }
                        if(this.fragment.started3rdParty) {
                            // The user id goes in the email or the phone slot according to
                            // userIdType, with null in the other; the result listener is created
                            // once and reused for later submissions.
                            SXFIAccountMgr.getInstance().verifyResetPasswordPasscode3rdParty(this.fragment.userIdType.equals("email") ? this.fragment.userId : null, this.fragment.userIdType.equals("phone") ? this.fragment.userId : null, pinCode, this.fragment.useLiveServer, this.fragment.regionType, this.fragment.regionTypeHolder == null ? (this.fragment.regionTypeHolder = new VerificationListener(1, this.fragment)) : this.fragment.regionTypeHolder);
                        } else {
                            SXFIAccountMgr.getInstance().verifyResetPasswordPasscode(this.fragment.userIdType.equals("email") ? this.fragment.userId : null, this.fragment.userIdType.equals("phone") ? this.fragment.userId : null, pinCode, this.fragment.regionTypeHolder == null ? (this.fragment.regionTypeHolder = new VerificationListener(1, this.fragment)) : this.fragment.regionTypeHolder);
                        }
                        Logger.info("VerificationPinCodeFragment", "send pin code to server");
                    } else {
                        this.fragment.showInvalidPin();
                    }
                    // The progress bar is hidden in the same run, after the call returns or after
                    // the invalid PIN message.
                    if(this.fragment.progressBar != null) {
                        this.fragment.progressBar.setVisibility(View.GONE);
                    }
                    this.fragment.maxResends = 3;
                    // Removing the pending runnable ends the chain; a new post is needed to count
                    // again.
                    handler.removeCallbacks(verifyTick);
                } else if(this.fragment.getContext() != null) {
                    this.fragment.maxResends--;
                    handler.removeCallbacks(verifyTick);
                    handler.postDelayed(verifyTick, 1000L);
                }
                break;
            }
        }
    }
}
