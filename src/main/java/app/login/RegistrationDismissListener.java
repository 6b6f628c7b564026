/*
 * When the registration dialog is dismissed, returns the email and token to the caller with result
 * code 100 and finishes the held activity. Whether the coach mark is enabled and whether the token
 * is encrypted both depend on the owner's accountSession, read at dismissal time.
 */
package app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public final class RegistrationDismissListener implements DialogInterface.OnDismissListener {

	public final PrivacyFragment owner;
	public final String email;
	public final String token;
	public final FragmentActivity activity;


	public RegistrationDismissListener(PrivacyFragment owner, String email, String token, FragmentActivity activity) {
		this.owner = owner;
		this.email = email;
		this.token = token;
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		PrivacyFragment owner = this.owner;
		ResendCodeTimer session = owner.accountSession;
		// The coach mark is turned on only when a session exists and its resend flag is false.
		if (session != null && !session.showResend) {
			((Common) Common.appContext).setNowPlayingCoachMark(true);
		}
		Intent intent = new Intent();
		intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", email);

		String str = session != null ? session.message : null;
		String token2 = token;
		// The token goes through encryptString only when the session message is non-empty. With no
		// session or an empty message it is passed on as given.
		if (str != null && !str.isEmpty()) {
			token2 = SXFIAccountMgr.getInstance().encryptString(token);
		}
		intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", token2);
		intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", "3.26.07");
		intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION", true);
		Activity activity = this.activity;
		activity.setResult(100, intent);
		activity.finish();
	}

}
