/*
 * Holds the drawing settings for one point sequence and formats them as a single line of text.
 */
package app.detection;

import app.util.ActionResolver;

public final class SequenceDrawInfo {
    public int[] colors;
    public int[] points;
    public int sequenceIndex;
    public int thickness;
    public boolean useBezier;

    public final String toString() {
        StringBuilder p = ActionResolver.newStringBuilder("[");
        for(int i : this.points) {
            p.append(i).append(",");
        }
        p.deleteCharAt(p.length() - 1);
        p.append("]");

        StringBuilder c = new StringBuilder().append("[");
        // Each value gets a trailing comma, and the last character is deleted after the loop.
        // Colors {255, 0} give "[255,0]", while an empty array deletes the opening bracket instead
        // and yields "]".
        for(int i : this.colors) {
            c.append(i).append(",");
        }
        c.deleteCharAt(c.length() - 1);
        c.append("]");

        return "SequenceIdx: " + this.sequenceIndex + " UseBezier: " + this.useBezier + " Thickness: " + this.thickness + " Color: " + c + " Points: " + p;
    }
}
