// Stand-in for Play-services measurement (play-services-measurement, not served here): the consent types, in the order their codes are written.
package app.measurement;

public enum ConsentKey {
    AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
}
