/*
 * Click handler shared by PhoneNumberFragment's two buttons, chosen by mode. Mode 0 opens the
 * region picker under request 8, passing the dial code currently shown. Any other mode validates
 * the entered number, records it in the shared pending record, shows the progress dialog and asks
 * the account manager whether that phone id is already registered. UserExistsListener handles the
 * answer and closes the dialog.
 */
package app.registration;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import java.util.regex.Pattern;

import app.sdk.StringUtils;
import app.util2.MiscUtils;

public final class RegisterClickListener implements View.OnClickListener {
    public final int mode;
    public final PhoneNumberFragment fragment;

    public RegisterClickListener(PhoneNumberFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                PhoneNumberFragment frag = fragment;
                Intent intent = new Intent(frag.getContext(), NoDetailViewActivity.class);
                intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "PhoneRegionListFragment");
                intent.putExtra("NoDetailViewActivity.MOBILE_CURRENT_DIAL_CODE", frag.countryCodeView.getText().toString());
                frag.startActivityForResult(intent, 8);
                break;
            default:
                PhoneNumberFragment frag2 = fragment;
                ((InputMethodManager) frag2.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(frag2.phoneInput.getWindowToken(), 0);
                // Example: dial code "+44" and local "7700 900123" give "+447700900123", which
                // passes both checks. A number starting "0044", or a dial code missing its '+',
                // fails the second pattern.
                String number = frag2.countryCodeView.getText().toString().trim();
                String text = frag2.phoneInput.getText().toString().trim();
                String fullNumber = StringUtils.concat(number, text);
                fullNumber = fullNumber.trim().replaceAll(" ", "");
                // E.164: a leading '+' and up to 15 digits
                if (Patterns.PHONE.matcher(fullNumber).matches() && Pattern.compile("^\\+[1-9]\\d{1,14}").matcher(fullNumber).matches()) {
                    ResendCodeTimer codeTimer = frag2.userData;
                    String str = codeTimer.number;
                    // Only a changed number clears countingDown. Retrying the same number
                    // therefore keeps the earlier countdown state, which UserExistsListener uses
                    // to choose between requesting a new code and opening the code screen.
                    if (str == null || !str.equals(fullNumber)) {
                        frag2.userData.number = fullNumber;
                        frag2.userData.countingDown = false;
                    }
                    // OtpFragment shows these two values in its header.
                    frag2.userData.label = number;
                    frag2.userData.hint = text;
                    // Same lazy single-dialog setup as OtpFragment.showProgressDialog. The dialog
                    // stays up until UserExistsListener dismisses it or the user cancels it.
                    if (frag2.getActivity() != null && frag2.progressDialog == null) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(frag2.getActivity());
                        builder.setView(frag2.getActivity().getLayoutInflater().inflate(R.layout.xfi_fragment_progress, null));
                        frag2.progressDialog = builder.create();
                        frag2.progressDialog.setCancelable(true);
                        frag2.progressDialog.setCanceledOnTouchOutside(true);
                        if (frag2.progressDialog.getWindow() != null) {
                            frag2.progressDialog.getWindow().setBackgroundDrawableResource(R.color.xfi_white);
                        }
                        frag2.progressDialog.show();
                    }
                    SXFIAccountMgr.getInstance().queryUserIdAlreadyRegistered("phone", fullNumber, frag2.userExistsListener);
                } else {
                    // Any number that fails validation only shows a toast; nothing is stored or
                    // sent.
                    MiscUtils.showToast(frag2.getActivity(), frag2.getString(R.string.xfi_user_register_phone_empty_msg), false);
                }
                break;
        }
    }
}
