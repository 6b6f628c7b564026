// Stand-in for Play-services measurement (play-services-measurement, not served here): the consent state of one setting character ('0' denied, '1' granted).
package app.measurement;

public final class AccountMgrFactory {
    private AccountMgrFactory() {
    }

    public static Accounts forChar(char c) {
        return c == '1' ? Accounts.GRANTED : c == '0' ? Accounts.DENIED : Accounts.UNINITIALIZED;
    }
}
