// Stand-in for firebase-installations' PersistedInstallationEntry (not served here): the stored
// installation entry a copy of its builder in the SDK (AnalyticsManager.build) creates. Only the
// constructor that builder calls.
package com.google.firebase.installations.local;

public class PersistedInstallationEntry {
    public final String firebaseInstallationId;
    public final int registrationStatus;
    public final String authToken;
    public final String refreshToken;
    public final Long expiresInSecs;
    public final Long tokenCreationEpochInSecs;
    public final String fisError;

    public PersistedInstallationEntry(String firebaseInstallationId, int registrationStatus, String authToken,
                                      String refreshToken, Long expiresInSecs, Long tokenCreationEpochInSecs,
                                      String fisError) {
        this.firebaseInstallationId = firebaseInstallationId;
        this.registrationStatus = registrationStatus;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
        this.fisError = fisError;
    }
}
