package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetHeadProfileListCompleteListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Waits for the user data to be ready, then answers one head profile query: kind 0 the mapped
 * list, 1 the measured list, 2 the active profile. Any result other than 100 is passed on with no
 * data.
 */
@JsonAdapter(HeadProfileCallback.NotSaved.class)
public final class HeadProfileCallback implements StatusListener {
    public final BaseAccountMgr accountMgr;
    public final Object listener;
    public final int kind;

    public HeadProfileCallback(BaseAccountMgr accountMgr, Object listener, int kind) {
        this.accountMgr = accountMgr;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onResult(int code) {
        SXFIUserInfo userInfo = accountMgr.userInfo;
        boolean ok = code == 100 && userInfo != null;
        switch (kind) {
            case 0:
                ((OnGetHeadProfileListCompleteListener) listener).onGetHeadProfileList(code, ok ? userInfo.getMappedProfileList() : null, null);
                return;
            case 1:
                ((OnGetHeadProfileListCompleteListener) listener).onGetHeadProfileList(code, ok ? userInfo.getMeasuredProfileList() : null, null);
                return;
            default:
                ((OnGetActiveHeadProfileCompleteListener) listener).onGetHeadProfile(code, ok ? userInfo.getActiveSXFIHeadProfile() : null, null);
        }
    }

    /** A waiting query is no user data: in the saved user data it is null, which restores as no listener. */
    static final class NotSaved implements JsonSerializer<HeadProfileCallback> {
        @Override
        public JsonElement serialize(HeadProfileCallback callback, Type type, JsonSerializationContext context) {
            return JsonNull.INSTANCE;
        }
    }
}
