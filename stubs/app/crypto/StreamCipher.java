// Stands in for the crypto library's feedback stream cipher (not served): one key byte per step, fed back with the plain byte.
package app.crypto;

public interface StreamCipher {
    int nextKeyByte();

    void advance(byte plain);
}
