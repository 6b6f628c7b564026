/*
 * Builds a space-separated list of name/version tokens once, at construction. On request it
 * appends the entries found at that moment in a shared set held by a TypedWrapper, whose delegate
 * must be a HashSet; that set is locked while it is read.
 */
package app.device.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class VersionInfo {

    public final String versionString;
    public final TypedWrapper holder;

    public VersionInfo(Set<LibraryVersion> versions, TypedWrapper holder) {
        this.versionString = toVersionString(versions);
        this.holder = holder;
    }

    /**
     * Each entry becomes name/version, with a single space only between entries; for example a/1
     * and b/2 give "a/1 b/2", in the set's iteration order. An empty set gives an empty string.
     */
    public static String toVersionString(Set<LibraryVersion> versions) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = versions.iterator();
        while (it.hasNext()) {
            LibraryVersion version = it.next();
            sb.append(version.libraryName);
            sb.append('/');
            sb.append(version.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public final String describe() {
        TypedWrapper holder = this.holder;
        Set latest;
        // The set's own monitor is the lock, so the set is read under the same lock used by any
        // code that synchronizes on it.
        synchronized ((HashSet) holder.delegate) {
            latest = Collections.unmodifiableSet((HashSet) holder.delegate);
        }
        if (latest.isEmpty()) {
            return this.versionString;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(this.versionString);
            sb.append(' ');
            Set r = null;
            synchronized ((HashSet) holder.delegate) {
                // The entries are copied into a LinkedHashSet under the lock, so formatting
                // iterates the copy rather than the shared set; for example a fixed part "a/1" and
                // a held entry c/3 give "a/1 c/3".
                r = Collections.unmodifiableSet(new LinkedHashSet((HashSet) holder.delegate));
            }
            sb.append(toVersionString(r));
            return sb.toString();
        }
    }
}
