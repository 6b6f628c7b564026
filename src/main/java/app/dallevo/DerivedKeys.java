/*
 * Holds five byte arrays from a key derivation and gives them value semantics. Two instances are
 * equal, hash alike and print alike when each array matches element by element, not by reference.
 * The arrays are stored as passed, so later changes by the caller show through.
 */
package app.dallevo;

import java.util.Arrays;

public final class DerivedKeys {
    public final byte[] prk;
    public final byte[] ltk;
    public final byte[] phoneAlias;
    public final byte[] kPhoneProof;
    public final byte[] kFinalProof;

    public DerivedKeys(byte[] prk, byte[] ltk, byte[] phoneAlias, byte[] kPhoneProof, byte[] kFinalProof) {
        this.prk = prk;
        this.ltk = ltk;
        this.phoneAlias = phoneAlias;
        this.kPhoneProof = kPhoneProof;
        this.kFinalProof = kFinalProof;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DerivedKeys)) return false;
        DerivedKeys other = (DerivedKeys) o;
        // Arrays.equals treats two null fields as equal and a null against a non-null as unequal.
        if (!Arrays.equals(this.prk, other.prk)) return false;
        if (!Arrays.equals(this.ltk, other.ltk)) return false;
        if (!Arrays.equals(this.phoneAlias, other.phoneAlias)) return false;
        if (!Arrays.equals(this.kPhoneProof, other.kPhoneProof)) return false;
        if (!Arrays.equals(this.kFinalProof, other.kFinalProof)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the five content hashes with the usual multiplier 31, in field order; a null array
        // hashes to 0.
        int result = Arrays.hashCode(this.prk);
        result = result * 31 + Arrays.hashCode(this.ltk);
        result = result * 31 + Arrays.hashCode(this.phoneAlias);
        result = result * 31 + Arrays.hashCode(this.kPhoneProof);
        result = result * 31 + Arrays.hashCode(this.kFinalProof);
        return result;
    }

    @Override
    public String toString() {
        return "DerivedKeys(prk=" + Arrays.toString(this.prk) + ", ltk=" + Arrays.toString(this.ltk) + ", phoneAlias=" + Arrays.toString(this.phoneAlias) + ", kPhoneProof=" + Arrays.toString(this.kPhoneProof) + ", kFinalProof=" + Arrays.toString(this.kFinalProof) + ")";
    }
}
