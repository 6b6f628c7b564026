/*
 * asSequence wraps an iterator in an IteratorSequence and then a OnceSequence. toList drains a
 * sequence: the shared EmptyList.EMPTY when it has no elements, the result of X1_2.A for exactly
 * one, and a new ArrayList otherwise.
 */
package app.sequence;

import app.collections.EmptyList;

import com.google.android.gms.internal.measurement.X1_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class SequenceUtilsKt extends SequenceBase {
    public static Sequence asSequence(Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return new OnceSequence(new IteratorSequence(iterator));
    }

    public static List toList(Sequence sequence) {
        Iterator iterator = sequence.iterator();
        if(!iterator.hasNext()) {
            return EmptyList.EMPTY;
        }
        Object first = iterator.next();
        if(!iterator.hasNext()) {
            return X1_2.A(first);
        }
        ArrayList list = new ArrayList();
        list.add(first);
        // The do-while is entered only after the second hasNext check succeeded, so the first next
        // here always has an element.
        do {
            list.add(iterator.next());
        }
        while(iterator.hasNext());
        return list;
    }
}
