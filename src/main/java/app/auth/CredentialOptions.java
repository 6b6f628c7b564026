/*
 * Holds two sign-in options: a force-refresh flag taken from a MessengerStub's first slot and an
 * account name taken from its second slot. Instances compare and hash by value. DEFAULT_SIGN_IN is
 * built once, at class load, with the flag set to false.
 */
package app.auth;

import app.registration.MessengerStub;

import java.util.Arrays;

import util.EqualityUtil;

import options.GoogleSignInOptionsHolder;

public final class CredentialOptions implements GoogleSignInOptionsHolder {
    public static final CredentialOptions DEFAULT_SIGN_IN;

    static {
        MessengerStub messengerStub = new MessengerStub(14, false);
        messengerStub.first = Boolean.FALSE;
        DEFAULT_SIGN_IN = new CredentialOptions(messengerStub);
    }

    public final String accountName;
    public final boolean forceRefresh;

    public CredentialOptions(MessengerStub messengerStub) {
        // The first slot must hold a Boolean: null throws NullPointerException on unboxing, and
        // any other type throws ClassCastException.
        this.forceRefresh = ((Boolean) messengerStub.first).booleanValue();
        this.accountName = (String) messengerStub.second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CredentialOptions)) {
            return false;
        }
        CredentialOptions other = (CredentialOptions) obj;
        return EqualityUtil.equal(null, null) && this.forceRefresh == other.forceRefresh && EqualityUtil.equal(this.accountName, other.accountName);
    }

    @Override
    public final int hashCode() {
        // The hash covers the same two fields that equals compares, so equal instances hash alike.
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.forceRefresh), this.accountName});
    }
}
