package app.login;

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
import com.google.android.gms.common.api.Status;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import alert.AlertDialog2;
import alert.AlertParams;
import analytics.ScreenTracker;
import apierrors.ApiFailure;
import apierrors.ResolvableApiFailure;
import app.mapping.LibStatusState;
import app.receiver.CallbackRegistry;
import app.receiver.MultiplexedReceiver;
import app.receiver.ResultCallback;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DialogActionListener;
import app.ui.callbacks.LoginResultHandler;
import app.ui.callbacks.TaggedDelegate;
import app.util2.MiscUtils;
import async.tasks.Task;
import builders.AlertDialogBuilder;
import diagnostics.LogWriter;
import logging.Logger;
import requestcodes.RequestCodes;
import signin.ApiClient;
import signin.SignInResult;
import signinutil.GoogleSignInHelper;
import socialcore.SocialLoginException;
import sociallogin.LoginManager;
import sociallogin.LoginResultDispatcher;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;

/**
 * Login screen. The listener fields below each take this fragment plus an integer, and the same
 * class is bound to different views with different integers, so those integers must stay paired
 * with the views they are attached to in onCreateView.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = "LoginZiiServerFragment";
    public Logger accountInfo;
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
    public AlertDialog2 progressDialog;
    public ImageView clearEmailIcon;
    public CallbackRegistry callbackManager;
    public ApiClient commonAccount;
    public IWXAPI wxApi;
    public int loginType;
    public boolean startedBy3rdParty = false;
    public boolean useLiveServer = true;
    public String productName = null;
    public String prefillEmail = null;
    public String libVersion = null;
    public final Handler mainHandler = new Handler();
    public int retryCount = 0;
    public final PolicyLinkSpan termsSpanClick = new PolicyLinkSpan(this, 0);
    public final PolicyLinkSpan privacySpanClick = new PolicyLinkSpan(this, 1);
    public final LoginButtonListener forgotPasswordClick = new LoginButtonListener(this, 1);
    public final LoginButtonListener signUpClick = new LoginButtonListener(this, 2);
    public final LoginButtonListener fbLoginClick = new LoginButtonListener(this, 3);
    public final LoginButtonListener wechatLoginClick = new LoginButtonListener(this, 4);
    public final GmailClickListener gmailClick = new GmailClickListener(this);
    public final LoginButtonListener loginButtonClick = new LoginButtonListener(this, 5);
    public final LoginButtonListener mListener = new LoginButtonListener(this, 6);
    public final LoginViewClickListener backClick = new LoginViewClickListener(this, 0);
    public final LoginViewClickListener forgotPasswordTextClick = new LoginViewClickListener(this, 1);
    public final LoginViewClickListener signUpTextClick = new LoginViewClickListener(this, 2);
    public final PasswordRevealTouchListener click2SeePw = new PasswordRevealTouchListener(this, 0);
    public final PasswordRevealTouchListener click2SeePwLogin = new PasswordRevealTouchListener(this, 1);
    public final LoginTextWatcher emailTextWatcher = new LoginTextWatcher(this, 0);
    public final LoginTextWatcher pwWatcher = new LoginTextWatcher(this, 1);
    public final LoginViewClickListener privacyPolicyClick = new LoginViewClickListener(this, 3);
    public final LoginButtonListener clearEmailIconClick = new LoginButtonListener(this, 0);
    public final TaggedDelegate taggedDelegate = new TaggedDelegate(11, this);
    public final LoginResultHandler socialLoginHandler = new LoginResultHandler(10, this);
    public final MultiplexedReceiver multiplexedReceiver = new MultiplexedReceiver(4, this);
    public final SocialLoginCallback loginResultCallback = new SocialLoginCallback(0, this);

    /**
     * Records loginType on the fragment before anything else, because the default branch of
     * onActivityResult uses it to route results. The remaining arguments are not put in the
     * intent. They are packed into a ResendCodeTimer held in the app-wide pendingDevice field,
     * which later calls overwrite.
     */
    public static void startPrivacyPolicy(LoginFragment f, int loginType, String loginName, boolean badPwd, boolean forceCallback, String scopeId, String resource, String region, String email, String accounts) {
        f.loginType = loginType;

        ResendCodeTimer timer = new ResendCodeTimer(loginType, loginName, badPwd, forceCallback, scopeId, resource, region, email, accounts);

        ((Common) Common.appContext).pendingDevice = timer;

        Intent i = new Intent(f.h(), InfoActivity.class);
        // InfoActivity is told which fragment to show through this extra.
        i.putExtra("InfoActivity.FRAGMENT_TYPE", "PrivacyPolicyFragment");
        f.c0(5, i);
    }

    /**
     * Creates a dialog only when none is held, so repeated calls never stack dialogs. If the
     * fragment has no activity, nothing is shown and the field stays null.
     */
    public static void showLoginProgress(LoginFragment f) {
        if (f.progressDialog == null) {
            FragmentActivity activity = f.h();
            if (activity != null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setView(f.h().getLayoutInflater().inflate(2131492947, null));
                f.progressDialog = builder.create();
                // Neither back nor an outside touch closes it, so only dismissProgressDialog
                // removes it.
                f.progressDialog.setCancelable(false);
                f.progressDialog.setCanceledOnTouchOutside(false);

                if (f.progressDialog.getWindow() != null) {
                    f.progressDialog.getWindow().setBackgroundDrawableResource(2131100718);
                }

                f.progressDialog.show();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the layout is inflated. It starts the walkthrough variant without the
        // activation page.
        boolean showWalkthrough = g != null && g.getBoolean("FullScreenActivity.ARG_SHOW_WALKTHROUGH", false);
        if (showWalkthrough) {
            showWalkthrough(false);
        }

        View v = inflater.inflate(2131492958, container, false);

        if (g != null) {
            prefillEmail = g.getString("FullScreenActivity.ARG_PREFILL_EMAIL", null);
            startedBy3rdParty = g.getBoolean("FullScreenActivity.ARG_STARTED_BY_3RDPARTY", false);
            productName = g.getString("FullScreenActivity.ARG_PRODUCT_NAME", null);
            g.getString("FullScreenActivity.ARG_PRODUCT_CODE", null);
            libVersion = g.getString("FullScreenActivity.ARG_LIBSXFI_VERSION", null);
            // The server choice and the library status reset apply only to third-party starts.
            // Otherwise useLiveServer keeps its default of true.
            if (startedBy3rdParty) {
                useLiveServer = g.getBoolean("FullScreenActivity.ARG_USE_LIVE_SERVER", true);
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
        callbackManager = new CallbackRegistry();
        // Social login results come back through the request code derived from 1. Storing the
        // dispatcher under that key lets the loginType 2 branch of onActivityResult find it.
        LoginManager loginManager = LoginManager.getInstance();
        CallbackRegistry registry = callbackManager;
        if (registry == null) {
            throw new SocialLoginException("Unexpected CallbackManager, please use the provided Factory.");
        }
        int requestCode = RequestCodes.toRequestCode(1);
        LoginResultDispatcher dispatcher = new LoginResultDispatcher(loginManager, socialLoginHandler);
        registry.callbacks.put(requestCode, dispatcher);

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

        // Without Play services, the Facebook and WeChat entries are hidden. A null context skips
        // this check.
        Context c = k();
        if (c != null && !MiscUtils.isGooglePlayServicesAvailable(c)) {
            forFacebook.setVisibility(View.GONE);
            forWechat.setVisibility(View.GONE);
        }

        // The Google entry is hidden in every case, whatever the Play services check returned.
        forGoogle.setVisibility(View.GONE);

        if (!MiscUtils.isGooglePlayServicesAvailable(k())) {
            v.findViewById(2131296790).setVisibility(View.GONE);
        }

        TextView login = (TextView) v.findViewById(2131296789);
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

        // The welcome layout becomes INVISIBLE rather than GONE, so it still takes part in layout.
        boolean startWithLogin = g != null ? g.getBoolean("FullScreenActivity.ARG_START_WITH_LOGIN", false) : false;
        if (startWithLogin) {
            welcomeLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        noticePrivacy.setOnClickListener(privacyPolicyClick);
        noticeTerms.setOnClickListener(privacyPolicyClick);

        clearEmailIcon.setOnClickListener(clearEmailIconClick);

        // Warn once when the device has no USB host support.
        if (!h().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)
                && !((Common) Common.appContext).preferences.getBoolean("PenguinPreference_CachedDoNotShowUSBHostDialog", false)) {
            FragmentActivity activity = h();
            if (activity != null) {
                View checkBoxView = View.inflate(activity, 2131492933, null);
                CheckBox doNotShowCheckBox = (CheckBox) checkBoxView.findViewById(2131296445);
                doNotShowCheckBox.setText(2131886316);
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setMessage(2131886317);
                builder.setView(checkBoxView);
                ((AlertParams) builder.params).cancelable = false;
                builder.setPositiveButtonRes(2131886315, new DialogActionListener(2, doNotShowCheckBox));
                builder.show();
            }
        }

        return v;
    }

    @Override
    public final void D() {
        dismissProgressDialog();
        O_3 = true;
    }

    @Override
    public final void H() {
        FragmentActivity activity = h();
        if (activity != null) {
            ((BaseActivity) activity).backHandler = null;
        }
        // The back handler installed by J is cleared here, so the host activity stops calling into
        // this fragment.
        O_3 = true;
    }

    @Override
    public final void J() {
        O_3 = true;

        FragmentActivity activity = h();
        if (activity != null) {
            ((BaseActivity) activity).backHandler = new ConnectionTask(this);
        }

        ScreenTracker.logScreenView(h(), "LoginView");
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that was created but not
     * showing stays referenced, and showLoginProgress will not create another while it is held.
     */
    public final void dismissProgressDialog() {
        Dialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Does nothing when detached. With a null token, only the result code is returned. When a
     * library version was supplied, the token is encrypted before it is returned and the app
     * version extra is added; otherwise the token goes back as received. The activity is finished
     * in both cases.
     */
    public final void finishWithResult(String authToken, int resultCode, String key, String region) {
        if (h() != null) {
            if (authToken != null) {
                Intent intent = new Intent();
                if (libVersion != null && !libVersion.isEmpty()) {
                    authToken = SXFIAccountMgr.getInstance().encryptString(authToken);
                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", "3.26.07");
                }

                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", key);
                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", authToken);
                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_REGION", region);

                h().setResult(resultCode, intent);
            } else {
                h().setResult(resultCode);
            }

            h().finish();
        }
    }

    /**
     * Only PERSONALIZE leaves this screen. Every other page is ignored and the fragment stays
     * open.
     */
    public final void handleLaunchPage(SXFILaunchPage page) {
        switch (page) {
            case PERSONALIZE: {
                // The active device is selected before the personalize screen opens.
                String deviceId = DeviceManager.getInstance().activeDeviceId;
                BleConnectionManager.getInstance().selectDevice(deviceId);
                startActivity(new Intent("com.fennolor.apps.superxfiplayer.ACTION_PERSONALIZE"));
                S().finish();
                return;
            }
            default:
                return;
        }
    }

    public final void showWalkthrough(boolean showActivationPage) {
        Intent i = new Intent(h(), WalkthroughActivity.class);
        if (showActivationPage) {
            i.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppWalkthrough");
        } else {
            i.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppWalkthroughNoActivationPage");
        }
        startActivity(i);
    }

    @Override
    public final void w() {
        O_3 = true;

        Common c = (Common) Common.appContext;

        commonAccount = c.apiClient;

        wxApi = WXAPIFactory.createWXAPI(k(), getString(2131886905), false);

        // The agreement check runs only when Play services are unavailable. With Play services,
        // the stored agreement flag is never read here.
        boolean playServicesAvailable = MiscUtils.isGooglePlayServicesAvailable(Common.appContext);
        // Ask for the terms of service and privacy policy agreement when it was not given yet.
        boolean needsAgreement = !playServicesAvailable ? !c.preferences.getBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", false) : false;

        // The dialog is non-cancelable, so one of the two buttons must be pressed. Showing it
        // returns early, which skips the app store version query on this pass.
        if (needsAgreement) {
            AlertDialogBuilder builder = new AlertDialogBuilder(h());
            AlertParams params = (AlertParams) builder.params;
            params.view = null;
            params.viewLayoutResId = 2131492932;
            params.cancelable = false;
            builder.setPositiveButton(getString(2131886818), new StateTask(this, 0));
            builder.setNegativeButton(getString(2131886819), new StateTask(this, 1));
            AlertDialog2 dialog = builder.create();
            dialog.show();

            TextView tvNotice = (TextView) dialog.findViewById(2131296834);
            String notice = getString(2131886820);

            SpannableString spannable = new SpannableString(notice);
            String termsOfService = getString(2131886822);
            // indexOf returns -1 when the link text is missing from the notice, and then no span
            // is set. For example, with the notice "Read the Terms of Service" and the link text
            // "Terms of Service", begin is 9 and end is 25.
            int begin = notice.indexOf(termsOfService);
            int end = begin + termsOfService.length();
            if (begin >= 0 && end >= 0) {
                // INCLUSIVE_EXCLUSIVE means text inserted at the start of the link joins the span,
                // while text inserted at its end does not.
                spannable.setSpan(termsSpanClick, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), begin, end, 0);
            }

            String privacyPolicy = getString(2131886821);
            begin = notice.indexOf(privacyPolicy);
            end = begin + privacyPolicy.length();
            if (begin >= 0 && end >= 0) {
                spannable.setSpan(privacySpanClick, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), begin, end, 0);
            }

            if (tvNotice != null) {
                tvNotice.setText(spannable);
                // Without this movement method, the TextView does not pass taps on to clickable
                // spans.
                tvNotice.setMovementMethod(LinkMovementMethod.getInstance());
            }

            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(n().getColor(2131100682));
            button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setTextColor(n().getColor(2131100682));
            return;
        }

        // The query is skipped once the app records that the store version was checked.
        if (!((Common) Common.appContext).appStoreVersionChecked) {
            SXFIAccountMgr.getInstance().queryAppStoreVersion(new ConnectionTask(this));
        }
    }

    /**
     * Converts the returned intent into a SignInResult. A null intent gives the fallback status.
     * An intent without an account gives its own status, or the fallback when it has none. An
     * intent with an account gives the account together with a separate status.
     */
    private void handleGoogleSignInResult(Intent data) {
        LogWriter signInLog = GoogleSignInHelper.logger;
        Status failure = Status.g;
        SignInResult signInResult;
        if (data == null) {
            signInResult = new SignInResult(null, failure);
        } else {
            Status status = (Status) data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
            if (account == null) {
                signInResult = new SignInResult(null, status != null ? status : failure);
            } else {
                signInResult = new SignInResult(account, Status.e);
            }
        }

        Status googleSignIn = signInResult.status;
        Task<?> task;
        GoogleSignInAccount signedIn;
        if (googleSignIn.a <= 0 && (signedIn = signInResult.account) != null) {
            task = com.bumptech.glide.e_2.h(signedIn);
        } else {
            task = com.bumptech.glide.e_2.g(googleSignIn.c != null ? new ResolvableApiFailure(googleSignIn) : new ApiFailure(googleSignIn));
        }

        // accountInfo is set before the login request is sent. Third-party starts use the 3rdParty
        // call so that useLiveServer is passed along.
        try {
            GoogleSignInAccount acct = (GoogleSignInAccount) task.getResult(ApiFailure.class);
            if (acct != null) {
                String userId = acct.b;
                String firstName = acct.d;
                String googleToken = acct.c;
                accountInfo = new Logger(firstName, userId, null, googleToken, 8);
                if (!startedBy3rdParty) {
                    SXFIAccountMgr.getInstance().loginSocialAccount(firstName, userId, null, googleToken, "google", loginResultCallback);
                    return;
                }
                SXFIAccountMgr.getInstance().loginSocialAccount3rdParty(firstName, userId, null, googleToken, "google", useLiveServer, loginResultCallback);
                return;
            }
        } catch (ApiFailure e) {
            Logger.logFailure(TAG, "handleGmailSignInResult> failed code=" + e.status.a);
        }
        // Reached when no account came back or an ApiFailure was thrown. The progress dialog is
        // closed and a failure toast is shown.
        dismissProgressDialog();
        MiscUtils.showToast(h(), getString(2131886533), false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The progress dialog is closed for both request codes. A result code of -99 then does
            // nothing further. For any other result, a pending launch page takes priority over
            // passing the result back and finishing.
            case 5:
            case 6: {
                dismissProgressDialog();

                if (resultCode != -99) {
                    Activity a = h();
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
                // Forwarded only for third-party starts that return 100 with data. Any other
                // result is dropped.
                if (resultCode == 100 && data != null && startedBy3rdParty) {
                    String loginName = data.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL");
                    String authToken = data.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN");
                    String accountRegion = data.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_REGION");

                    finishWithResult(authToken, resultCode, loginName, accountRegion);
                }
                break;
            }
            default: {
                // Results for loginType 2 go to the fragment's registry first, then to the shared
                // registry, which is read under its lock. Results for loginType 3 reach the Google
                // handler only with request code 1. All other results are dropped.
                if (loginType == 2) {
                    ResultCallback callback = (ResultCallback) callbackManager.callbacks.get(requestCode);
                    if (callback != null) {
                        callback.onResult(resultCode, data);
                    } else {
                        synchronized (CallbackRegistry.lock) {
                            callback = (ResultCallback) CallbackRegistry.sharedCallbacks.get(requestCode);
                        }

                        if (callback != null) {
                            callback.onResult(resultCode, data);
                        }
                    }
                } else if (loginType == 3 && requestCode == 1) {
                    handleGoogleSignInResult(data);
                }
                break;
            }
        }
    }
}
