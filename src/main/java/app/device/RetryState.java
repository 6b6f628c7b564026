/*
 * Holds a pending flag and a retry counter, both initially cleared.
 */
package app.device;

public class RetryState
{
    public boolean pending;
    public int retryCount;

    public RetryState() { }
}
