/*
 * Lazily yields the elements of a wrapped sequence for which the predicate returns false. hasNext
 * and next both call advanceToNext only when state is -1, which pulls from sourceIterator until a
 * passing element is cached in nextValue or the source runs out. next then hands out the cached
 * element and resets state, so repeated hasNext calls never skip elements. Removal is unsupported.
 */
package app.sequence;

import app.audio.LeAudioConnectionManager;

import app.input.PinTextWatcher;

import app.markers.Marker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilterIterator implements Iterator, Marker {
    public Object nextValue;
    public final Iterator sourceIterator;
    public final FilteringSequence source;
    // -1: not computed yet, 0: no more elements, 1: nextValue holds the next element
    public int state;

    public FilterIterator(FilteringSequence filteringSequence) {
        this.source = filteringSequence;
        // The underlying iterator is built from the wrapped sequence's own source, cast to
        // FilteringSequence.
        this.sourceIterator = new LeAudioConnectionManager((FilteringSequence)filteringSequence.source);
        this.state = -1;
    }

    @Override  // java.util.Iterator
    public final boolean hasNext() {
        if(this.state == -1) {
            this.advanceToNext();
        }
        return this.state == 1;
    }

    @Override  // java.util.Iterator
    public final Object next() {
        if(this.state == -1) {
            this.advanceToNext();
        }
        if(this.state == 0) {
            throw new NoSuchElementException();
        }
        Object value = this.nextValue;
        // Dropping the cached reference and resetting state to -1 makes the following hasNext or
        // next pull a fresh element.
        this.nextValue = null;
        this.state = -1;
        return value;
    }

    @Override  // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final void advanceToNext() {
        for(Iterator iterator = this.sourceIterator; iterator.hasNext(); ) {
            Object element = iterator.next();
            // Elements for which the predicate returns true are skipped; the predicate's result is
            // cast to Boolean and unboxed.
            if(!((Boolean)((PinTextWatcher)this.source.predicate).invoke(element))) {
                this.nextValue = element;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }
}
