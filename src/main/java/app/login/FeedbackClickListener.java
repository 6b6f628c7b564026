/*
 * Handles two buttons on the privacy screen. Mode 0 starts an email to the feedback address with a
 * preset subject, through a chooser. Any other mode acts as a back press on the host activity, if
 * one is attached.
 */
package app.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.fennolor.apps.superxfiplayer.R;

public final class FeedbackClickListener implements View.OnClickListener {
	public final int mode;
	public final PrivacyFragment owner;

	public FeedbackClickListener(PrivacyFragment owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View v) {
		PrivacyFragment owner = this.owner;
		switch (this.mode) {
			case 0:
				String str3 = owner.getString(R.string.feedback_email_address);
				// An ACTION_SENDTO intent with a mailto URI built from parts limits the chooser to
				// apps that handle email.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", str3, null));
				String str = owner.getString(R.string.feedback_email_subject);

				intent.putExtra(Intent.EXTRA_SUBJECT, str);
				String str2 = owner.getString(R.string.feedback_button);
				owner.startActivity(Intent.createChooser(intent, str2));
				return;
			default:
				ComponentActivity activity = owner.getActivity();
				if (activity != null) {
					activity.onBackPressed();
					return;
				}
				return;
		}
	}
}
