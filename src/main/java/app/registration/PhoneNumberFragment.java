/*
 * Screen where the user enters a phone number and country dial code. onCreateView prefills both
 * from the shared pending record: a stored number starting with '+' is split against the first
 * region whose dial code prefixes it, and otherwise the dial code is guessed from the SIM or
 * network country. The region row opens a picker whose answer arrives in onActivityResult under
 * request 8. The next button hands off to RegisterClickListener and then UserExistsListener, which
 * share this fragment's progressDialog and userData fields. Results from the privacy-policy and
 * code screens (requests 5 and 7) are either shown as an error toast or passed up to finish the
 * activity.
 */
package app.registration;

import androidx.appcompat.app.AlertDialog;

import app.login.LoginCompleteListener;
import app.device.ProductStatusListener;
import app.util2.MiscUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class PhoneNumberFragment extends Fragment {
    public final RegisterClickListener countryClickListener = new RegisterClickListener(this, 0);
    public Button nextButton;
    public final RegisterClickListener nextClickListener = new RegisterClickListener(this, 1);
    public AlertDialog progressDialog;
    public final LoginCompleteListener loginCallback = new LoginCompleteListener(2, this);
    public final ProductStatusListener otpCallback = new ProductStatusListener(5, this);
    public EditText phoneInput;
    public final UserExistsListener userExistsListener = new UserExistsListener(this);
    public ResendCodeTimer userData;
    public TextView countryCodeView;

    /**
     * UserExistsListener calls this after each query outcome; clearing the field lets the next
     * press of the next button build a fresh dialog.
     */
    public static void dismissProgressDialog(PhoneNumberFragment fragment) {
        Dialog dialog = fragment.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RegionInfo currentRegion;
        RegionInfo defaultRegion;
        String iso;
        String defaultCode;
        View view = inflater.inflate(R.layout.xfi_fragment_mobile_enter_phone, container, false);
        LinearLayout selectRegionBtn = view.findViewById(R.id.phone_region);
        this.countryCodeView = view.findViewById(R.id.phone_region_code);
        this.phoneInput = view.findViewById(R.id.et_phone);
        this.nextButton = view.findViewById(R.id.button_next);
        selectRegionBtn.setOnClickListener(this.countryClickListener);
        this.nextButton.setOnClickListener(this.nextClickListener);
        Common common = (Common) Common.appContext;
        this.userData = common.pendingDevice;
        String mobileNumber2 = common.pendingDevice.number;
        MessengerStub inst = MessengerStub.getInstance();
        inst.getClass();
        // Example: "+44 7700 900123" becomes "+447700900123". Regions are tried in list order, and
        // the first whose dial code (spaces removed) is a prefix wins, so an earlier shorter code
        // beats a later longer one.
        if (mobileNumber2 != null && mobileNumber2.startsWith("+")) {
            String mobileNumber3 = mobileNumber2.trim().replaceAll(" ", "");
            Iterator<RegionInfo> it = ((ArrayList) inst.regions).iterator();
            currentRegion = null;
            while (it.hasNext()) {
                RegionInfo candidate = it.next();
                if (mobileNumber3.startsWith(candidate.dialCode.trim().replaceAll(" ", ""))) {
                    currentRegion = candidate;
                    break;
                }
            }
        } else {
            currentRegion = null;
        }
        if (currentRegion == null) {
            MessengerStub ms2 = MessengerStub.getInstance();
            Context context = getContext();
            // country from the SIM, else from the network (not on CDMA phones)
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    iso = tm.getSimCountryIso();
                    // Only a two-letter code is accepted; anything else counts as missing.
                    // Lower-casing with Locale.US keeps the result independent of the device
                    // language.
                    if (iso == null || iso.length() != 2) {
                        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                            iso = tm.getNetworkCountryIso();
                            if (iso == null || iso.length() != 2) {
                                iso = null;
                            }
                            if (iso != null) {
                                iso = iso.toLowerCase(Locale.US);
                            }
                        } else {
                            iso = null;
                        }
                    } else {
                        iso = iso.toLowerCase(Locale.US);
                    }

                } else {
                    iso = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                iso = null;
            }
            defaultRegion = null;
            // equalsIgnoreCase(null) is false, so when no country was found no region matches and
            // the dial code view keeps its layout text.
            for (RegionInfo info : ((ArrayList<RegionInfo>) ms2.regions)) {
                if (info.countryIso.equalsIgnoreCase(iso)) {
                    defaultRegion = info;
                    break;
                }
            }
            if (defaultRegion != null) {
                defaultCode = defaultRegion.dialCode;
                this.countryCodeView.setText(defaultCode);
            }
            // Without a matched region, the whole stored number goes into the input field, minus
            // its first character when it holds a '+'.
            if (mobileNumber2 != null && mobileNumber2.contains("+")) {
                this.phoneInput.setText(mobileNumber2.substring(1));
                return view;
            } else {
                this.phoneInput.setText(mobileNumber2);
                return view;
            }
        } else {
            this.countryCodeView.setText(currentRegion.dialCode);
            String dialCode2 = currentRegion.dialCode.trim().replaceAll(" ", "");
            String mobileNumber4 = mobileNumber2.trim().replaceAll(" ", "");
            // This is always true after the prefix match above, since both strings are normalized
            // the same way. For example, dial code "+44" leaves "7700900123" in the input field.
            if (mobileNumber4.startsWith(dialCode2)) {
                this.phoneInput.setText(mobileNumber4.substring(dialCode2.length()));
            }
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String dialCode;
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 5 and 7 come from UserExistsListener (privacy-policy and code screens); request
        // 8 comes from the region picker opened by RegisterClickListener.
        switch (requestCode) {
            case 5:
            case 7:
                // Result -98 with data shows the error text the child screen returned. Result 100
                // passes the child's result straight up and closes this activity. Other codes are
                // ignored.
                if (resultCode != -98) {
                    if (resultCode == 100) {
                        getActivity().setResult(resultCode, data);
                        getActivity().finish();
                    }
                } else if (data != null) {
                    String errorMessage = data.getStringExtra("PrivacyPolicyFragment$OTPRequestErrMsg");
                    MiscUtils.showToast(getContext(), errorMessage, false);
                }
                break;
            case 8:
                // Result -99 or no data keeps the current dial code; otherwise the code picked in
                // RegionItemViewHolder replaces it.
                if (resultCode == -99 || data == null) {
                    break;
                }
                dialCode = data.getStringExtra("PhoneRegionListFragment$SelectedDialCode");
                this.countryCodeView.setText(dialCode);
        }
    }
}
