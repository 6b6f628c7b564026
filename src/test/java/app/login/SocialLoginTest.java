/*
 * Exercises social sign-in on LoginFragment by playing each provider's side by hand. The test
 * clicks a button and captures the activity started for a result; for WeChat it builds
 * WXEntryActivity and calls onResp instead. It then feeds back an answer in the form the client
 * library expects. The app exchanges that answer with the in-memory Start.gateway, which the tests
 * seed through linkAccount or weChatCodes, and finishes with result code 100 and a token the
 * gateway knows. A provider id with no linked account leads to the terms screen and sign-up
 * through SignUpTest.agree.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import cloud.CloudGateway;
import com.fennolor.apps.superxfiplayer.activities.InfoActivity;
import com.fennolor.apps.superxfiplayer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Social login on LoginFragment through the served client libraries; the sign-in service's answer is the test's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialLoginTest {
    /**
     * Extra key for the session token in the result intent, checked against Start.gateway.tokens.
     */
    private static final String TOKEN = "com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN";

    /**
     * Runs after every test and clears both the Facebook session and the cloud sign-in.
     */
    @After
    public void signOut() throws Exception {
        // LoginManager is a process-wide singleton, so its session is logged out here as well as
        // the cloud state.
        com.facebook.login.LoginManager.getInstance().logOut();
        CloudState.signOut();
    }

    private static LoginFragment loginScreen() throws Exception {
        // Providers are installed before the launch and licencePassed is called after it, in the
        // same order as SignUpTest's welcome.
        CloudState.installProviders();
        // Unlike SignUpTest's welcome, this launch passes the EXTRA_START_WITH_LOGIN extra string.
        Activity activity = Start.launch("FullScreenActivity", "com.fennolor.apps.superxfiplayer.ACTION_LOGIN",
                "com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN:bool=true");
        CloudState.licencePassed();
        return (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LoginZiiServerFragment");
    }

    /**
     * Creates the listener account and records a link under the provider's name. The tests pass
     * the same id to the provider's answer, and that match is what the sign-in finds.
     */
    private static void linkAccount(String provider, String oauthUserId) {
        JsonObject link = new JsonObject();
        link.addProperty("userId", oauthUserId);
        // addUser returns the created User, and its oauth JsonObject takes the link under the
        // provider key.
        Start.gateway.addUser("listener@example.com", "correct-horse").oauth.add(provider, link);
    }

    /** The Facebook button: the library opens its sign-in activity for a result; the sign-in service answers with a token. */
    private static Activity facebookAnswers(LoginFragment login, String userId) {
        Activity activity = login.requireActivity();
        login.requireView().findViewById(2131296791).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so it can be taken only
        // once.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        // The library's own request is read back from the started intent so that the result is
        // built for that same request.
        LoginClient.Request request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the app's Facebook id and the given userId, with public_profile and email
        // granted; the remaining optional arguments are null.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        // Delivering RESULT_OK with this intent hands the token to the Facebook client's result
        // handling, as if its sign-in screen had finished.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);
        return activity;
    }

    @Test
    public void facebookTokenLogsInTheLinkedAccount() throws Exception {
        LoginFragment login = loginScreen();
        linkAccount("facebook", "fb-user-1");
        Activity activity = facebookAnswers(login, "fb-user-1");
        // Sign-in completes asynchronously, so the test waits until the login activity finishes.
        CloudState.await(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(activity).getResultIntent().getStringExtra(TOKEN)));
    }

    /** A Facebook user the cloud doesn't know: the terms, then the sign-up makes the account and signs it in. */
    @Test
    public void newFacebookUserSignsUp() throws Exception {
        // fb-user-2 has no linked account, so the login opens the terms screen instead of
        // finishing.
        Activity activity = facebookAnswers(loginScreen(), "fb-user-2");
        // peek leaves the recorded start in place for the get on the next line.
        CloudState.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, terms).setup().get();
        PrivacyFragment privacy = SignUpTest.agree(info);
        CloudState.await(() -> privacy.progressDialog == null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, shadowOf(info).getResultCode());
        // The new account is stored under the provider and user id joined by a colon, not under an
        // email.
        CloudGateway.User account = Start.gateway.users.get("facebook:fb-user-2");
        assertEquals("fb-user-2", account.oauth.getAsJsonObject("facebook").get("userId").getAsString());
        // Identity comparison: the token must map to this very User object.
        assertTrue(Start.gateway.tokens.get(shadowOf(info).getResultIntent().getStringExtra(TOKEN)) == account);
    }

    @Test
    public void googleAccountLogsInTheLinkedAccount() throws Exception {
        LoginFragment login = loginScreen();
        linkAccount("google", "g-user-1");
        Activity activity = login.requireActivity();
        // The code keeps the Google entry hidden; its sign-in path stays: the client's intent, request 1.
        View google = login.requireView().findViewById(2131296794);
        // The view is GONE, yet performClick still runs its listener, so the sign-in path can be
        // tested.
        assertEquals(View.GONE, google.getVisibility());
        google.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The sign-in service's answer: the status and the account (in the library's own JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-user-1\",\"tokenId\":\"g-id-token\","
                + "\"email\":\"listener@example.com\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // A success status together with an account whose id, g-user-1, matches the link made
        // above.
        Intent answer = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);

        // Sign-in completes asynchronously, so the test waits until the login activity finishes.
        CloudState.await(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(activity).getResultIntent().getStringExtra(TOKEN)));
    }

    /** WeChat answers the app's request by calling its WXEntryActivity with an authorization code. */
    private static void weChatAnswers(LoginFragment login, String code) {
        // Resetting first means a null toast after the click shows that this click raised none.
        ShadowToast.reset();
        login.requireView().findViewById(2131296792).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // WXEntryActivity is built directly, the way WeChat's app would start it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = code;
        // onResp with ERR_OK passes the code on for exchange, and the entry activity must finish
        // itself afterwards.
        entry.onResp(answer);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatCodeIsExchangedAndLogsInTheLinkedAccount() throws Exception {
        LoginFragment login = loginScreen();
        Activity activity = login.requireActivity();
        // a code WeChat's token service doesn't know: the failure toast
        weChatAnswers(login, "wx-unknown");
        // The failure is reported only by a toast, so the test waits for one to appear.
        CloudState.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(2131886533), ShadowToast.getTextOfLatestToast());

        // the code WeChat's app gave for the sign-in of a user linked to an account (the ids the service derives from it)
        JsonObject link = new JsonObject();
        link.addProperty("userId", "unionid-wx-code");
        link.addProperty("openId", "openid-wx-code");
        // The link sits under the key tencent and carries both userId and openId.
        Start.gateway.addUser("listener@example.com", "correct-horse").oauth.add("tencent", link);
        // The gateway's token exchange accepts only codes listed in weChatCodes, which is why
        // wx-unknown failed above.
        Start.gateway.weChatCodes.add("wx-code");
        weChatAnswers(login, "wx-code");
        // Sign-in completes asynchronously, so the test waits until the login activity finishes.
        CloudState.await(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(activity).getResultIntent().getStringExtra(TOKEN)));
    }
}
