package geometry;

import android.graphics.PointF;

/**
 * Plane geometry for the derived landmark points of LandmarkPointResolver. A null input point gives
 * a null result.
 */
public final class PointGeometry {

    private PointGeometry() {
    }

    public static PointF midpoint(PointF a, PointF b) {
        return interpolate(a, b, 0.5D);
    }

    /** The point a + (b - a) * t: t 0 is a, t 1 is b, other values lie on the line beyond or between. */
    public static PointF interpolate(PointF a, PointF b, double t) {
        if (a == null || b == null) {
            return null;
        }
        return new PointF((float) (a.x + (b.x - a.x) * t), (float) (a.y + (b.y - a.y) * t));
    }

    /** Where the line through a1 and a2 meets the line through b1 and b2; null for parallel lines. */
    public static PointF intersection(PointF a1, PointF a2, PointF b1, PointF b2) {
        if (a1 == null || a2 == null || b1 == null || b2 == null) {
            return null;
        }
        double d = (double) (a1.x - a2.x) * (b1.y - b2.y) - (double) (a1.y - a2.y) * (b1.x - b2.x);
        if (d == 0.0D) {
            return null;
        }
        double a = (double) a1.x * a2.y - (double) a1.y * a2.x;
        double b = (double) b1.x * b2.y - (double) b1.y * b2.x;
        return new PointF((float) ((a * (b1.x - b2.x) - (a1.x - a2.x) * b) / d),
                (float) ((a * (b1.y - b2.y) - (a1.y - a2.y) * b) / d));
    }

    /**
     * The point at x on the line through `through` parallel to the line from a to b. A vertical
     * a-b line gives the point straight above or below `through` at the same distance as a to b.
     */
    public static PointF parallelPointAt(PointF a, PointF b, PointF through, float x) {
        if (a == null || b == null || through == null) {
            return null;
        }
        float dx = b.x - a.x;
        if (dx == 0.0f) {
            return new PointF(through.x, through.y + (b.y - a.y));
        }
        float slope = (b.y - a.y) / dx;
        return new PointF(x, through.y + slope * (x - through.x));
    }
}
