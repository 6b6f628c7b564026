/*
 * Holds a mutable width and height. The no-argument constructor gives a 1 by 1 size, and toString
 * joins the two values with an x.
 */
package app.animation;

/**
 * 寸法を表す。
 */
public final class Dimensions {

    /**
     * 幅。
     */
    public float width;
    /**
     * 高さ。
     */
    public float height;

    public Dimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Dimensions() {
        this(1, 1);
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }
}
