/*
 * Routes each click on the login screen to one flow, chosen by the action code fixed when the
 * listener is built. The flows are a hidden demo/debug toggle, Google, Facebook and WeChat
 * sign-in, email login with optional suffixes that switch on log or firmware debug modes,
 * switching between the welcome and login layouts, and starting sign-up through the privacy policy
 * screen. The listener keeps no state of its own. It reads and writes fields of the LoginFragment
 * it was given, and the sign-in calls report back through callbacks held by that fragment.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sdk.StringUtils;
import logging.Logger;
import app.util2.MiscUtils;
import app.ui.callbacks.DialogActionListener2;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;

/** Handles click events for fragment views. */
public final class LoginClickListener implements View.OnClickListener {

  /**
   * Selects the branch of onClick to run; it never changes after construction.
   */
  private final int action;
  /**
   * Owner of all text fields, layouts, counters and callbacks used here; the listener only borrows
   * them.
   */
  private final LoginFragment fragment;

  /**
   * One instance is made per button, each with its own action code, and all instances can share
   * the same fragment.
   */
  public LoginClickListener(LoginFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // The default branch is written before case 1, but Java still matches action 1 to case 1;
    // default only runs for codes with no case.
    switch (action) {
      case 0:
        {
          String text;
          // The hidden command is read from whichever email field is on screen, so the toggle
          // works from both layouts.
          if (fragment.welcomeLayout.getVisibility() == View.VISIBLE) {
            text = fragment.signInEmail.getText().toString();
          } else {
            text = fragment.emailField.getText().toString();
          }
          // Taps one to five only count and re-arm the timer. The first five taps raise retryCount
          // to 5, so the sixth tap falls into the else branch and checks the typed text.
          if (fragment.retryCount < 5) {
            fragment.retryCount++;
            // Removing before re-posting keeps at most one fbLoginCallback pending, always 5000 ms
            // after the latest tap.
            fragment.mainHandler.removeCallbacks(fragment.fbLoginCallback);
            fragment.mainHandler.postDelayed(fragment.fbLoginCallback, 5000);
          } else {
            fragment.retryCount = 0;
            // The pending callback is cancelled so it cannot run after the hidden command has been
            // handled; any other text just resets the counter.
            fragment.mainHandler.removeCallbacks(fragment.fbLoginCallback);
            // Toggle demo or debug mode
            switch (text) {
              case "demo":
                {
                  SXFIAccountMgr acctMgr = SXFIAccountMgr.getInstance();
                  boolean demoModeEnabled = acctMgr.isDemoModeEnabled();
                  // The dialog offers the opposite of the current demo state, and the positive
                  // button's listener receives that target value with mode code 1.
                  boolean enableDemoMode = !demoModeEnabled;
                  String toState =
                      demoModeEnabled
                          ? fragment.getString(2131886859)
                          : fragment.getString(2131886852);
                  FragmentActivity activity = fragment.getActivity();
                  if (activity != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    String msg = fragment.getString(2131886851, toState);
                    builder.setTitle(msg);
                    builder.setMessage(fragment.getString(2131886849));
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                        fragment.getString(2131886856),
                        new AccountActionClickListener(fragment, enableDemoMode, activity, 1));
                    builder.setNegativeButton(
                        fragment.getString(2131886853), new DialogActionListener2(7));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // -1 is the positive button, and -65536 is opaque red (0xFFFF0000). getButton
                    // only returns a button after show(), so this must stay after it.
                    dialog.getButton(-1).setTextColor(-65536);
                  }
                  break;
                }
              case "debug":
                {
                  SXFIAccountMgr acctMgr = SXFIAccountMgr.getInstance();
                  boolean debugModeEnabled = acctMgr.isServerConnectionLive();
                  // The same dialog pattern as demo, but the state comes from
                  // isServerConnectionLive and the positive listener gets mode code 0.
                  boolean enableDebugMode = !debugModeEnabled;
                  String toState =
                      debugModeEnabled
                          ? fragment.getString(2131886860)
                          : fragment.getString(2131886859);
                  FragmentActivity activity = fragment.getActivity();
                  if (activity != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    String msg = fragment.getString(2131886858, toState);
                    builder.setTitle(msg);
                    builder.setMessage(fragment.getString(2131886855));
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                        fragment.getString(2131886856),
                        new AccountActionClickListener(fragment, enableDebugMode, activity, 0));
                    builder.setNegativeButton(
                        fragment.getString(2131886853), new DialogActionListener2(6));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(-1).setTextColor(-65536);
                  }
                  break;
                }
            }
          }
          break;
        }
      case 4:
        {
          // The Google result returns through the fragment's activity-result handling with request
          // code 1.
          fragment.loginType = 3;
          fragment.startActivityForResult(fragment.googleSignInClient.getSignInIntent(), 1);
          LoginFragment.showLoginProgress(fragment);
          break;
        }
      case 3:
        {
          // The Facebook SDK login is started with the fragment as host, so its result also
          // returns through that fragment.
          fragment.loginType = 2;
          LoginFragment.showLoginProgress(fragment);

          com.facebook.login.LoginManager.getInstance()
              .logInWithReadPermissions(
                  fragment, Arrays.asList("public_profile", "email"));
          break;
        }
      case 2:
        {
          String email = fragment.emailField.getText().toString();
          String password;
          String fwVersion = null;
          boolean isSpecialLogin = false, isSpecialAppLogin = false;
          if (email.contains("|")) {
            Logger.debug("LoginZiiServerFragment", "special login detected");
            if (email.endsWith("sxfilog")) {
              Logger.debug("LoginZiiServerFragment", "special login: send log mode");
              email = email.substring(0, email.indexOf("sxfilog") - 1);
              isSpecialLogin = true;
            } else if (email.contains("fwdebug")) {
              Logger.debug("LoginZiiServerFragment", "special login: fw debug mode");
              int index = email.indexOf("fwdebug");
              String remain = email.substring(index + "fwdebug".length());
              String colon = remain.isEmpty() ? "" : String.valueOf(remain.charAt(0));
              if (colon.equals(":")) {
                fwVersion = remain.substring(1);
                if (MiscUtils.formatFirmwareVersion(fwVersion) != null) {
                  email = email.substring(0, index - 1);
                  isSpecialAppLogin = true;
                } else {
                  Logger.debug(
                      "LoginZiiServerFragment", "error> formatted fw version string is null", true);
                  FragmentActivity activity = fragment.getActivity();
                  MiscUtils.showToast(activity, fragment.getString(2131886534), false);
                  // This break leaves the whole switch, so a malformed firmware suffix stops the
                  // login after the toast.
                  break;
                }
              } else {
                Logger.debug(
                    "LoginZiiServerFragment", "error> no delimiter found in login userid", true);
                FragmentActivity activity = fragment.getActivity();
                MiscUtils.showToast(activity, fragment.getString(2131886534), false);
                break;
              }
            }
          }
          Logger.debug(
              "LoginZiiServerFragment", StringUtils.concat("Actual UserId: ", email), true);

          FragmentActivity activity = fragment.getActivity();
          // Validation order is email format, then a password of at least 8 characters; only the
          // first failure is toasted.
          if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MiscUtils.showToast(activity, fragment.getString(2131886534), false);
          } else if ((password = fragment.passwordField.getText().toString()).length()
              < 8) {
            MiscUtils.showToast(
                activity, fragment.getString(2131886539, 8), false);
          } else {
            fragment.loginType = 0;
            Common appCtx = (Common) Common.appContext;
            // Exactly one debug setup runs. A plain login clears all three settings, so a debug
            // mode from an earlier special login does not carry over.
            if (isSpecialLogin) {
              appCtx.setDebugLogMode(true);
              // request write ext storage permission for log file
              fragment.requestPermissions(
                  new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                  1004);
            } else if (isSpecialAppLogin) {
              appCtx.setFwDebugMode(true);
              appCtx.setFwDebugVersion(fwVersion);
            } else {
              appCtx.setDebugLogMode(false);
              appCtx.setFwDebugMode(false);
              appCtx.setFwDebugVersion(null);
            }
            // The pending login info is stored and progress shown before the account call, so the
            // result callback can find both.
            fragment.socialLogin = new SocialLoginInfo(email, null, null, null, 8);
            LoginFragment.showLoginProgress(fragment);
            // Hosts that started this screen on behalf of another app use the third-party call,
            // which also passes the fragment's useLiveServer flag.
            if (!fragment.startedBy3rdParty) {
              SXFIAccountMgr.getInstance()
                  .loginAccount(
                      "email",
                      email,
                      password,
                      fragment.loginResultCallback);
            } else {
              SXFIAccountMgr.getInstance()
                  .loginAccount3rdParty(
                      "email",
                      email,
                      password,
                      fragment.useLiveServer,
                      fragment.loginResultCallback);
            }
          }
          break;
        }
      case 7:
        {
          // WeChat: the result comes back from WXEntryActivity as a local broadcast to the
          // fragment's receiver, which logs in with the tokens.
          fragment.loginType = 4;
          // The receiver is registered before sending the request so the result broadcast cannot
          // arrive unheard.
          LocalBroadcastManager.getInstance(fragment.requireContext())
              .registerReceiver(
                  fragment.gmailLoginCallback,
                  new IntentFilter(
                      "com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_WECHAT_LOGIN_RESULT"));
          LoginFragment.showLoginProgress(fragment);
          SendAuth.Req req = new SendAuth.Req();
          req.scope = "snsapi_userinfo";
          req.state = "superxfiplayer_wechat_login";
          // sendReq returning false means no request left the app, so registration, progress
          // dialog and state are all undone, followed by an error toast.
          if (!fragment.wxApi.sendReq(req)) {
            LocalBroadcastManager.getInstance(fragment.requireContext())
                .unregisterReceiver(fragment.gmailLoginCallback);
            fragment.dismissProgressDialog();
            MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886533), false);
          }
          break;
        }
      case 5:
        {
          String email = fragment.signInEmail.getText().toString();
          // The typed email is carried into the other layout's field so the user does not retype
          // it when switching views.
          fragment.emailField.setText(email);
          MiscUtils.startViewAnimation(
              fragment.getActivity(), fragment.welcomeLayout, 2130772017);
          // Each layout is animated out and then hidden, and the other is animated in and shown;
          // the default branch below does the reverse swap.
          fragment.welcomeLayout.setVisibility(View.INVISIBLE);
          MiscUtils.startViewAnimation(
              fragment.getActivity(), fragment.loginLayout, 2130772016);
          fragment.loginLayout.setVisibility(View.VISIBLE);
          break;
        }
      default:
        {
          String email = fragment.emailField.getText().toString();
          fragment.signInEmail.setText(email);
          MiscUtils.startViewAnimation(
              fragment.getActivity(), fragment.loginLayout, 2130772019);
          fragment.loginLayout.setVisibility(View.INVISIBLE);
          MiscUtils.startViewAnimation(
              fragment.getActivity(), fragment.welcomeLayout, 2130772018);
          fragment.welcomeLayout.setVisibility(View.VISIBLE);
          break;
        }
      case 1:
        {
          String email = fragment.signInEmail.getText().toString();
          String password;
          FragmentActivity activity = fragment.getActivity();
          if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MiscUtils.showToast(activity, fragment.getString(2131886534), false);
          } else if ((password = fragment.signUpEmail.getText().toString()).length()
              < 8) {
            MiscUtils.showToast(
                activity, fragment.getString(2131886539, 8), false);
          } else {
            // Without an attached activity nothing happens and no message is shown.
            if (activity != null) {
              String appName;
              if (!fragment.startedBy3rdParty) {
                // The app's own name is used unless lookup throws, in which case the package name
                // is used instead; third-party hosts supply productName.
                try {
                  appName = fragment.getString(2131886160);
                } catch (Exception e) {
                  Logger.warn(
                      "LoginZiiServerFragment",
                      "Unable to retrieve app name, using package name instead.");
                  e.printStackTrace();
                  appName = activity.getPackageName();
                }
                activity.getPackageName();
              } else {
                appName = fragment.productName;
              }
              // Sign-up does not call the server here; the validated email and password are passed
              // on to the privacy policy step along with server and library settings.
              LoginFragment.startPrivacyPolicy(fragment, 
                  0,
                  appName,
                  fragment.startedBy3rdParty,
                  fragment.useLiveServer,
                  email,
                  null,
                  null,
                  password,
                  fragment.libVersion);
            }
          }
          break;
        }
    }
  }
}
