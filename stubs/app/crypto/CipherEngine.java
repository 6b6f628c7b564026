// Stand-in for Tink's EngineWrapper (com.google.crypto.tink, not served here): creates an engine for an
// algorithm name from one security provider.
package app.crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface CipherEngine {
    Object create(String algorithm, Provider provider) throws java.security.GeneralSecurityException;
}
