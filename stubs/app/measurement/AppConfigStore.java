// Stand-in for Play-services measurement (play-services-measurement, not served here): the app config store.
package app.measurement;

public class AppConfigStore {
    public void ensureInitialized() {
    }

    public long getVersion() {
        return 0L;
    }

    public long getEligibility() {
        return 0L;
    }

    public boolean isPackageAllowed(String packageName, String configPackage) {
        return false;
    }
}
