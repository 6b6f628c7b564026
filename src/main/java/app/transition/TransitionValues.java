/*
 * Holds the values captured for one view during a transition, keyed by name, along with a list of
 * target ids. Two instances are equal when they refer to the same view object and have equal value
 * maps. hashCode combines the same two parts, so targetIds never affect equality or hashing.
 */
package app.transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {
    public final HashMap values = new HashMap();
    public final ArrayList targetIds = new ArrayList();
    public final View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof TransitionValues) {
            TransitionValues o = (TransitionValues) object;
            if (this.view == o.view && this.values.equals(o.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }

    @Override
    public final String toString() {
        String s = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n" + "    view = " + this.view + "\n"
                + "    values:";
        // Each entry is written as four spaces, then the key, a colon and the value, followed by a
        // newline.
        for (String k : (Set<String>) this.values.keySet()) {
            s = s + "    " + k + ": " + this.values.get(k) + "\n";
        }
        return s;
    }
}
