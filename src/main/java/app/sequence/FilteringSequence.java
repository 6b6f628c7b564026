/*
 * Holds a source sequence, a predicate and a mode; iterator() returns a new FilterIterator when
 * mode is 0 and a new LeAudioConnectionManager over this sequence for any other mode.
 */
package app.sequence;

import app.audio.LeAudioConnectionManager;

import java.util.Iterator;

import app.model.Artist;

public final class FilteringSequence implements Sequence {
    public final int mode;
    public final Sequence source;
    public final Artist predicate;

    public FilteringSequence(Sequence source, Artist predicate, int mode) {
        this.mode = mode;
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final Iterator iterator() {
        switch(this.mode) {
            case 0: {
                return new FilterIterator(this);
            }
            default: {
                return new LeAudioConnectionManager(this);
            }
        }
    }
}
