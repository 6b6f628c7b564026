/*
 * Routes clicks on the login screen's links by an action code fixed at construction. Code 0 opens
 * the forgot-password flow in FullScreenActivity via startActivityForResult with request code 9,
 * forwarding the fragment's third-party and live-server flags. Codes 1 and 2 open InfoActivity's
 * web view loader for the terms of use or the privacy policy. Any other code calls
 * fragment.toggleView(true).
 */
package app.login;

import android.content.Intent;
import android.view.View;

import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.InfoActivity;

public final class LoginLinkClickListener implements View.OnClickListener {

    public final int action;
    public final LoginFragment fragment;

    public LoginLinkClickListener(LoginFragment fragment_, int action_) {
        this.action = action_;
        this.fragment = fragment_;
    }

    @Override
    public void onClick(View v)
    {
        switch (action)
        {
            case 0:
            {
                Intent intent = new Intent(fragment.getActivity(), FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "ForgetPasswordEnterUserIDFragment");
                intent.putExtra("isStartedBy3rdParty", fragment.startedBy3rdParty);
                intent.putExtra("iss3rdPartyUsingLiveServer", fragment.useLiveServer);
                // The library version extra is added only when the fragment has one, so the
                // started screen sees the key as absent rather than holding null.
                if (fragment.libVersion != null)
                    intent.putExtra("FullScreenActivity.ARG_LIBSXFI_VERSION", fragment.libVersion);

                fragment.startActivityForResult(intent, 9);
                break;
            }
            case 1:
            {
                Intent intent = new Intent(fragment.getActivity(), InfoActivity.class);
                LegalDocument urlType = LegalDocument.TERMS_OF_USE;
                intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
                // LegalDocument is an enum, and Java enums are Serializable, so this resolves to
                // the Serializable putExtra overload.
                intent.putExtra("URL_TYPE", urlType);
                fragment.startActivity(intent);
                break;
            }

            case 2:
            {
                Intent intent = new Intent(fragment.getActivity(), InfoActivity.class);
                LegalDocument urlType = LegalDocument.PRIVACY_POLICY;
                intent.putExtra("InfoActivity.FRAGMENT_TYPE", "WebViewLoaderFragment");
                intent.putExtra("URL_TYPE", urlType);
                fragment.startActivity(intent);
                break;
            }

            default:
            {
                // Every code outside 0–2 lands here.
                fragment.toggleView(true);
                break;
            }
        }
    }

}
