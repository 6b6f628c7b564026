package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/** The user's head profile cluster: the active head profile and the recent (mapped) ones. */
public final class ProfilePair {
    public final int kind;
    public final boolean flag;
    public SXFIHeadProfileInfo headProfile;
    public ArrayList<SXFIHeadProfileInfo> recentProfiles;

    public ProfilePair(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
