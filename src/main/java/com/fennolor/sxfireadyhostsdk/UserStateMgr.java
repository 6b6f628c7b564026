package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/**
 * Two uses share this class, chosen by kind. The singleton (kind 0) keeps the product JSON state:
 * context, JSON converter and lastQueryTime, the server's last update of the product JSON list
 * (-1 until queried or after logout). Kind 2 carries one users/me result: the activation status
 * and expiry and the registered products.
 */
public final class UserStateMgr {
    public static volatile UserStateMgr instance;
    public final int kind;
    public Object context;
    public com.google.gson.Gson jsonConverter;
    public long lastQueryTime = -1L;
    public String authStatusText;
    public long expiry;
    public ArrayList _tokens;

    public UserStateMgr(int kind) {
        this.kind = kind;
    }

    public static UserStateMgr getInstance() {
        if (instance == null) {
            synchronized (UserStateMgr.class) {
                if (instance == null) {
                    instance = new UserStateMgr(0);
                }
            }
        }
        return instance;
    }
}
