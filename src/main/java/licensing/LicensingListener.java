package licensing;

/** Receives the outcome of a licence activation as an SXFIStatusCode value. */
public interface LicensingListener {
    void onLicenseResult(int status);
}
