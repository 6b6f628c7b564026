package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.registration.PhoneNumberFragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Phone sign-up (PhoneNumberFragment, "MobileConfirmationFragment"): the E.164 check before any request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneNumberScreenTest {

    @After
    public void stopGateway() {
        if (Start.gateway != null) Start.gateway.stop();
    }

    @Test
    public void onlyAnE164NumberGoesToTheServer() throws Exception {
        CloudState.installProviders();
        // What the sign-up screen leaves for the phone screens (as LoginFragment.startPrivacyPolicy does), login type 1 = phone.
        ((Common) Common.appContext).pendingDevice = new ResendCodeTimer(1, "SXFI", false, true, null, null, null, null, null);
        Activity activity = Start.launch("FullScreenActivity", null, "FullScreenActivity.FRAGMENT_TYPE=MobileConfirmationFragment");
        CloudState.licencePassed();
        PhoneNumberFragment phone = (PhoneNumberFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("MobileConfirmationFragment");
        phone.countryCodeView.setText("+65");
        phone.phoneInput.setText("91a4");
        activity.findViewById(R.id.button_next).performClick();
        assertEquals(phone.getString(R.string.xfi_user_register_phone_empty_msg), ShadowToast.getTextOfLatestToast());
        assertNull(phone.progressDialog);

        phone.phoneInput.setText("9123 4567");
        activity.findViewById(R.id.button_next).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotNull(phone.progressDialog);
        assertEquals("+6591234567", phone.userData.number);
    }
}
