/*
 * Builds a consent screen with three checkboxes and help, action, cancel and settings controls.
 * Two of the checkboxes sit beside text that embeds a link assembled from string resources. Every
 * listener is a field created once with this fragment and a mode number, and onCreateView binds
 * the views to those fields. A non-cancelable progress dialog is created on demand by
 * showProgressDialog and removed by dismissProgressDialog, which also runs on destroy. A result
 * for request code 7 is passed straight to the host activity, which then finishes.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.ProductStatusListener;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import sxfi.device.SXFIDeviceManager;

public class PrivacyFragment extends androidx.fragment.app.Fragment
{
    public androidx.appcompat.app.AlertDialog progressDialog;
    public TextView helpLink;
    public CheckBox termsCheckBox;
    public TextView actionTextView;
    public CheckBox optionCheckBox;
    public ResendCodeTimer accountSession;
    public LinearLayout containerLayout;
    public CheckBox privacyCheckBox;

    /**
     * Listeners are built once per fragment instance, so views recreated by a later onCreateView
     * reuse the same objects. The int picks each listener's behaviour; for example,
     * CheckedChangeListener 0 serves the first checkbox and 1 serves the second.
     */
    public final FeedbackClickListener settingsClickListener = new FeedbackClickListener(this, 0);
    public final ActionClickListener helpClickListener = new ActionClickListener(this, 0);
    public final CheckedChangeListener termsCheckedListener = new CheckedChangeListener(0, this);
    public final CheckedChangeListener privacyCheckedListener = new CheckedChangeListener(1, this);
    public final ActionClickListener actionClickListener = new ActionClickListener(this, 1);
    public final FeedbackClickListener cancelClickListener = new FeedbackClickListener(this, 1);
    public final LoginCompleteListener2 primaryListener = new LoginCompleteListener2(this, 0);
    public final LoginCompleteListener2 secondaryListener = new LoginCompleteListener2(this, 1);
    public final ProductStatusListener navigationListener = new ProductStatusListener(3, this);

    public PrivacyFragment() {
    }

    /**
     * This static helper takes the fragment explicitly. It does nothing if a dialog is already
     * held or the fragment has no activity. Otherwise it builds the dialog from a layout, stores
     * it, makes it non-cancelable by back press or outside tap, and shows it.
     */
    public static void showProgressDialog(PrivacyFragment fragment) {
        Activity activity;
        MaterialAlertDialogBuilder builder;
        androidx.appcompat.app.AlertDialog alertDialog = fragment.progressDialog;
        if (alertDialog == null) {
            activity = fragment.getActivity();
            if (activity != null) {
                builder = new MaterialAlertDialogBuilder(activity);
                builder.setView(activity.getLayoutInflater().inflate(
                        2131492947, null));
                alertDialog = builder.create();
                // Because the reference is stored before show, a second call finds a dialog
                // already held and returns without building another.
                fragment.progressDialog = alertDialog;
                alertDialog.setCancelable(false);
                fragment.progressDialog.setCanceledOnTouchOutside(false);
                if (fragment.progressDialog.getWindow() != null) {
                    // The window background is replaced with the scrim color resource. This step
                    // is skipped if the dialog has no window.
                    fragment.progressDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_scrim_color);
                }
                fragment.progressDialog.show();
            }
            return;
        } else {
            return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflatedView;
        TextView mainTextView;
        String prefixPart;
        String urlPart;
        String suffixPart;
        final PrivacyFragment fragment;
        fragment = this;
        inflatedView = layoutInflater.inflate(
                2131492969, viewGroup, false);
        // Takes the pending-device object from the application instance; the cast requires the app
        // context to be a Common.
        fragment.accountSession = ((Common)Common.appContext).pendingDevice;
        fragment.optionCheckBox = (CheckBox)inflatedView.findViewById(
                2131297012);
        fragment.actionTextView = (TextView)inflatedView.findViewById(
                2131296342);
        View cancelBtn = (TextView)inflatedView.findViewById(
                2131296536);
        View settingsBtn = (TextView)inflatedView.findViewById(
                2131296471);
        this.helpLink = (TextView)inflatedView.findViewById(
                2131296602);
        this.containerLayout = (LinearLayout)inflatedView.findViewById(
                2131296601);
        this.helpLink.setOnClickListener(this.helpClickListener);
        this.actionTextView.setOnClickListener(this.actionClickListener);
        cancelBtn.setOnClickListener(this.cancelClickListener);
        settingsBtn.setOnClickListener(this.settingsClickListener);
        this.termsCheckBox = (CheckBox)inflatedView.findViewById(
                R.id.settings);
        this.termsCheckBox.setOnCheckedChangeListener(this.termsCheckedListener);
        mainTextView = (TextView)inflatedView.findViewById(
                R.id.actionTextView);
        prefixPart = fragment.getString(2131886786);
        urlPart = "<a href='" + fragment.getString(2131886111) + "'>";
        suffixPart = fragment.getString(2131886568);
        mainTextView.setText(Html.fromHtml(prefixPart + urlPart + suffixPart + "</a>" + fragment.getString(
                2131886785)));
        // Without LinkMovementMethod, the anchor produced by Html.fromHtml would be styled as a
        // link but would not respond to taps.
        mainTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyCheckBox = (CheckBox)inflatedView.findViewById(
                2131297001);
        this.privacyCheckBox.setOnCheckedChangeListener(this.privacyCheckedListener);
        mainTextView = (TextView)inflatedView.findViewById(
                2131297000);
        // Same markup scheme as above, with a different URL and different link text but the same
        // prefix and suffix resources.
        prefixPart = fragment.getString(2131886786);
        urlPart = "<a href='" + fragment.getString(2131886790) + "'>";
        suffixPart = fragment.getString(2131886567);
        mainTextView.setText(Html.fromHtml(prefixPart + urlPart + suffixPart + "</a>" + fragment.getString(
                2131886785)));
        mainTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return inflatedView;
    }

    @Override
    public final void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it does not outlive the fragment's
        // activity window.
        this.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // onPause sets singleSetupAllowed and onResume clears it, so the flag holds only between
        // those two calls.
        SXFIDeviceManager.getInstance().singleSetupAllowed = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SXFIDeviceManager.getInstance().singleSetupAllowed = false;
    }

    public final void dismissProgressDialog() {
        Dialog dialog = this.progressDialog;
        // Only a dialog that is showing is dismissed and cleared. A held dialog that is not
        // showing stays in the field, and showProgressDialog then builds no new one.
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        Activity activity;
        super.onActivityResult(i, i2, intent);
        // Only request code 7 is handled here. Its result code and data are copied to the host
        // activity before it finishes, so whoever started that activity receives them.
        if (i == 7 && (activity = this.getActivity()) != null) {
            activity.setResult(i2, intent);
            activity.finish();
        }
    }
}
