/*
 * Drives the sign-in screen. onCreateView reads launch options from the arguments, finds the views
 * and attaches listener objects that are each built once with this fragment and a type number. It
 * also registers the social login handler with the Facebook LoginManager. Results of screens
 * started from here come back through onActivityResult, which picks by request code: 5 and 6 close
 * the progress dialog and finish or redirect, 9 returns a third-party login result, and others go
 * to the Facebook callback registry or the Google result reader according to loginType.
 * progressDialog is the shared busy indicator; showLoginProgress creates it and
 * dismissProgressDialog closes it, while onResume and onPause install and clear the host's back
 * handler.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.InfoActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.sdk.AppUtils;
import app.mapping.LibStatusState;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import app.receiver.MultiplexedReceiver;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DialogActionListener;
import app.ui.callbacks.LoginResultHandler;
import app.ui.callbacks.DispatchRunnable;
import app.util2.MiscUtils;
import logging.Logger;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginZiiServerFragment";
    /**
     * Built in handleGoogleSignInResult, with type 8, just before the login request goes out.
     */
    public SocialLoginInfo socialLogin;
    public RelativeLayout welcomeLayout;
    public RelativeLayout loginLayout;
    public EditText signInEmail;
    public EditText signUpEmail;
    public ImageView signInEmailClear;
    public EditText emailField;
    public EditText passwordField;
    public ImageView passwordToggle;
    public TextView forgotPasswordText;
    public TextView signUpText;
    public TextView noticePrivacy;
    public TextView noticeTerms;
    /**
     * Null means no dialog is tracked. showLoginProgress builds a new one only when this is null,
     * and dismissProgressDialog resets it only after closing a showing dialog.
     */
    public AlertDialog progressDialog;
    public ImageView clearEmailIcon;
    /**
     * Created anew on each onCreateView, and fed activity results only when loginType is 2.
     */
    public CallbackManagerImpl callbackManager;
    public GoogleSignInClient googleSignInClient;
    public IWXAPI wxApi;
    /**
     * Set in startPrivacyPolicy and read in the default branch of onActivityResult: 2 routes
     * results to callbackManager, 3 with request code 1 goes to the Google result reader, and any
     * other value drops them.
     */
    public int loginType;
    /**
     * True only when the arguments say so; Google login then uses the 3rdParty call, and request
     * code 9 results finish the host with the login data.
     */
    public boolean startedBy3rdParty = false;
    /**
     * Stays true unless a third-party start supplies the argument.
     */
    public boolean useLiveServer = true;
    public String productName = null;
    public String prefillEmail = null;
    /**
     * A non-empty value makes finishWithResult encrypt the token and add the app version extra.
     */
    public String libVersion = null;
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs the
     * fragment.
     */
    public final Handler mainHandler = new Handler();
    public int retryCount = 0;
    /**
     * Each listener below is created once with this fragment and a number, then reused; some are
     * attached to more than one view, such as privacyPolicyClick on both notice texts.
     */
    public final LegalLinkSpan termsSpanClick = new LegalLinkSpan(this, 0);
    public final LegalLinkSpan privacySpanClick = new LegalLinkSpan(this, 1);
    public final LoginClickListener forgotPasswordClick = new LoginClickListener(this, 1);
    public final LoginClickListener signUpClick = new LoginClickListener(this, 2);
    public final LoginClickListener fbLoginClick = new LoginClickListener(this, 3);
    // WeChat has its own case 7; case 4 of the listener is the Google sign-in.
    public final LoginClickListener wechatLoginClick = new LoginClickListener(this, 7);
    public final LoginClickListener gmailClick = new LoginClickListener(this, 4);
    public final LoginClickListener loginButtonClick = new LoginClickListener(this, 5);
    public final LoginClickListener mListener = new LoginClickListener(this, 6);
    public final LoginLinkClickListener backClick = new LoginLinkClickListener(this, 0);
    public final LoginLinkClickListener forgotPasswordTextClick = new LoginLinkClickListener(this, 1);
    public final LoginLinkClickListener signUpTextClick = new LoginLinkClickListener(this, 2);
    public final PasswordVisibilityTouchListener click2SeePw = new PasswordVisibilityTouchListener(this, 0);
    public final PasswordVisibilityTouchListener click2SeePwLogin = new PasswordVisibilityTouchListener(this, 1);
    public final InputVisibilityWatcher emailTextWatcher = new InputVisibilityWatcher(this, 0);
    public final InputVisibilityWatcher pwWatcher = new InputVisibilityWatcher(this, 1);
    public final LoginLinkClickListener privacyPolicyClick = new LoginLinkClickListener(this, 3);
    public final LoginClickListener clearEmailIconClick = new LoginClickListener(this, 0);
    public final DispatchRunnable fbLoginCallback = new DispatchRunnable(11, this);
    public final LoginResultHandler socialLoginHandler = new LoginResultHandler(10, this);
    public final MultiplexedReceiver gmailLoginCallback = new MultiplexedReceiver(4, this);
    /**
     * Receives the outcome of both Google login calls in handleGoogleSignInResult.
     */
    public final LoginCompleteListener loginResultCallback = new LoginCompleteListener(0, this);

    /**
     * Stores loginType on the fragment and puts the login parameters in a ResendCodeTimer kept as
     * the app's pendingDevice. It then opens the privacy policy screen with request code 5, whose
     * result lands in the 5/6 branch of onActivityResult. loginType stays set for later results
     * that reach the default branch.
     */
    public static void startPrivacyPolicy(LoginFragment f, int loginType, String loginName, boolean badPwd, boolean forceCallback, String scopeId, String resource, String region, String email, String accounts) {
        f.loginType = loginType;

        ResendCodeTimer timer = new ResendCodeTimer(loginType, loginName, badPwd, forceCallback, scopeId, resource, region, email, accounts);

        ((Common) Common.appContext).pendingDevice = timer;

        Intent i = new Intent(f.getActivity(), InfoActivity.class);
        i.putExtra("InfoActivity.FRAGMENT_TYPE", "PrivacyPolicyFragment");
        f.startActivityForResult(i, 5);
    }

    /**
     * Does nothing when a dialog is already tracked, even a hidden one, or when the fragment has
     * no activity.
     */
    public static void showLoginProgress(LoginFragment f) {
        if (f.progressDialog == null) {
            FragmentActivity activity = f.getActivity();
            if (activity != null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setView(f.getActivity().getLayoutInflater().inflate(2131492947, null));
                f.progressDialog = builder.create();
                // Neither back nor an outside tap closes it, so it stays up until
                // dismissProgressDialog runs.
                f.progressDialog.setCancelable(false);
                f.progressDialog.setCanceledOnTouchOutside(false);

                // getWindow can return null, so the background is set only when a window exists.
                if (f.progressDialog.getWindow() != null) {
                    f.progressDialog.getWindow().setBackgroundDrawableResource(2131100718);
                }

                f.progressDialog.show();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The walkthrough activity is started before the view is inflated, without its activation
        // page.
        boolean showWalkthrough = getArguments() != null && getArguments().getBoolean("FullScreenActivity.ARG_SHOW_WALKTHROUGH", false);
        if (showWalkthrough) {
            showWalkthrough(false);
        }

        View v = inflater.inflate(2131492958, container, false);

        if (getArguments() != null) {
            prefillEmail = getArguments().getString("FullScreenActivity.ARG_PREFILL_EMAIL", null);
            startedBy3rdParty = getArguments().getBoolean("FullScreenActivity.ARG_STARTED_BY_3RDPARTY", false);
            productName = getArguments().getString("FullScreenActivity.ARG_PRODUCT_NAME", null);
            getArguments().getString("FullScreenActivity.ARG_PRODUCT_CODE", null);
            libVersion = getArguments().getString("FullScreenActivity.ARG_LIBSXFI_VERSION", null);
            // Only third-party starts read the live-server flag and reset LibStatusState; a normal
            // start keeps useLiveServer true.
            if (startedBy3rdParty) {
                useLiveServer = getArguments().getBoolean("FullScreenActivity.ARG_USE_LIVE_SERVER", true);
                LibStatusState.getInstance().reset();
            }
        }

        welcomeLayout = (RelativeLayout) v.findViewById(2131297104);
        loginLayout = (RelativeLayout) v.findViewById(2131296786);
        signInEmail = (EditText) v.findViewById(2131296729);
        signUpEmail = (EditText) v.findViewById(2131296730);
        signInEmailClear = (ImageView) v.findViewById(2131296701);
        emailField = (EditText) v.findViewById(2131296722);
        passwordField = (EditText) v.findViewById(2131296723);
        passwordToggle = (ImageView) v.findViewById(2131296699);
        forgotPasswordText = (TextView) v.findViewById(2131297096);
        signUpText = (TextView) v.findViewById(2131296999);
        noticePrivacy = (TextView) v.findViewById(2131296750);
        noticeTerms = (TextView) v.findViewById(2131296751);
        clearEmailIcon = (ImageView) v.findViewById(2131296777);

        // Register the social login result handler with the callback registry.
        callbackManager = new CallbackManagerImpl();
        LoginManager loginManager = LoginManager.getInstance();
        CallbackManagerImpl registry = callbackManager;
        if (registry == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        // Results forwarded through callbackManager.onActivityResult in onActivityResult reach
        // socialLoginHandler through this registration.
        loginManager.registerCallback(registry, socialLoginHandler);

        // The same prefill goes into both the login email field and signInEmail.
        if (prefillEmail != null) {
            emailField.setText(prefillEmail);
            signInEmail.setText(prefillEmail);
        }

        ((Button) v.findViewById(2131297103)).setOnClickListener(forgotPasswordClick);
        ((Button) v.findViewById(2131296778)).setOnClickListener(signUpClick);
        RelativeLayout forFacebook = (RelativeLayout) v.findViewById(2131296791);
        forFacebook.setOnClickListener(fbLoginClick);
        RelativeLayout forWechat = (RelativeLayout) v.findViewById(2131296792);
        forWechat.setOnClickListener(wechatLoginClick);
        RelativeLayout forGoogle = (RelativeLayout) v.findViewById(2131296794);
        forGoogle.setOnClickListener(gmailClick);

        Context c = getContext();
        // The Facebook and WeChat entries are hidden when Play Services are missing; with a null
        // context they stay visible.
        if (c != null && !MiscUtils.isGooglePlayServicesAvailable(c)) {
            forFacebook.setVisibility(View.GONE);
            forWechat.setVisibility(View.GONE);
        }

        // The Google entry is hidden whatever Play Services report.
        forGoogle.setVisibility(View.GONE);

        if (!MiscUtils.isGooglePlayServicesAvailable(getContext())) {
            v.findViewById(2131296790).setVisibility(View.GONE);
        }

        TextView login = (TextView) v.findViewById(2131296789);
        // Two views share the login listener, and the two below share mListener.
        login.setOnClickListener(loginButtonClick);
        ((TextView) v.findViewById(2131296351)).setOnClickListener(loginButtonClick);

        TextView signup = (TextView) v.findViewById(2131297102);
        signup.setOnClickListener(mListener);
        ((TextView) v.findViewById(2131296556)).setOnClickListener(mListener);

        ((LinearLayout) v.findViewById(2131296630)).setOnClickListener(backClick);
        forgotPasswordText.setOnClickListener(forgotPasswordTextClick);
        signUpText.setOnClickListener(signUpTextClick);

        signUpEmail.addTextChangedListener(pwWatcher);
        passwordField.addTextChangedListener(emailTextWatcher);
        signInEmailClear.setOnTouchListener(click2SeePw);
        passwordToggle.setOnTouchListener(click2SeePwLogin);

        // INVISIBLE rather than GONE leaves the welcome layout measured and placed while the login
        // layout shows.
        boolean startWithLogin = getArguments() != null ? getArguments().getBoolean("FullScreenActivity.ARG_START_WITH_LOGIN", false) : false;
        if (startWithLogin) {
            welcomeLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        noticePrivacy.setOnClickListener(privacyPolicyClick);
        // Both notices use the same listener instance.
        noticeTerms.setOnClickListener(privacyPolicyClick);

        clearEmailIcon.setOnClickListener(clearEmailIconClick);

        // Warn once when the device has no USB host support.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)
                && !((Common) Common.appContext).preferences.getBoolean("PenguinPreference_CachedDoNotShowUSBHostDialog", false)) {
            // The dialog is not cancelable, so only its positive button closes it, and that
            // button's listener is given the checkbox. While the preference flag checked above is
            // true, the dialog is skipped.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                View checkBoxView = View.inflate(activity, 2131492933, null);
                CheckBox doNotShowCheckBox = (CheckBox) checkBoxView.findViewById(2131296445);
                doNotShowCheckBox.setText(2131886316);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setMessage(2131886317);
                builder.setView(checkBoxView);
                builder.setCancelable(false);
                builder.setPositiveButton(2131886315, new DialogActionListener(2, doNotShowCheckBox));
                builder.show();
            }
        }

        return v;
    }

    @Override
    public final void onDestroy() {
        // A showing progress dialog is closed before the fragment is destroyed, so it does not
        // outlive the activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).backHandler = null;
        }
        // The back handler installed by onResume is cleared here, so the host activity stops calling into
        // this fragment.
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // Each resume installs a fresh ConnectionTask as the back handler; the host must be a
        // BaseActivity or the cast throws.
        if (activity != null) {
            ((BaseActivity) activity).backHandler = new ConnectionTask(this);
        }

        // Logs the screen view on every resume, not only the first.
        AppUtils.logScreenView(getActivity(), "LoginView");
    }

    /**
     * A dialog that exists but is not showing is left in the field, so showLoginProgress will not
     * replace it.
     */
    public final void dismissProgressDialog() {
        Dialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Returns the login outcome to whoever started the host and finishes it; when detached it does
     * nothing. With libVersion null, the extras carry the plain token, email and region. With
     * libVersion non-empty, the token is replaced by encryptString's result and the app version
     * extra is added. A null token sets only the result code.
     */
    public final void finishWithResult(String authToken, int resultCode, String key, String region) {
        if (getActivity() != null) {
            if (authToken != null) {
                Intent intent = new Intent();
                if (libVersion != null && !libVersion.isEmpty()) {
                    authToken = SXFIAccountMgr.getInstance().encryptString(authToken);
                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", "3.26.07");
                }

                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", key);
                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", authToken);
                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_REGION", region);

                getActivity().setResult(resultCode, intent);
            } else {
                getActivity().setResult(resultCode);
            }

            getActivity().finish();
        }
    }

    public final void handleLaunchPage(SXFILaunchPage page) {
        // Only PERSONALIZE acts: it registers the pending disconnect address as a remote device,
        // opens the personalize screen and finishes the host, and requireActivity throws if the
        // fragment is detached. Any other page returns without finishing or setting a result.
        switch (page) {
            case PERSONALIZE: {
                String deviceId = DeviceManager.getInstance().pendingDisconnectAddress;
                BleConnectionManager.getInstance().addRemoteDevice(deviceId);
                startActivity(new Intent("com.fennolor.apps.superxfiplayer.ACTION_PERSONALIZE"));
                requireActivity().finish();
                return;
            }
            default:
                return;
        }
    }

    /** true shows the welcome layout, false the login layout, as their buttons do. */
    public final void toggleView(boolean showWelcome) {
        (showWelcome ? mListener : loginButtonClick).onClick(null);
    }

    /**
     * The extra picks the wizard variant; onCreateView passes false.
     */
    public final void showWalkthrough(boolean showActivationPage) {
        Intent i = new Intent(getActivity(), WalkthroughActivity.class);
        if (showActivationPage) {
            i.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppWalkthrough");
        } else {
            i.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppWalkthroughNoActivationPage");
        }
        startActivity(i);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // When the terms dialog is shown, it takes the place of the version check, because the
        // method returns before queryAppStoreVersion.
        super.onActivityCreated(savedInstanceState);

        Common c = (Common) Common.appContext;

        // The Google client is taken from the app object rather than built here.
        googleSignInClient = c.applicationLevelClient;

        wxApi = WXAPIFactory.createWXAPI(getContext(), getString(2131886905), false);

        // needsAgreement is true only when Play Services are unavailable and the agreed flag is
        // still false; with Play Services present, the dialog is not shown.
        boolean playServicesAvailable = MiscUtils.isGooglePlayServicesAvailable(Common.appContext);
        // Ask for the terms of service and privacy policy agreement when it was not given yet.
        boolean needsAgreement = !playServicesAvailable ? !c.preferences.getBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", false) : false;

        if (needsAgreement) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setView(2131492932);
            // Not cancelable: the user must pick a button, which is TermsAgreeClickListener type 0
            // on the positive side and type 1 on the negative side.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(2131886818), new TermsAgreeClickListener(this, 0));
            builder.setNegativeButton(getString(2131886819), new TermsAgreeClickListener(this, 1));
            AlertDialog dialog = builder.create();
            // Shown before the lookups below, because the dialog's views and buttons are created
            // when it is shown.
            dialog.show();

            TextView tvNotice = (TextView) dialog.findViewById(2131296834);
            String notice = getString(2131886820);

            SpannableString spannable = new SpannableString(notice);
            String termsOfService = getString(2131886822);
            // Example: the notice "Read the Terms now" with the link text "Terms" gives begin 9
            // and end 14, so those five characters get the click and underline spans.
            int begin = notice.indexOf(termsOfService);
            int end = begin + termsOfService.length();
            // When the text is absent, indexOf gives -1 and begin >= 0 skips the spans; end alone
            // can still be positive.
            if (begin >= 0 && end >= 0) {
                spannable.setSpan(termsSpanClick, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), begin, end, 0);
            }

            String privacyPolicy = getString(2131886821);
            // Same search for the privacy link; only the first occurrence of each link text is
            // spanned.
            begin = notice.indexOf(privacyPolicy);
            end = begin + privacyPolicy.length();
            if (begin >= 0 && end >= 0) {
                spannable.setSpan(privacySpanClick, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), begin, end, 0);
            }

            if (tvNotice != null) {
                tvNotice.setText(spannable);
                // LinkMovementMethod is what lets the click spans receive taps.
                tvNotice.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Both buttons get the same color.
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(getResources().getColor(2131100682));
            button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setTextColor(getResources().getColor(2131100682));
            return;
        }

        // The version query runs only when launchedFlag is false, with a new ConnectionTask as its
        // listener.
        if (!((Common) Common.appContext).launchedFlag) {
            SXFIAccountMgr.getInstance().queryAppStoreVersion(new ConnectionTask(this));
        }
    }

    /**
     * Reads the Google sign-in result from the returned intent: a task holding the account, or
     * failing with the ApiException of the sign-in status.
     */
    private void handleGoogleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        // socialLogin is set before the login request is sent. Third-party starts use the 3rdParty
        // call so that useLiveServer is passed along.
        try {
            // getResult(ApiException.class) rethrows a sign-in failure as the checked
            // ApiException.
            GoogleSignInAccount acct = task.getResult(ApiException.class);
            if (acct != null) {
                String userId = acct.getId();
                // The account email is passed as the first argument to SocialLoginInfo and to both
                // login calls, the id token as the token argument, and null as the third argument.
                String firstName = acct.getEmail();
                String googleToken = acct.getIdToken();
                socialLogin = new SocialLoginInfo(firstName, userId, null, googleToken, 8);
                if (!startedBy3rdParty) {
                    SXFIAccountMgr.getInstance().loginSocialAccount(firstName, userId, null, googleToken, "google", loginResultCallback);
                    return;
                }
                SXFIAccountMgr.getInstance().loginSocialAccount3rdParty(firstName, userId, null, googleToken, "google", useLiveServer, loginResultCallback);
                return;
            }
        } catch (ApiException e) {
            // Logs the status code, then falls through to the failure handling below.
            Logger.logFailure(TAG, "handleGmailSignInResult> failed code=" + e.getStatusCode());
        }
        // Reached when no account came back or an ApiException was thrown. The progress dialog is
        // closed and a failure toast is shown.
        dismissProgressDialog();
        MiscUtils.showToast(getActivity(), getString(2131886533), false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 5 comes from startPrivacyPolicy; 5 and 6 share this handling.
            case 5:
            case 6: {
                dismissProgressDialog();

                // -99 leaves the host open with only the progress dialog closed. Example: result
                // -1 with no launchPage sets -1 and the same data on the host and finishes it. A
                // set launchPage goes to handleLaunchPage instead, which finishes only for
                // PERSONALIZE.
                if (resultCode != -99) {
                    Activity a = getActivity();
                    if (a != null) {
                        SXFILaunchPage launchPage = ((Common) Common.appContext).launchPage;
                        if (launchPage != null) {
                            handleLaunchPage(launchPage);
                        } else {
                            a.setResult(resultCode, data);
                            a.finish();
                        }
                    }
                }
                break;
            }
            case 9: {
                // Only a result code of 100 with data, for a third-party start, is passed on;
                // every other outcome of request 9 is ignored and the host stays open.
                if (resultCode == 100 && data != null && startedBy3rdParty) {
                    String loginName = data.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL");
                    String authToken = data.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN");
                    String accountRegion = data.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_REGION");

                    finishWithResult(authToken, resultCode, loginName, accountRegion);
                }
                break;
            }
            default: {
                // Any other loginType, or loginType 3 with a request code other than 1, drops the
                // result.
                if (loginType == 2) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                } else if (loginType == 3 && requestCode == 1) {
                    handleGoogleSignInResult(data);
                }
                break;
            }
        }
    }
}
