/*
 * Screen where the user enters an account email to start a verification flow. onCreate reads the
 * launch flags and library version from the arguments, onCreateView wires the login button to a
 * shared click listener, and handleVerificationResult receives the server's result code. Code 100
 * opens the PIN entry screen with request 10; onActivityResult then starts the intent that screen
 * returns as request 11, and hands that result back to the calling app when started by a third
 * party. Other codes show a dialog or toast, broadcast an expired app id, or ask the host to check
 * its version.
 */
package app.login;

import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.sdk.AppUtils;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.RegionType;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

public class EnterAccountIdFragment extends Fragment {
    public EditText accountIdField;

    public AlertDialog progressDialog;

    public VerificationListener resetCallback;

    /**
     * Stays null unless the arguments carry a version; only a non-null value is forwarded to the
     * PIN screen.
     */
    public String libSxfiVersion = null;

    public boolean is3rdPartyApp;
    public boolean usingLiveServer;

    /**
     * Built at field initialization with this fragment, so the listener already exists when
     * onCreateView attaches it to the button.
     */
    public final ViewClickListener2 clickListener = new ViewClickListener2(9, this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments both flags stay false and the version stays null.
        if(this.getArguments() != null) {
            this.is3rdPartyApp = this.getArguments().getBoolean("isStartedBy3rdParty");
            this.usingLiveServer = this.getArguments().getBoolean("iss3rdPartyUsingLiveServer");
            this.libSxfiVersion = this.getArguments().getString("FullScreenActivity.ARG_LIBSXFI_VERSION", null);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enter_account_id, container, false);

        this.accountIdField = rootView.findViewById(R.id.account_id_field);
        if(this.accountIdField != null) {
            this.accountIdField.setHint(R.string.enter_email);
        }
        Button loginButton = rootView.findViewById(R.id.login_button);
        if(loginButton != null) {
            loginButton.setOnClickListener(this.clickListener);

        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        AppUtils.logScreenView(getActivity(), "EnterYourAccountIDView");
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: the PIN screen finishes with result 100 and an intent; that intent is started
        // as request 11, and its result then reaches the second branch.
        if(requestCode == 10 && resultCode == 100) {

            if(data != null) {
                this.startActivityForResult(data, 11);
            }
        } else if(requestCode == 11 && data != null && this.is3rdPartyApp) {
            // The result code and intent are passed through unchanged; for in-app starts, request
            // 11 results are ignored here.
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    /**
     * Static callback for the verification request that acts on the fragment passed in. Codes not
     * listed below only dismiss the progress dialog.
     */
    public static void handleVerificationResult(final EnterAccountIdFragment fragment, final int errorCode, final int expiry, final RegionType regionType, final SXFIServerErrorInfo errorInfo) {
        // Clearing the field after dismissing means a second result does not dismiss the same
        // dialog again.
        if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
        final FragmentActivity activity = fragment.getActivity();
        Intent intent;
        switch (errorCode) {
            case 100:// ok
                // These extras use the keys read in onCreate. The region type is added only for
                // third-party starts, and the version only when it is set.
                intent = new Intent(fragment.getActivity(), FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "VerificationPinCodeFragment");
                // The email is read from the field when the result arrives, not when the request
                // was sent.
                intent.putExtra("userID", fragment.accountIdField.getText().toString());
                intent.putExtra("userIDType", "email");
                intent.putExtra("passCodeExpiry", expiry);
                intent.putExtra("verificationPinCodeType", "VERIFICATION_CHANGE_PASSWORD");
                intent.putExtra("isStartedBy3rdParty", fragment.is3rdPartyApp);
                if(fragment.is3rdPartyApp) {
                    intent.putExtra("regionType3rdPartyApp", regionType);
                }
                if(fragment.libSxfiVersion != null) {
                    intent.putExtra("FullScreenActivity.ARG_LIBSXFI_VERSION", fragment.libSxfiVersion);
                }
                intent.putExtra("iss3rdPartyUsingLiveServer", fragment.usingLiveServer);
                // Request code 10 is the one onActivityResult matches to chain to request 11.
                fragment.startActivityForResult(intent, 10);
                break;
            case 102:
                MiscUtils.showBlockingDialog(fragment.getActivity(), fragment.getString(2131886203), fragment.getString(2131886202), true);
                break;
            case 109:
                MiscUtils.showToast(fragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(errorInfo), false);
                break;
            case 112:
                // Sent through LocalBroadcastManager, so only receivers registered for this action
                // in the same process get it.
                final Intent appIdExpiredIntent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(appIdExpiredIntent);
                break;
            case 117:
                MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886558), false);// error
                break;
            case 125:
                // Hosts that are not a BaseActivity ignore this code; a null activity also fails
                // this test.
                if(activity instanceof BaseActivity) {
                    ((BaseActivity) activity).checkAppStoreVersion();
                }
                break;
        }
    }
}
