/*
 * Handles clicks for a PrivacyFragment, with the branch fixed by the mode given at construction.
 * Mode 0 reveals the fragment's container with a slide-up animation. Any other mode copies the
 * option checkbox state into the shared account session, then starts the account request that
 * matches the session type. Each request path shows the progress dialog before calling the account
 * manager, and sends the result to one of the fragment's listeners.
 */
package app.login;

import android.view.View;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import app.util2.MiscUtils;

public final class ActionClickListener implements View.OnClickListener {

    public final PrivacyFragment owner;
    /**
     * Selects the branch in onClick: 0 reveals the container, and any other value submits the
     * account request.
     */
    public final int mode;

    public ActionClickListener(PrivacyFragment owner, int mode) {
        super();
        this.mode  = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (mode) {
            case 0: {
                final PrivacyFragment _this = this.owner;
                // 8 is View.GONE, so the help link is removed from the layout before the container
                // slides in.
                _this.helpLink.setVisibility(8);
                MiscUtils.startViewAnimation(_this.getActivity(), _this.containerLayout, R.anim.slide_up);
                // 0 is View.VISIBLE; the animation is started before the container is made
                // visible.
                _this.containerLayout.setVisibility(0);
                break;
            }

            default: {
                final PrivacyFragment _this = this.owner;
                boolean isPrivacyChecked = _this.optionCheckBox.isChecked();
                ResendCodeTimer session = _this.accountSession;
                // The checkbox state is stored in the session here, so later readers of
                // session.active see its value at the moment of the click. The same value is also
                // passed as the boolean flag to every register call below.
                session.active = isPrivacyChecked;
                String userId  = session.number;
                String phoneCc = session.countryCode;
                String extra1  = session.prefix;
                String extra2  = session.suffix;
                String extra3  = session.token;
                boolean showCode = session.showResend;
                boolean sendCode = session.autoSubmit;
                // Session types outside 0 to 4 match no case, so no request is made and no
                // progress dialog is shown.
                switch (session.type) {
                    case 0: // email
                        PrivacyFragment.showProgressDialog(_this);
                        // When showResend is set, the 3rd-party variant of the register call is
                        // used instead, and it also receives the autoSubmit flag.
                        if (!showCode) {
                            SXFIAccountMgr.getInstance().registerAccount("email", userId, extra2, null, extra3, isPrivacyChecked, _this.primaryListener);
                        } else {

                            SXFIAccountMgr.getInstance().registerAccount3rdParty("email", userId, extra2, null, extra3, isPrivacyChecked, sendCode, _this.primaryListener);
                        }
                        break;
                    case 1: // phone
                        // For a phone session only a verification code is requested. The session
                        // is marked paused, and the result goes to navigationListener instead of
                        // primaryListener.
                        session.paused = true;
                        PrivacyFragment.showProgressDialog(_this);
                        SXFIAccountMgr.getInstance().requestSendVerificationCode(userId, _this.navigationListener);
                        break;

                    case 2: // fb
                    case 3: // google
                    case 4: // tencent
                        // Type 2 keeps this default, while types 3 and 4 override it; for example,
                        // type 4 passes tencent as the auth mode.
                        String authMode = "facebook";
                        if (session.type == 3) {
                            authMode = "google";
                        } else if (session.type == 4) {
                            authMode = "tencent";
                        }
                        PrivacyFragment.showProgressDialog(_this);
                        if (!showCode) {
                            SXFIAccountMgr.getInstance().registerSocialAccount(userId, phoneCc, extra1, extra2, extra3, authMode, isPrivacyChecked, _this.primaryListener);
                        } else {
                            SXFIAccountMgr.getInstance().registerSocialAccount3rdParty(userId, phoneCc, extra1, extra2, extra3, authMode, isPrivacyChecked, sendCode, _this.primaryListener);
                        }
                        break;
                }
                break;
            }
        }
    }
}
