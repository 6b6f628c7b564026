package app.pelvibex;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The running state of a name-list query: the chunks of names sent (base), the replies read
 * (state counts them), and the collected flags (map, current). The emoji2 processor R8 had merged
 * into this class comes from androidx.emoji2 itself.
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
}
