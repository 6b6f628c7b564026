package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/** One users/me result as CloudApiManager.parseUserInfo reads it. */
public final class ProfileRecord {
    /** The email, phone or display id, as usesDisplayId tells. */
    public String userName;
    public boolean usesDisplayId;
    public boolean verified;
    public String firstName;
    public String lastName;
    public String country;
    public boolean consentPromo;
    public ArrayList<TokenWrapper> products;
    public String activateStatus;
    public long activateExpiry;
    /** The active head profile and the recent list; null when the user has none. */
    public ProfilePair headProfilePair;
    public ArrayList<TokenHolder> oauthAccounts;
}
