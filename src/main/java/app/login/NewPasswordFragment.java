package app.login;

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

import app.alert.AlertDialog2;
import app.alert.AlertParams;
import app.broadcast.BroadcastHub;
import app.devicesettings.DialogActionListener;
import app.devicesettings.DialogConfirmListener;
import app.dialogs.AlertDialogBuilder;
import app.logging.Logger;
import app.sdk.AppUtils;
import app.ui.callbacks.ConfirmDialogListener;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.RegionType;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * Screen where the user sets a new password. The passcode token, user ID and the third-party flags
 * all come from the fragment arguments.
 */
public class NewPasswordFragment extends Fragment {
	private static final String TAG = "NewPasswordFragment";
	public AlertDialog2 mLoadingDialog;
	public EditText mPasswordEditText = null;
	public EditText mPasswordConfirmEditText = null;
	public ImageView mPasswordImageView = null;
	public ImageView mPasswordConfirmImageView = null;

	public String mPasscodeToken = null;
	public String mUserID = null;
	public String mUserIDType = null;
	public boolean mIsStartedBy3rdParty = false;
	public boolean mIss3rdPartyUsingLiveServer = false;
	public RegionType mRegion3rdPartyApp = null;

	public final ViewClickListener2 mCreatePasswordClickListener = new ViewClickListener2(11, this);
	public final BackPressedHandler mOnBackPressedCallback = new BackPressedHandler(true);
	public final AccountUpdateHandler mResultListener = new AccountUpdateHandler(1, this);

	@Override // androidx.fragment.app.Fragment
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments, every field keeps its default and no back-press callback is
		// registered.
		Bundle arguments = this.mArguments;
		if (arguments != null) {
			this.mUserID = arguments.getString("userID");
			this.mUserIDType = arguments.getString("userIDType");
			this.mPasscodeToken = arguments.getString("newPasswordPassCodeToken");
			this.mIsStartedBy3rdParty = arguments.getBoolean("isStartedBy3rdParty");
			this.mIss3rdPartyUsingLiveServer = arguments.getBoolean("iss3rdPartyUsingLiveServer");

			if (this.mIsStartedBy3rdParty) {
				// The region is read only for third-party launches, so otherwise it stays null.
				this.mRegion3rdPartyApp = (RegionType) arguments.get("regionType3rdPartyApp");
			}

			arguments.getString("FullScreenActivity.ARG_LIBSXFI_VERSION", null);
			// the token itself is a credential and is not written to the log
			Logger.debug(TAG, "mPasscodeToken> " + (this.mPasscodeToken != null ? "***" : null));
			// The callback is bound to this fragment's lifecycle, so the dispatcher drops it once
			// the fragment is destroyed.
			requireActivity().getOnBackPressedDispatcher().addCallback(this, this.mOnBackPressedCallback);
		}
	}

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_new_password, container, false);

		// Each lookup is null-checked, so the layout may leave out any of these views without a
		// crash.
		EditText editText = (EditText) layoutView.findViewById(R.id.sign_in_password);
		this.mPasswordEditText = editText;
		if (editText != null) {
			editText.addTextChangedListener(new PasswordTextWatcher(this, editText, 0));
		}
		EditText editText2 = (EditText) layoutView.findViewById(R.id.sign_in_password_confirm);
		this.mPasswordConfirmEditText = editText2;
		if (editText2 != null) {
			editText2.addTextChangedListener(new PasswordTextWatcher(this, editText2, 0));
		}
		ImageView imageView = (ImageView) layoutView.findViewById(R.id.sign_in_password_reveal_img);
		this.mPasswordImageView = imageView;
		if (imageView != null) {
			// Both reveal icons start hidden; 8 is View.GONE.
			imageView.setVisibility(8);
			this.mPasswordImageView.setOnTouchListener(new PasswordVisibilityTouchListener(this, this.mPasswordImageView));
		}
		ImageView imageView2 = (ImageView) layoutView.findViewById(R.id.sign_in_password_confirm_reveal_img);
		this.mPasswordConfirmImageView = imageView2;
		if (imageView2 != null) {
			imageView2.setVisibility(8);
			this.mPasswordConfirmImageView.setOnTouchListener(new PasswordVisibilityTouchListener(this, this.mPasswordConfirmImageView));
		}
		Button createPassword = (Button) layoutView.findViewById(R.id.sign_in_button);
		if (createPassword != null) {
			createPassword.setOnClickListener(this.mCreatePasswordClickListener);
		}
		return layoutView;
	}

	@Override // androidx.fragment.app.Fragment
	public void J() {
		mCalled = true;
		AppUtils.logScreenView(getActivity(), "EnterYourNewPasswordView");
	}

	/**
	 * At most one loading dialog exists at a time. The call does nothing if one is already held or
	 * if the fragment has no activity.
	 */
	public static void showLoadingDialog(NewPasswordFragment fragment) {

		if (fragment.mLoadingDialog == null) {
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				AlertDialogBuilder builder = new AlertDialogBuilder(activity);
				LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
				builder.setView(inflater.inflate(R.layout.loading_dialog,
						null));
				fragment.mLoadingDialog = builder.create();
				// The dialog cannot be closed by back or by an outside tap; only hideLoadingDialog
				// closes it.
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
	 * The reference is cleared only when the dialog is showing. A held dialog that is not showing
	 * stays referenced, so showLoadingDialog will not build another one.
	 */
	public static void hideLoadingDialog(NewPasswordFragment fragment) {
		Dialog loadingDialog = fragment.mLoadingDialog;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			fragment.mLoadingDialog.dismiss();
			fragment.mLoadingDialog = null;
		}
	}

	public final void showConfirmDialog(String userID) {

		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		String string = getString(R.string.form_updatepassword_edittitle);
		AlertParams params = (AlertParams) builder.params;
		params.title = string;
		params.message = getString(R.string.form_updatepassword_editcontent);
		// The user ID passes to the confirm listener, which acts after OK is pressed.
		builder.setPositiveButton(getString(R.string.alert_poormobileconnection_okay), new DialogConfirmListener(this,
				userID, 2));
		builder.show();
	}

	/**
	 * Maps server error codes to user feedback. Any code not listed here produces no feedback.
	 */
	public final void handleServerError(int errorCode, SXFIServerErrorInfo serverErrorInfo) {
		// These two codes share the same invalid-password toast.
		if (errorCode == 101 || errorCode == 127) {
			MiscUtils.showToast(getActivity(), getString(R.string.err_invalid_password), false);
		} else if (errorCode == 102) {
			MiscUtils.showMessageDialog(getActivity(), getString(2131886203), getString(2131886202), true);
		} else if (errorCode == 109) {
			Logger.error(TAG, "maximum request");
			// Needs a non-null serverErrorInfo. The retry-after seconds fill the message
			// placeholder, so 30 becomes "30".
			Object[] objArr = {String.valueOf(serverErrorInfo.getRetryAfterInSec())};
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			String string = getString(R.string.err_off_title);
			AlertParams params = (AlertParams) builder.params;
			params.title = string;
			params.message = getString(R.string.err_off_maximum_request, objArr);
			builder.setPositiveButton(getString(R.string.alert_ok),
					new ConfirmDialogListener(4));
			builder.show();
		} else if (errorCode == 112) {
			// This case is broadcast for a listener elsewhere instead of being handled in this
			// fragment.
			Intent intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
			BroadcastHub.getInstance(Common.appContext).sendBroadcast(intent);
		} else if (errorCode == 126) {
			AlertDialogBuilder builder2 = new AlertDialogBuilder(getActivity());
			String string2 = getString(R.string.alert_err_forgotpassword_title);
			AlertParams params2 = (AlertParams) builder2.params;
			params2.title = string2;
			params2.message = getString(R.string.msg_err_forgotpassword_error);
			builder2.setPositiveButton(getString(R.string.alert_ok),
					new DialogActionListener(1, this));
			builder2.show();
		}
	}

}
