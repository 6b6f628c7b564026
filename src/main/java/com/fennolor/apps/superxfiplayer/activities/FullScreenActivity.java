/*
 * Hosts the sign-in, account and QR-scan screens in one full-screen container. onCreate turns off
 * both inherited snackbars and then takes one of two paths. An intent with the ACTION_LOGIN action
 * becomes an argument bundle for LoginFragment and may mark the caller as a third party; otherwise
 * the FRAGMENT_TYPE extra picks which fragment goes into main_frame. The back key sets result code
 * -99 before closing, and onResume reruns the inherited app-config check.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.login.LoginFragment;
import app.login.NewPasswordFragment;
import app.login.CredentialsFragment;
import app.login.ScanQRCodeFragment;
import app.login.ScanQRLoginAcknowledgmentFragment;
import app.login.EnterAccountIdFragment;
import app.login.VerificationPinCodeFragment;

import app.registration.PhoneNumberFragment;
import app.registration.OtpFragment;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;

import sxfi.device.DeviceManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;

public class FullScreenActivity extends BaseActivity {

    /**
     * Hidden on the login screens and the new-password screen, and given a close icon for the QR
     * login acknowledgment; otherwise shown as laid out.
     */
    public ImageButton backButton;

    @Override
    public final void onBackPressed() {
        // -99 is what the caller receives when the user leaves with back; it is set before super
        // so that it is in place when the activity finishes.
        setResult(-99);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new ViewClickListener2(0, this));

        // Both flags are inherited from BaseActivity and are turned off before any fragment is
        // added.
        this.snackbarEnabled = false;
        this.bleSnackbarEnabled = false;
        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null && intentAction.equals("com.fennolor.apps.superxfiplayer.ACTION_LOGIN")) {
                // Log in via Zii Server
                String callingPackageName = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE");
                // The product code is preferred, and the product name is the fallback when the
                // code is missing or empty; for example, code "" with name "x" gives "x".
                if (callingPackageName == null || callingPackageName.isEmpty()) {
                    callingPackageName = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME");
                }
                Bundle argument = new Bundle();

                // Read here and stored at the end even when absent, so ARG_LIBSXFI_VERSION may
                // hold null.
                String hostLibSxfiSdkVer = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_SDK_VERSION");
                // The resolved code or name is compared with this app's package name using
                // case-sensitive equals. Any other value marks the start as third-party and copies
                // the name, code and live-server flag. If both extras are absent,
                // callingPackageName is null and none of these four arguments is set.
                if (callingPackageName != null && !callingPackageName.equals(getPackageName())) {
                    argument.putBoolean("FullScreenActivity.ARG_STARTED_BY_3RDPARTY", true);
                    argument.putString("FullScreenActivity.ARG_PRODUCT_NAME", intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME"));
                    argument.putString("FullScreenActivity.ARG_PRODUCT_CODE", intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE"));
                    // Defaults to true when the caller gives no flag, so a third-party start uses
                    // the live server unless told otherwise.
                    argument.putBoolean("FullScreenActivity.ARG_USE_LIVE_SERVER", intent.getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_USE_LIVE_SERVER", true));

                }
                // Optional extras are copied only when present, so LoginFragment can tell an
                // absent value from an explicit false or empty one.
                if (intent.hasExtra("com.fennolor.apps.superxfiplayer.EXTRA_PREFILL_EMAIL")) {
                    argument.putString("FullScreenActivity.ARG_PREFILL_EMAIL", intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PREFILL_EMAIL"));
                }
                if (intent.hasExtra("com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN")) {
                    argument.putBoolean("FullScreenActivity.ARG_START_WITH_LOGIN", intent.getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN", false));
                }
                if (intent.hasExtra("com.fennolor.apps.superxfiplayer.EXTRA_SHOW_WALKTHROUGH")) {
                    argument.putBoolean("FullScreenActivity.ARG_SHOW_WALKTHROUGH", intent.getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_SHOW_WALKTHROUGH", false));
                }
                if (intent.hasExtra("com.fennolor.apps.superxfiplayer.EXTRA_CONNECTED_DEVICE_UNIQUE_ID")) {
                    String deviceUniqueId = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_CONNECTED_DEVICE_UNIQUE_ID");
                    // Stored on the DeviceManager singleton rather than passed to the fragment in
                    // the bundle.
                    DeviceManager.getInstance().pendingDisconnectAddress = deviceUniqueId;
                }

                argument.putString("FullScreenActivity.ARG_LIBSXFI_VERSION", hostLibSxfiSdkVer);
                Fragment newFragment = new LoginFragment();
                newFragment.setArguments(argument);
                FragmentManager fgm = getSupportFragmentManager();
                FragmentTransaction transaction = fgm.beginTransaction();
                transaction.replace(R.id.main_frame, newFragment, "LoginZiiServerFragment");
                transaction.commit();

                // The login screen has no back button. The return skips the FRAGMENT_TYPE handling
                // below, so an intent carrying both the action and a fragment type gets only the
                // login screen.
                backButton.setVisibility(View.GONE);
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Using to determine which fragment should show up
                String fragmentType = extras.getString("FullScreenActivity.FRAGMENT_TYPE");
                // No fragment type, or an unknown one that reaches default, adds nothing and
                // leaves main_frame empty.
                if (fragmentType != null) {
                    switch (fragmentType) {
                        // Unlike the ACTION_LOGIN path, this LoginFragment gets no arguments and
                        // no third-party flags.
                        case "LoginZiiServerFragment": {
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, new LoginFragment(), "LoginZiiServerFragment");
                            transaction.commit();
                            backButton.setVisibility(View.GONE);
                            break;
                        }
                        case "VerificationPinCodeFragment": {
                            Fragment newFragment = new VerificationPinCodeFragment();
                            // The whole extras bundle, FRAGMENT_TYPE included, becomes the
                            // fragment's arguments; the account-id and new-password cases do the
                            // same.
                            newFragment.setArguments(extras);
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, newFragment, "VerificationPinCodeFragment");
                            transaction.commit();
                            break;
                        }
                        case "MobileConfirmationFragment": {
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, new PhoneNumberFragment(), "MobileConfirmationFragment");
                            transaction.commit();
                            break;
                        }
                        case "ChangePasswordFragment": {
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, new CredentialsFragment(), "ChangePasswordFragment");
                            transaction.commit();
                            break;
                        }
                        case "ScanQRCodeFragment": {
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, new ScanQRCodeFragment(), "ScanQRCodeFragment");
                            transaction.commit();
                            break;
                        }
                        case "ScanQRCodeLoginFragment": {
                            // The back button shows a close icon instead for this screen.
                            backButton.setImageResource(R.drawable.ic_close_black_24dp);
                            ScanQRLoginAcknowledgmentFragment fragment = new ScanQRLoginAcknowledgmentFragment();
                            String operation = extras.getString("SCANNED_QR_OPERATION");
                            if (operation != null) {
                                // The operation arrives as a JSON string and is parsed with the
                                // Gson instance held by the application object; without the extra,
                                // qrCodeOperation keeps its default.
                                fragment.qrCodeOperation = (SXFIQRCodeOperation) ((Common) Common.appContext).gson.fromJson(operation, SXFIQRCodeOperation.class);
                            }
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, fragment, "ScanQRCodeLoginFragment");
                            transaction.commit();
                            break;
                        }
                        case "ForgetPasswordEnterUserIDFragment": {
                            Fragment newFragment = new EnterAccountIdFragment();
                            newFragment.setArguments(extras);
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, newFragment, "ForgetPasswordEnterUserIDFragment");
                            transaction.commit();
                            break;
                        }
                        case "MobileVerifyOTPFragment": {
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, new OtpFragment(), "MobileVerifyOTPFragment");
                            transaction.commit();
                            break;
                        }
                        case "NewPasswordFragment": {
                            // Hidden before the fragment is added, as on the login screen.
                            backButton.setVisibility(View.GONE);
                            Fragment newFragment = new NewPasswordFragment();
                            newFragment.setArguments(extras);
                            FragmentManager fgm = getSupportFragmentManager();
                            FragmentTransaction transaction = fgm.beginTransaction();
                            transaction.replace(R.id.main_frame, newFragment, "VerificationPinCodeFragment");
                            transaction.commit();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from another screen repeats the
        // inherited app-config check.
        this.handleAppConfigStatus();
    }
}
