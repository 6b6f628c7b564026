/*
 * Makes a span of text clickable so that tapping it opens InfoActivity with a web-view fragment
 * showing a legal document, chosen by kind: 0 shows the terms of use and any other value shows the
 * privacy policy. Both kinds are drawn the same way, with one color resource and no underline.
 */
package app.login;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.InfoActivity;

import androidx.core.content.ContextCompat;

public final class LegalLinkSpan extends ClickableSpan
{
    /**
     * Only 0 is tested, so any other number, such as 1, falls to the privacy policy branch in both
     * onClick and updateDrawState.
     */
    public final int kind;
    public final LoginFragment fragment;

    public LegalLinkSpan(LoginFragment loginFragment, int i) {
        this.kind = i;
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The intent is built from the fragment's activity and started through the
                // fragment, with the chosen document passed under URL_TYPE next to the fragment
                // type name.
                Intent intent = new Intent(this.fragment.getActivity(), InfoActivity.class);
                LegalDocument document = LegalDocument.TERMS_OF_USE;
                intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
                intent.putExtra("URL_TYPE", document);
                this.fragment.startActivity(intent);
                return;
            }
            default: {
                Intent intent = new Intent(this.fragment.getActivity(), InfoActivity.class);
                LegalDocument document = LegalDocument.PRIVACY_POLICY;
                intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
                intent.putExtra("URL_TYPE", document);
                this.fragment.startActivity(intent);
                return;
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (this.kind) {
            case 0:
                // super applies the default link color and underline first. These are overridden
                // only when the fragment still has an activity to resolve the color resource from,
                // so a detached fragment keeps the default link look.
                super.updateDrawState(ds);
                FragmentActivity activity = this.fragment.getActivity();
                if (activity != null) {
                    ds.setColor(ContextCompat.getColor(activity, 2131099700));
                    ds.setUnderlineText(false);
                    break;
                } else {
                    break;
                }
            default:
                super.updateDrawState(ds);
                FragmentActivity activity3 = this.fragment.getActivity();
                if (activity3 != null) {
                    ds.setColor(ContextCompat.getColor(activity3, 2131099700));
                    ds.setUnderlineText(false);
                    return;
                }
                return;
        }
    }
}
