/*
 * Declares one constant, IAPParameters, so the enum has a single instance.
 */
package app.sdk;

public enum IapParameter {
    IAPParameters;

    private IapParameter() {
    }
}
