package app.sequence;

import app.markers.Marker;

import app.source.SourceIterator;
import app.source.SourceSequence;

import java.util.Iterator;

/**
 * Adapts a SourceSequence to Iterable; each iterator() call builds a new SourceIterator over the
 * same sequence.
 */
public final class SequenceIterable implements Iterable, Marker {
    public final SourceSequence sequence;

    public SequenceIterable(SourceSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final Iterator iterator() {
        return new SourceIterator(this.sequence);
    }
}
