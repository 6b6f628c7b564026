// Stand-in for Play-services measurement (play-services-measurement, not served here): a consent state read from one setting character.
package app.measurement;

public enum Accounts {
    UNINITIALIZED, DENIED, GRANTED
}
