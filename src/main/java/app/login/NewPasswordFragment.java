/*
 * Runs the screen where a user sets a new password. onCreate reads the user id, id type, passcode
 * token and third-party launch flags from the arguments. onCreateView wires the two password
 * fields, their visibility toggles and the create button. Button clicks, back presses and results
 * are handled by separate listener objects that hold this fragment. The static loading-dialog
 * helpers, showConfirmDialog and handleServerError are public so outside code can drive progress
 * and outcomes.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.devicesettings.DialogActionListener;
import app.devicesettings.DialogConfirmListener;
import logging.Logger;
import app.sdk.AppUtils;
import app.ui.callbacks.ConfirmDialogListener;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.RegionType;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

public class NewPasswordFragment extends Fragment {
	private static final String TAG = "NewPasswordFragment";
	/**
	 * Null whenever no dialog is held. showLoadingDialog builds a dialog only when this is null,
	 * and hideLoadingDialog resets it, so repeated show calls never stack a second dialog.
	 */
	public AlertDialog mLoadingDialog;
	public EditText passcodeInput = null;
	public EditText confirmInput = null;
	public ImageView passcodeToggle = null;
	public ImageView confirmToggle = null;

	public String passcodeToken = null;
	public String userId = null;
	public String userIdType = null;
	public boolean startedBy3rdParty = false;
	public boolean useLiveServer = false;
	/**
	 * Set only for third-party launches; otherwise it stays null.
	 */
	public RegionType regionType = null;

	public final ViewClickListener2 mCreatePasswordClickListener = new ViewClickListener2(11, this);
	public final PasswordBackCallback mOnBackPressedCallback = new PasswordBackCallback(true);
	public final LoginCompleteListener resultListener = new LoginCompleteListener(1, this);

	@Override // androidx.fragment.app.Fragment
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// Without arguments no fields are read and the back-press callback is never registered.
		if (arguments != null) {
			this.userId = arguments.getString("userID");
			this.userIdType = arguments.getString("userIDType");
			this.passcodeToken = arguments.getString("newPasswordPassCodeToken");
			this.startedBy3rdParty = arguments.getBoolean("isStartedBy3rdParty");
			this.useLiveServer = arguments.getBoolean("iss3rdPartyUsingLiveServer");

			if (this.startedBy3rdParty) {
				// Read through the untyped get, so the extra must be stored as a RegionType or the
				// cast throws.
				this.regionType = (RegionType) arguments.get("regionType3rdPartyApp");
			}

			arguments.getString("FullScreenActivity.ARG_LIBSXFI_VERSION", null);
			// the token itself is a credential and is not written to the log
			Logger.debug(TAG, "passcodeToken> " + (this.passcodeToken != null ? "***" : null));
			// Because this fragment is the lifecycle owner, the dispatcher removes the callback
			// when the fragment is destroyed.
			requireActivity().getOnBackPressedDispatcher().addCallback(this, this.mOnBackPressedCallback);
		}
	}

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_new_password, container, false);

		EditText editText = (EditText) layoutView.findViewById(R.id.etbx_new_passcode);
		this.passcodeInput = editText;
		// Each view lookup is null-checked, so a layout missing one of these views still inflates.
		// Both fields use the same watcher type with mode 0.
		if (editText != null) {
			editText.addTextChangedListener(new FieldTextWatcher(this, editText, 0));
		}
		EditText editText2 = (EditText) layoutView.findViewById(R.id.etbx_confirm_passcode);
		this.confirmInput = editText2;
		if (editText2 != null) {
			editText2.addTextChangedListener(new FieldTextWatcher(this, editText2, 0));
		}
		ImageView imageView = (ImageView) layoutView.findViewById(R.id.ibt_toggle_passcode);
		this.passcodeToggle = imageView;
		if (imageView != null) {
			imageView.setVisibility(8);
			this.passcodeToggle.setOnTouchListener(new PasswordVisibilityTouchListener2(this, this.passcodeToggle));
		}
		ImageView imageView2 = (ImageView) layoutView.findViewById(R.id.ibt_toggle_confirm);
		this.confirmToggle = imageView2;
		if (imageView2 != null) {
			imageView2.setVisibility(8);
			this.confirmToggle.setOnTouchListener(new PasswordVisibilityTouchListener2(this, this.confirmToggle));
		}
		Button createPassword = (Button) layoutView.findViewById(R.id.sign_in_button);
		if (createPassword != null) {
			createPassword.setOnClickListener(this.mCreatePasswordClickListener);
		}
		return layoutView;
	}

	@Override // androidx.fragment.app.Fragment
	public void onResume() {
		super.onResume();
		// Each resume logs a screen view under a fixed screen name.
		AppUtils.logScreenView(getActivity(), "EnterYourNewPasswordView");
	}

	/**
	 * Does nothing if a dialog is already held or the fragment has no activity. Otherwise it
	 * builds a dialog from the loading layout that neither the back key nor an outside touch can
	 * cancel.
	 */
	public static void showLoadingDialog(NewPasswordFragment fragment) {

		if (fragment.mLoadingDialog == null) {
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
				LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
				builder.setView(inflater.inflate(R.layout.loading_dialog,
						null));
				fragment.mLoadingDialog = builder.create();
				fragment.mLoadingDialog.setCancelable(false);
				fragment.mLoadingDialog.setCanceledOnTouchOutside(false);
				if (fragment.mLoadingDialog.getWindow() != null) {
					fragment.mLoadingDialog.getWindow().setBackgroundDrawableResource(2131100718);
				}
				fragment.mLoadingDialog.show();
			}
		}
	}

	/**
	 * Only a showing dialog is dismissed and cleared. A held dialog that is not showing stays
	 * referenced, and that still blocks showLoadingDialog from building another.
	 */
	public static void hideLoadingDialog(NewPasswordFragment fragment) {
		Dialog loadingDialog = fragment.mLoadingDialog;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			fragment.mLoadingDialog.dismiss();
			fragment.mLoadingDialog = null;
		}
	}

	/**
	 * The positive button passes the user id to a DialogConfirmListener with mode 2. The builder
	 * uses getActivity(), so the fragment must be attached.
	 */
	public final void showConfirmDialog(String userID) {

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		String string = getString(R.string.form_updatepassword_edittitle);
		builder.setTitle(string);
		builder.setMessage(getString(R.string.form_updatepassword_editcontent));
		builder.setPositiveButton(getString(R.string.alert_poormobileconnection_okay), new DialogConfirmListener(this,
				userID, 2));
		builder.show();
	}

	/**
	 * Maps server error codes to user feedback: 101 and 127 show an invalid-password toast, 102 a
	 * message dialog, 109 a retry-after dialog, 112 an app-id-expired local broadcast, and 126 a
	 * forgot-password error dialog. Any other code is ignored.
	 */
	public final void handleServerError(int errorCode, SXFIServerErrorInfo serverErrorInfo) {
		if (errorCode == 101 || errorCode == 127) {
			MiscUtils.showToast(getActivity(), getString(R.string.err_invalid_password), false);
		} else if (errorCode == 102) {
			MiscUtils.showMessageDialog(getActivity(), getString(2131886203), getString(2131886202), true);
		} else if (errorCode == 109) {
			Logger.error(TAG, "maximum request");
			// The retry delay in seconds becomes the message's format argument, so a value of 30
			// appears as "30" in the string's placeholder.
			Object[] objArr = {String.valueOf(serverErrorInfo.getRetryAfterInSec())};
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
			String string = getString(R.string.err_off_title);
			builder.setTitle(string);
			builder.setMessage(getString(R.string.err_off_maximum_request, objArr));
			builder.setPositiveButton(getString(R.string.alert_ok),
					new ConfirmDialogListener(4));
			builder.show();
		} else if (errorCode == 112) {
			// Sent through the local broadcast manager on the application context, so it reaches
			// only receivers registered with LocalBroadcastManager in this process, even after
			// this fragment detaches.
			Intent intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
			LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
		} else if (errorCode == 126) {
			MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(getActivity());
			String string2 = getString(R.string.alert_err_forgotpassword_title);
			builder2.setTitle(string2);
			builder2.setMessage(getString(R.string.msg_err_forgotpassword_error));
			builder2.setPositiveButton(getString(R.string.alert_ok),
					new DialogActionListener(1, this));
			builder2.show();
		}
	}

}
