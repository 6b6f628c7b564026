/*
 * Builds the about screen: it inflates the layout, fills in the version line, and wires the two
 * legal-document links and the logo to listeners. The version text is the formatted version string
 * plus a bracketed note for each of two account-manager states (no live server connection, demo
 * mode), so both notes can appear together.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public class AboutFragment extends Fragment {
	/**
	 * Both link listeners are the same class: mode 0 opens the privacy policy and any other mode
	 * opens the terms of use.
	 */
	public final InfoLinkClickListener privacyClickListener = new InfoLinkClickListener(this, 0);
	public final InfoLinkClickListener termsClickListener = new InfoLinkClickListener(this, 1);

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);

		TextView version = (TextView) view.findViewById(R.id.about_app_version);
		String oldStr = getResources().getString(R.string.form_settings_version);
		String version2 = String.format(oldStr, "3.26.07");
		if (!SXFIAccountMgr.getInstance().isServerConnectionLive()) {
			version2 += " (" + getString(R.string.err_off_demo_unsupported_feature) + ")";
		}
		if (SXFIAccountMgr.getInstance().isDemoModeEnabled()) {
			version2 += " (" + getString(R.string.form_addrecording_demoparenthesis) + ")";
		}
		version.setText(version2);
		((TextView) view.findViewById(R.id.about_link_privacy_policy)).setOnClickListener(this.privacyClickListener);
		((TextView) view.findViewById(R.id.about_link_terms_of_use)).setOnClickListener(this.termsClickListener);
		((ImageView) view.findViewById(R.id.imageView1)).setOnLongClickListener(new DebugToggleListener());
		return view;
	}

}
