// Stand-in for Tink's EngineFactory strategy (com.google.crypto.tink, not served here): creates an engine
// (a Cipher, Mac, ...) for an algorithm name.
package app.crypto;

import java.security.GeneralSecurityException;

public interface CipherProvider {
    Object createCipher(String algorithm) throws GeneralSecurityException;
}
