/*
 * Holds a mutable attempt count next to a fixed maximum, with no logic of its own.
 */
package app.dallevo;

public final class RetryCounter {
    public int attempts;
    public final int maxAttempts;

    public RetryCounter(int attempts, int maxAttempts) {
        this.attempts = attempts;
        this.maxAttempts = maxAttempts;
    }
}
