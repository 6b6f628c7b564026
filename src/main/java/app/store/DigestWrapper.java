/*
 * Pairs a given MessageDigest with its own newly created HashBuffer and exposes that buffer
 * through the Hasher interface.
 */
package app.store;

import java.security.MessageDigest;

import app.pool.HashBuffer;
import app.pool.Hasher;

public final class DigestWrapper implements Hasher {
    public final MessageDigest digest;
    public final HashBuffer buffer;

    public DigestWrapper(MessageDigest digest) {
        this.buffer = new HashBuffer();
        this.digest = digest;
    }

    @Override  // Hasher
    public final HashBuffer getBuffer() {
        return this.buffer;
    }
}
