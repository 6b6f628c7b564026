// Stand-in for javax.inject.Provider (as used by Firebase DataTransport's generated factories, not served here).
package app.inject;

public interface ValueProvider {
    Object get();
}
