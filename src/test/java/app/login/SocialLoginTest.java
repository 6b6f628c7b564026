package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import com.fennolor.apps.superxfiplayer.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Social login on LoginFragment through the served client libraries; the sign-in service's answer is the test's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialLoginTest {
    private static final String TOKEN = "com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN";

    @After
    public void signOut() throws Exception {
        com.facebook.login.LoginManager.getInstance().logOut();
        CloudState.signOut();
    }

    private static LoginFragment loginScreen() throws Exception {
        CloudState.installProviders();
        Activity activity = Start.launch("FullScreenActivity", "com.fennolor.apps.superxfiplayer.ACTION_LOGIN",
                "com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN:bool=true");
        CloudState.licencePassed();
        return (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LoginZiiServerFragment");
    }

    private static void linkAccount(String provider, String oauthUserId) {
        JsonObject link = new JsonObject();
        link.addProperty("userId", oauthUserId);
        Start.gateway.addUser("listener@example.com", "correct-horse").oauth.add(provider, link);
    }

    @Test
    public void facebookTokenLogsInTheLinkedAccount() throws Exception {
        LoginFragment login = loginScreen();
        linkAccount("facebook", "fb-user-1");
        Activity activity = login.requireActivity();
        // The Facebook button: the library opens its sign-in activity for a result.
        login.requireView().findViewById(2131296791).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());

        // The sign-in service's answer: a token for the requested permissions.
        LoginClient.Request request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);

        CloudState.await(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(activity).getResultIntent().getStringExtra(TOKEN)));
    }

    @Test
    public void googleAccountLogsInTheLinkedAccount() throws Exception {
        LoginFragment login = loginScreen();
        linkAccount("google", "g-user-1");
        Activity activity = login.requireActivity();
        // The code keeps the Google entry hidden; its sign-in path stays: the client's intent, request 1.
        View google = login.requireView().findViewById(2131296794);
        assertEquals(View.GONE, google.getVisibility());
        google.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The sign-in service's answer: the status and the account (in the library's own JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-user-1\",\"tokenId\":\"g-id-token\","
                + "\"email\":\"listener@example.com\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        Intent answer = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);

        CloudState.await(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(activity).getResultIntent().getStringExtra(TOKEN)));
    }

    @Test
    public void weChatCodeIsExchangedAndLogsInTheLinkedAccount() throws Exception {
        LoginFragment login = loginScreen();
        JsonObject link = new JsonObject();
        link.addProperty("userId", "wx-union-1");
        link.addProperty("openId", "wx-open-1");
        Start.gateway.addUser("listener@example.com", "correct-horse").oauth.add("tencent", link);
        // The WeChat service's token exchange: a plain stand-in on 127.0.0.1.
        HttpServer weChat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        weChat.createContext("/sns/oauth2/access_token", exchange -> {
            byte[] reply = "{\"access_token\":\"wx-token\",\"openid\":\"wx-open-1\",\"unionid\":\"wx-union-1\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        weChat.start();
        String host = WXEntryActivity.apiHost;
        WXEntryActivity.apiHost = "http://127.0.0.1:" + weChat.getAddress().getPort();
        try {
            Activity activity = login.requireActivity();
            login.requireView().findViewById(2131296792).performClick();
            assertEquals(null, ShadowToast.getTextOfLatestToast());

            // WeChat answers the app's request by calling its WXEntryActivity with the authorization code.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.errCode = BaseResp.ErrCode.ERR_OK;
            answer.code = "wx-code";
            entry.onResp(answer);
            assertTrue(entry.isFinishing());

            CloudState.await(activity::isFinishing);
            assertEquals(100, shadowOf(activity).getResultCode());
            assertTrue(Start.gateway.tokens.containsKey(shadowOf(activity).getResultIntent().getStringExtra(TOKEN)));
        } finally {
            WXEntryActivity.apiHost = host;
            weChat.stop(0);
        }
    }
}
