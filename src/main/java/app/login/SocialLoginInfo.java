package app.login;

/**
 * The social account a login was tried with, kept so that status 117 (no such account) can go
 * on to sign up with the same values: the email, the user id, the open id and the token, in
 * that order. Any of them may be null.
 */
public final class SocialLoginInfo {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /** The last argument is the callers' mask of values left out; it is not read. */
    public SocialLoginInfo(Object first, Object second, Object third, Object fourth, int mask) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
