package app.pelvibex;

import app.emoji.FlatTable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The two constructors build different shapes: the no-argument one uses list and map containers
 * with state 0, the other wraps a q_2 with state 1.
 */
public final class EmojiSequence {

    public final Object base;
    public int state;
    public int lastCodepoint;
    public int depth;
    public Object map;
    public Object current;

    public EmojiSequence() {
        this.base = new ArrayList<>();
        this.state = 0;
        this.lastCodepoint = 0;
        this.depth = 0;
        this.map = new TreeMap<>();
        this.current = new ArrayList<>();
    }

    /**
     * base and current start as the same object, so reset() returns to this starting point.
     */
    public EmojiSequence(androidx.emoji2.text.q_2 base) {
        this.state = 1;
        this.base = base;
        this.current = base;
    }

    /**
     * Only valid on instances built with the q_2 constructor; on a no-argument instance the cast
     * throws ClassCastException because base is an ArrayList.
     */
    public void reset() {
        this.state = 1;
        this.current = (androidx.emoji2.text.q_2) base;
        this.depth = 0;
    }

    /**
     * Requires current to be a q_2. Otherwise the cast throws.
     */
    public boolean isEmojiPresentation() {
        FlatTable table = ((androidx.emoji2.text.q_2) current).b.b();
        int offset = table.offset(6);
        // A zero offset means slot 6 is absent, so the result falls through to the selector check.
        if (offset != 0 && ((ByteBuffer) table.buffer).get(offset + table.position) != 0) {
            return true;
        }
        // U+FE0F is the variation selector requesting emoji presentation
        return lastCodepoint == 0xFE0F;
    }
}
