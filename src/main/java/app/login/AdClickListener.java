/*
 * Opens an ad's click-through address with a view intent, after logging the click against the ad's
 * campaign id.
 */
package app.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import logging.Logger;
import app.sdk.AppUtils;

import com.fennolor.apps.superxfiplayer.firebase.AdsItem;

public final class AdClickListener implements View.OnClickListener {
	public final AdsFragment owner;
	public final int mode;
	public final AdsItem ad;


	public AdClickListener(AdsFragment owner, int mode, AdsItem ad) {

		this.owner = owner;
		this.mode = mode;
		this.ad = ad;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View v) {
		AdsFragment owner = this.owner;
		int i = this.mode;
		final AdsItem ad = this.ad;
		// Mode 0 is logged as a full-screen click and every other mode as a banner click.
		if (i == 0) {
			AppUtils.logAdCampaign("advertisement_full_clickthrough", ad.campaignId);
		} else {
			AppUtils.logAdCampaign("advertisement_banner_clickthrough", ad.campaignId);
		}

		String onClickUrl = ad.onClickUrl;

		String str4 = (onClickUrl.startsWith("https://") || onClickUrl.startsWith("http://"))
				? onClickUrl
				: "http://".concat(onClickUrl);

		// A malformed address, or no activity able to handle the intent, is logged instead of
		// propagating out of the click.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(str4));
			owner.startActivity(intent);

		} catch (Exception e) {
			Logger.error("AdsFragmentPage", "advertisement online url is invalid!");
			e.printStackTrace();
		}

	}
}
