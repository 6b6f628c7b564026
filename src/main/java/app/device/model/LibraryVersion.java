/*
 * Immutable pair of a library name and a version string. Equality, hashing and the text form all
 * use both fields, so instances work as set members or map keys.
 */
package app.device.model;

import java.util.Objects;

public final class LibraryVersion {

    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only the version is checked for null here, but equals and hashCode call methods on
        // libraryName, so it must be non-null too.
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        boolean cond = false;
        if (o == this) {
            return true;
        } else if (o instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) o;
            String s = libraryVersion.libraryName;
            String s2 = this.libraryName;
            if (s2.equals(s) && this.version.equals(libraryVersion.version)) {
                cond = true;
            }
        }
        return cond;
    }

    @Override
    public final int hashCode() {
        // The name hash is XORed with 1000003 and multiplied by 1000003 before the version hash is
        // XORed in, so swapping the two strings usually changes the result.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        sb.append(this.version);
        sb.append("}");
        return sb.toString();
    }
}
