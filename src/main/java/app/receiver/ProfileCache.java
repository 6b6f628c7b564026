package app.receiver;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Profile JSON objects cached by access token.
 */
public abstract class ProfileCache {

    /**
     * Keyed by access token. ConcurrentHashMap rejects null keys and values.
     */
    public static final ConcurrentHashMap profiles = new ConcurrentHashMap<>();

}
