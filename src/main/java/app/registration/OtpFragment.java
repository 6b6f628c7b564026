/*
 * Screen where the user types the one-time code sent to their phone. It reads the pending
 * registration record from the app-wide Common.pendingDevice and puts its label and hint (the dial
 * code and local number stored by RegisterClickListener) into the header. It also wires the code
 * field and resend button to listener objects built around this fragment. It starts with resend
 * disabled, which posts resendRunnable to the fragment's handler, and onDestroy removes any queued
 * run. The progress dialog is created lazily, and no new one is built while the field holds one.
 */
package app.registration;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.ViewClickListener2;
import app.hpeq.SearchTextWatcher;
import app.login.LoginCompleteListener;
import app.device.ProductStatusListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;


public class OtpFragment extends Fragment {
    /**
     * Bound to the looper of the thread that constructs the fragment; resendRunnable is posted to
     * this handler and removed from it in onDestroy.
     */
    public final Handler handler = new Handler();
    /**
     * Shared with PhoneNumberFragment through Common.pendingDevice. It must be set before
     * setResendEnabled runs, because the disabled text reads secondsLeft from it.
     */
    public ResendCodeTimer userData;
    public EditText codeInput;
    public final ViewClickListener2 resendClickListener = new ViewClickListener2(20, this);
    public final DeferredActionRunnable resendRunnable = new DeferredActionRunnable(25, this);
    public TextView resendButton;
    public final SearchTextWatcher codeWatcher = new SearchTextWatcher(1, this);
    public AlertDialog progressDialog;
    public final LoginCompleteListener verifyCallback = new LoginCompleteListener(3, this);
    public final ProductStatusListener backCallback = new ProductStatusListener(6, this);
    public TextView titleView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xfi_fragment_mobile_verify_otp, container, false);
        Common common = (Common) Common.appContext;
        this.userData = common.pendingDevice;
        final TextView headerMsg = view.findViewById(R.id.register_header);
        headerMsg.setText(getString(R.string.xfi_user_verify_subtitle_msg, this.userData.label, this.userData.hint));
        this.codeInput = view.findViewById(R.id.et_code);
        this.titleView = view.findViewById(R.id.label_phone);
        this.resendButton = view.findViewById(R.id.button_resend);
        final EditText codeView = this.codeInput;
        codeView.addTextChangedListener(this.codeWatcher);
        this.resendButton.setOnClickListener(this.resendClickListener);
        setResendEnabled(false);
        // Focus goes to the code field first. Only if the keyboard request is refused does the
        // window fall back to asking for a visible soft input, so the keyboard still appears once
        // the window gains focus. If focus fails, nothing is requested.
        if (codeView.requestFocus() && !((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeView, InputMethodManager.SHOW_IMPLICIT)) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        // Drops any queued resendRunnable so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(this.resendRunnable);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public final void showProgressDialog() {
        // Guards against stacking dialogs: it needs an attached activity and does nothing while
        // progressDialog is still set.
        if (getActivity() != null && this.progressDialog == null) {
            final MaterialAlertDialogBuilder dialogBuilder;
            (dialogBuilder = new MaterialAlertDialogBuilder((Context) getActivity())).setView(getActivity().getLayoutInflater().inflate(R.layout.xfi_fragment_progress, null));
            (this.progressDialog = dialogBuilder.create()).setCancelable(true);
            this.progressDialog.setCanceledOnTouchOutside(true);
            if (this.progressDialog.getWindow() != null) {
                this.progressDialog.getWindow().setBackgroundDrawableResource(R.color.xfi_white);
            }
            this.progressDialog.show();
        }
    }

    /**
     * Needs onCreateView to have set resendButton and userData. For example, with secondsLeft at
     * 30 the disabled button reads the request-again text, a space, then the resend-count text
     * formatted with 30.
     */
    public final void setResendEnabled(final boolean flag) {
        if (flag) {
            this.resendButton.setEnabled(true);
            this.resendButton.setText(this.getString(R.string.xfi_user_verify_code_request_again));
        } else {
            this.resendButton.setEnabled(false);
            final TextView resendButton = this.resendButton;
            final String string = this.getString(R.string.xfi_user_verify_code_request_again) + " " + this.getString(R.string.xfi_user_verify_resend_count, this.userData.secondsLeft);
            resendButton.setText((CharSequence) string);
            // Each disable posts resendRunnable again, so calling this twice queues two runs.
            this.handler.post(this.resendRunnable);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
