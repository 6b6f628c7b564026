/*
 * Collects a six-digit verification PIN in six single-character fields and lets the user ask for a
 * new PIN after a countdown. onCreate reads the user and flow details from the arguments, and
 * onCreateView connects the fields and starts the countdown. Server results come back through
 * handleResendResult and handleErrorCode, which turn status codes into dialogs, toasts or field
 * states. pinInvalid is shared with PinKeyListener so that the first delete after a rejected PIN
 * clears every field, and the keyboard is shown again on resume after a pause.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.devicesettings.DialogActionListener;
import logging.Logger;
import app.sdk.AppUtils;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.widgets.LockEditText;
import com.fennolor.sxfireadyhostsdk.RegionType;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import java.util.concurrent.TimeUnit;

public class VerificationPinCodeFragment extends Fragment {

    private static final String TAG = "VerificationPinCodeFragment";
    /**
     * Countdown length in seconds for the resend button.
     */
    private static final int TOO_MANY_ATTEMPTS_MAX_COUNTDOWN_TIME = 60;

    public VerificationListener regionTypeHolder;
    /**
     * Reset to TOO_MANY_ATTEMPTS_MAX_COUNTDOWN_TIME by every startCountdown call.
     */
    public int countdownSeconds;
    /**
     * Set only when the fragment was started by a third-party app; otherwise it stays null.
     */
    public RegionType regionType = null;
    public String userId;
    public String userIdType;
    public String verificationType;
    public TextView resendLayout;
    public Button resendButton;
    public LockEditText pinDigit1;
    public LockEditText pinDigit2;
    public LockEditText pinDigit3;
    public LockEditText pinDigit4;
    public LockEditText pinDigit5;
    public LockEditText pinDigit6;
    public TextView invalidPinText;
    public ProgressBar progressBar;

    public boolean started3rdParty;
    public boolean useLiveServer;
    public String libVersion = null;
    /**
     * Set by showInvalidPin and cleared by clearPinFields. PinKeyListener reads it to decide
     * whether delete wipes every field.
     */
    public boolean pinInvalid = false;
    /**
     * True between onPause and the next onResume, so the keyboard is shown again only after the
     * fragment has actually been paused.
     */
    public boolean keyboardPending = false;
    /**
     * Both handlers are created with the fragment and bound to the looper of the thread that
     * constructs it.
     */
    public final Handler handler = new Handler();
    public final Handler timerHandler = new Handler();
    public int maxResends = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userID");
            userIdType = bundle.getString("userIDType");
            verificationType = bundle.getString("verificationPinCodeType");
            bundle.getInt("passCodeExpiry");
            started3rdParty = bundle.getBoolean("isStartedBy3rdParty");
            useLiveServer = bundle.getBoolean("iss3rdPartyUsingLiveServer");

            // regionType is read only for third-party starts, and the cast needs the stored value
            // to be a RegionType.
            if (started3rdParty) {
                regionType = (RegionType) bundle.get("regionType3rdPartyApp");
            }

            libVersion = bundle.getString("FullScreenActivity.ARG_LIBSXFI_VERSION", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verification_code_fragment, container, false);

        final TextView email = view.findViewById(R.id.email_id);

        // If the email view or userId is missing, the layout's default text stays.
        if (email != null && userId != null) {
            email.setText(userId);
        }

        resendLayout = view.findViewById(R.id.resend_text_id);
        resendButton = view.findViewById(R.id.resend_button_id);
        // Runs before the PIN fields are looked up; it needs only a context and the resend views
        // found just above.
        startCountdown(false);

        resendButton.setOnClickListener(resendClickListener);

        final View container2 = view.findViewById(R.id.pin_view_id);
        if (container2 != null) {
            invalidPinText = container2.findViewById(R.id.error_text_id);
            pinDigit1 = container2.findViewById(R.id.edit1);
            // The first field gets focus and the keyboard right away, and clearPinFields below
            // does this again once the other fields are set up.
            if (pinDigit1 != null) {
                attachPinListeners(pinDigit1);
                pinDigit1.requestFocus();
                showSoftKeyboard(pinDigit1);
            }

            pinDigit2 = container2.findViewById(R.id.edit2);
            attachPinListeners(pinDigit2);
            pinDigit3 = container2.findViewById(R.id.edit3);
            attachPinListeners(pinDigit3);
            pinDigit4 = container2.findViewById(R.id.edit4);
            attachPinListeners(pinDigit4);
            pinDigit5 = container2.findViewById(R.id.edit5);
            attachPinListeners(pinDigit5);
            pinDigit6 = container2.findViewById(R.id.edit6);
            attachPinListeners(pinDigit6);

            // With reFocus true, this empties all six fields and moves focus back to the first.
            clearPinFields(true);
        }

        progressBar = view.findViewById(R.id.progress_indicator);
        progressBar.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        keyboardPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keyboardPending) {
            int delay = 0;
            // On API 33 (Android 13) and later the keyboard runnable is posted 200 ms late;
            // earlier versions post it with no delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                delay = 200;
            }
            new Handler().postDelayed(new PinRunnable(this, 1), delay);
        }
        keyboardPending = false;
        // Only the change-password flow is logged as a screen view here.
        if (verificationType.equals("VERIFICATION_CHANGE_PASSWORD")) {
            AppUtils.logScreenView(getActivity(), "ForgetPasswordVerificationCodeView");
        }
    }

    public final ViewClickListener2 resendClickListener = new ViewClickListener2(14, this);

    /**
     * Returns an empty string unless all six fields were found. Otherwise it joins them in order,
     * so empty fields shorten the result: 1, 2, empty, 4, 5, 6 gives 12456.
     */
    public String getPinCode() {
        String retm = "";
        if (pinDigit1 != null
                && pinDigit2 != null
                && pinDigit3 != null
                && pinDigit4 != null
                && pinDigit5 != null
                && pinDigit6 != null) {
            retm = retm + pinDigit1.getText() + pinDigit2.getText() + pinDigit3.getText()
                    + pinDigit4.getText() + pinDigit5.getText() + pinDigit6.getText();
        }
        return retm;
    }

    /**
     * Status 100 counts as success and restarts the resend countdown; any other status goes to
     * handleErrorCode. The progress bar is hidden in both cases, and newPassCodeExpiry is only
     * logged.
     */
    public void handleResendResult(final int status,
                                   final int newPassCodeExpiry,
                                   final SXFIServerErrorInfo responseErrorInfo) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Logger.debug(TAG, "handleResendPassCodeResult  status > " + status + " newPassCodeExpiry>" + newPassCodeExpiry);
        if (status == 100) {
            startCountdown(false);
            return;
        } else {
            handleErrorCode(status, responseErrorInfo);
        }
    }

    /**
     * Reverses showInvalidPin: it clears pinInvalid, hides the error text and deselects every
     * field. Only when reFocus is true are the digits erased and focus and keyboard moved to the
     * first field; with false, the entered digits stay.
     */
    public void clearPinFields(Boolean reFocus) {
        pinInvalid = false;
        if (invalidPinText != null) {
            invalidPinText.setVisibility(View.INVISIBLE);
        }
        if (pinDigit1 != null) {
            pinDigit1.setSelected(false);
            if (reFocus) {
                pinDigit1.setText(null);
                pinDigit1.requestFocus();
                showSoftKeyboard(pinDigit1);
            }
        }
        if (pinDigit2 != null) {
            pinDigit2.setSelected(false);
            if (reFocus) {
                pinDigit2.setText(null);
            }
        }
        if (pinDigit3 != null) {
            pinDigit3.setSelected(false);
            if (reFocus) {
                pinDigit3.setText(null);
            }
        }
        if (pinDigit4 != null) {
            pinDigit4.setSelected(false);
            if (reFocus) {
                pinDigit4.setText(null);
            }
        }
        if (pinDigit5 != null) {
            pinDigit5.setSelected(false);
            if (reFocus) {
                pinDigit5.setText(null);
            }
        }
        if (pinDigit6 != null) {
            pinDigit6.setSelected(false);
            if (reFocus) {
                pinDigit6.setText(null);
            }
        }
    }

    /**
     * Selects every field and shows the error text. Focus moves to the last field, so the next
     * delete there reaches that field's PinKeyListener, which then clears everything.
     */
    public void showInvalidPin() {
        Logger.debug(TAG, "setInvalidPinCode");
        pinInvalid = true;
        if (invalidPinText != null) {
            invalidPinText.setVisibility(View.VISIBLE);
        }
        if (pinDigit1 != null) {
            pinDigit1.setSelected(true);
        }
        if (pinDigit2 != null) {
            pinDigit2.setSelected(true);
        }
        if (pinDigit3 != null) {
            pinDigit3.setSelected(true);
        }
        if (pinDigit4 != null) {
            pinDigit4.setSelected(true);
        }
        if (pinDigit5 != null) {
            pinDigit5.setSelected(true);
        }
        if (pinDigit6 != null) {
            pinDigit6.setSelected(true);
            pinDigit6.requestFocus();
        }
    }

    /**
     * Maps server error codes to UI reactions. Codes without a case fall through to default and
     * are ignored.
     */
    public void handleErrorCode(final int errorCode, final SXFIServerErrorInfo responseErrorInfo) {
        switch (errorCode) {
            case 101:
                MiscUtils.showToast(getActivity(), getString(R.string.no_connection), false);
                break;
            case 122:
                showInvalidPin();
                break;
            case 109:
                //too many requests
                Logger.warning(TAG, "maximum request");
                String errorString;
                if (responseErrorInfo != null) {
                    try {
                        // The retry time is turned into whole minutes and truncated, so 150
                        // seconds shows as 2 and anything under 60 seconds shows as 0.
                        long errorS = responseErrorInfo.getRetryAfterInSec();
                        errorString = String.valueOf(TimeUnit.SECONDS.toMinutes(errorS));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        //change retry in second to minute.
                        errorString = String.valueOf(responseErrorInfo.getRetryAfterInSec() / 60);
                    }
                } else {
                    errorString = null;
                }
                if (errorString != null) {
                    showTooManyAttemptsDialog(errorString);
                } else {
                    // Without error info the dialog falls back to 60 seconds, which shows as 1
                    // minute.
                    showTooManyAttemptsDialog(String.valueOf(TimeUnit.SECONDS.toMinutes(TOO_MANY_ATTEMPTS_MAX_COUNTDOWN_TIME)));
                }
                break;
            case 112:
                // Sent through Common.appContext rather than the activity, so a detached fragment can
                // still send it.
                Intent intentLocal = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intentLocal);
                break;
            case 111:
                MiscUtils.showInfoDialog(getActivity());
                break;

            case 102:
                MiscUtils.showBlockingDialog(
                        getActivity(),
                        getString(R.string.upgrade_now_optional),
                        getString(R.string.upgrade_app_now_message),
                        true);
                break;

            // Makes the resend button usable at once, like startCountdown(true), except that here
            // the resend group is visible, the button is selected and its text is aligned left.
            case 126:
                if (resendLayout != null) {
                    resendLayout.setVisibility(View.VISIBLE);
                }
                if (resendButton != null) {
                    resendButton.setEnabled(true);
                    resendButton.setSelected(true);
                    resendButton.setText(R.string.wizard_resend_resend_button);
                    resendButton.setTextAppearance(R.style.TooManyRequestCountdownTextStyle);
                    resendButton.setGravity(Gravity.LEFT | Gravity.TOP);
                }
                break;
            default:
                break;
        }
    }

    public void showTooManyAttemptsDialog(final String minutesString) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setTitle(getString(R.string.too_many_resend_pin_code_modal_title));
        // The minutes string fills the format argument of the message; callers pass a count
        // already converted from seconds.
        alertDialog.setMessage(getString(R.string.too_many_resend_pin_code_modal_description, minutesString));
        alertDialog.setPositiveButton(getString(R.string.button_ok), new DialogActionListener(3, this));
        alertDialog.show();
    }

    /**
     * Does nothing unless the view takes focus and the fragment has an activity. If showSoftInput
     * reports that the keyboard was not shown, the window's soft input mode is set to always
     * visible instead.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            final Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                final boolean isShowing = imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                Logger.debug(TAG, "showSoftKeyboard isShowing>" + isShowing);
                if (!isShowing) {
                    final Window window = activity.getWindow();
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    }

    /**
     * Posted on handler by startCountdown(false); each such call posts it again.
     */
    public final PinRunnable countdownTick = new PinRunnable(this, 0);

    // true enables the resend button right away, false disables it and starts the countdown
    public void startCountdown(boolean reSendLimitExceeded) {
        // Returns early when the fragment has no context, leaving the resend views unchanged.
        Context createdContext = getContext();
        if (createdContext == null) {
            return;
        }
        countdownSeconds = TOO_MANY_ATTEMPTS_MAX_COUNTDOWN_TIME;
        // Both branches hide the resend group and reset countdownSeconds. Only the false branch
        // disables the button and posts the tick.
        if (reSendLimitExceeded) {
            if (resendLayout != null) {
                //hide the whole resend group
                resendLayout.setVisibility(View.GONE);
            }
            if (resendButton != null) {
                resendButton.setEnabled(true);
                resendButton.setTextAppearance(R.style.TooManyRequestCountdownTextStyle);
                resendButton.setText(R.string.wizard_resend_resend_button);
                resendButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }
        } else { //normal sequence. countdown first
            if (resendLayout != null) {
                //hide the whole resend group
                resendLayout.setVisibility(View.GONE);
            }
            if (resendButton != null) {
                resendButton.setEnabled(false);
                resendButton.setText(R.string.wizard_resend_resend_countdown_button);
                resendButton.setTextAppearance(R.style.ResendCountdownDisabledTextStyle);
                resendButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }
            handler.post(countdownTick);
        }
    }

    public final PinRunnable keyboardRunnable = new PinRunnable(this, 2);

    /**
     * Called once for each PIN field, and null fields are skipped. Each field gets its own
     * PinKeyListener bound to that field, so delete can move back to the field before it.
     */
    public void attachPinListeners(LockEditText editText) {
        if (editText != null) {
            editText.setOnKeyListener(new PinKeyListener(this, editText));
            editText.addTextChangedListener(new FieldTextWatcher(this, editText, 1));
            editText.setOnTouchListener(new ConsumeTouchListener(0));
        }
    }
}
