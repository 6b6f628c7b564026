/*
 * A clickable text span that opens one of two legal documents in InfoActivity's web view. linkType
 * 0 opens the terms of use; any other value opens the privacy policy. Both kinds are drawn in the
 * same active color with no underline. The owning acknowledgment fragment supplies the activity
 * used for the intent, the URL lookup and the color.
 */
package app.login;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.InfoActivity;
import androidx.core.content.ContextCompat;

public final class LinkSpan extends ClickableSpan {
    public final int linkType;
    public final ScanQRLoginAcknowledgmentFragment owner;

    public LinkSpan(ScanQRLoginAcknowledgmentFragment owner, int linkType) {
        this.linkType = linkType;
        this.owner = owner;
    }

    @Override
    public final void onClick(View widget) {
        switch (linkType) {
            case 0: {
                ScanQRLoginAcknowledgmentFragment fragment = this.owner;
                // The intent carries the fragment type to load, the resolved URL and the
                // LegalDocument value itself. InfoActivity therefore gets both the address and
                // which document it is.
                Intent intent = new Intent(fragment.getActivity(), InfoActivity.class);
                LegalDocument url = LegalDocument.TERMS_OF_USE;
                intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment")
                        .putExtra("URL_TO_LOAD", url.getUrl(fragment.getActivity()))
                        .putExtra("URL_TYPE", url);
                fragment.startActivity(intent);
                break;
            }
            default: {
                ScanQRLoginAcknowledgmentFragment fragment = this.owner;
                Intent intent = new Intent(fragment.getActivity(), InfoActivity.class);
                LegalDocument url = LegalDocument.PRIVACY_POLICY;
                intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment")
                        .putExtra("URL_TO_LOAD", url.getUrl(fragment.getActivity()))
                        .putExtra("URL_TYPE", url);
                fragment.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (linkType) {
            case 0: {
                // super.updateDrawState runs first, so the color and underline set here override
                // the default link styling. When the fragment is detached and has no activity,
                // those defaults stay.
                super.updateDrawState(ds);
                FragmentActivity activity = owner.getActivity();
                if (activity != null) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.color_active));
                    ds.setUnderlineText(false);
                }
                break;
            }
            default: {
                super.updateDrawState(ds);
                FragmentActivity activity = owner.getActivity();
                if (activity != null) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.color_active));
                    ds.setUnderlineText(false);
                }
                break;
            }
        }
    }

}
