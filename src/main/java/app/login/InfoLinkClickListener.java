/*
 * Opens InfoActivity for a legal document: mode 0 selects the privacy policy and any other mode
 * the terms of use. Both branches send the same two extras: a fragment type naming the web-view
 * loader, and the document constant under URL_TYPE. InfoActivity has to read those keys.
 */
package app.login;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.activities.InfoActivity;

public final class InfoLinkClickListener implements View.OnClickListener {
	public final int mode;
	public final AboutFragment owner;

	public InfoLinkClickListener(AboutFragment owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View v) {
		switch (this.mode) {
			case 0:
				// The two branches differ only in the document constant.
				Fragment aboutFragment = this.owner;

				Intent intent = new Intent(aboutFragment.getActivity(), InfoActivity.class);
				LegalDocument docType = LegalDocument.PRIVACY_POLICY;
				intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
				intent.putExtra("URL_TYPE", docType);
				aboutFragment.startActivity(intent);
				return;
			default:
				Fragment aboutFragment2 = this.owner;

				Intent intent2 = new Intent(aboutFragment2.getActivity(), InfoActivity.class);
				LegalDocument docType2 = LegalDocument.TERMS_OF_USE;
				intent2.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
				intent2.putExtra("URL_TYPE", docType2);
				aboutFragment2.startActivity(intent2);
				return;
		}
	}
}
