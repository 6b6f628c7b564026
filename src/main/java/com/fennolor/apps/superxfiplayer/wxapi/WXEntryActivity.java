/*
 * Receives the WeChat open SDK's reply to a login request and starts the token exchange. onCreate
 * and onNewIntent pass the launching intent to the SDK, which calls back onReq or onResp on this
 * activity. A failed response is broadcast locally with is_success false. A successful auth
 * response has its one-time code built into an access-token URL that an AccessTokenThread fetches
 * in the background, reporting to the LoginHandler made in onCreate. onResp finishes the activity
 * on every call.
 */
package com.fennolor.apps.superxfiplayer.wxapi;

import login.LoginHandler;

import network.AccessTokenThread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI wxApi;
    public static final int DEFAULT_VALUE = 0;
    /** The WeChat API host of the token exchange (a setting: runs point it at a local stand-in). */
    public static String apiHost = "https://api.weixin.qq.com";
    /**
     * Created once per activity in onCreate and handed to each token thread, which reports its
     * result to it.
     */
    public LoginHandler authHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_key), false);
        authHandler = new LoginHandler();
        try {
            Intent intent = getIntent();
            // Exceptions from the SDK are only printed, so onResp may not run and nothing here
            // would finish the activity.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery rather than the
        // one that first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        // Any non-OK error code is reported as a failure with no further detail; no token request
        // is made.
        if(resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_WECHAT_LOGIN_RESULT");
            intent.putExtra("is_success", false);
            LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
        } else {
            // OK responses of other command types send no broadcast and start no request; they
            // only reach finish below.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                String code = ((SendAuth.Resp) resp).code;
                final String appId = getString(R.string.wechat_app_key);
                final String appSecret = getString(R.string.wechat_app_secret);
                // With code C the query ends in "&code=C&grant_type=authorization_code" after the
                // app id and secret read from resources; the code is appended without URL
                // encoding.
                String WeChatUrl = apiHost + "/sns/oauth2/access_token?" + "appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
                AccessTokenThread tokenThread = new AccessTokenThread();
                tokenThread.handler = authHandler;
                tokenThread.url = WeChatUrl;
                tokenThread.requestType = 1;
                // The request runs on its own thread, and finish below does not wait for it.
                tokenThread.start();
            }
        }

        finish();
    }
}
