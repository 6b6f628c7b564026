package login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennolor.apps.superxfiplayer.utils.Common;

import org.json.JSONObject;

/**
 * Receives the WeChat access token reply (request type 1) and passes it on to the login screen
 * as the local broadcast LOCAL_BROADCAST_WECHAT_LOGIN_RESULT: is_success, and on success the
 * unionid, openid, access_token, refresh_token and scope of the reply.
 */
public final class LoginHandler extends Handler {

    public LoginHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Intent intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_WECHAT_LOGIN_RESULT");
        boolean success = false;
        try {
            if (msg.obj != null) {
                JSONObject reply = new JSONObject((String) msg.obj);
                // An error reply carries errcode and no token.
                if (reply.has("access_token")) {
                    intent.putExtra("unionid", reply.optString("unionid"));
                    intent.putExtra("openid", reply.optString("openid"));
                    intent.putExtra("access_token", reply.optString("access_token"));
                    intent.putExtra("refresh_token", reply.optString("refresh_token"));
                    intent.putExtra("scope", reply.optString("scope"));
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("is_success", success);
        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
    }
}
