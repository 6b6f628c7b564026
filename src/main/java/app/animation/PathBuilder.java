/*
 * Accumulates line segments to draw, plus a separate list of arc and rotation operations that
 * track a running heading in degrees. lineTo appends a segment, turns the heading toward the new
 * point through rotateTo, and then moves the current point. draw replays only the line segments
 * onto a Path through a Matrix. Both lists are held as Object and cast to ArrayList at each use.
 */
package app.animation;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

import shape.ArcSegment;
import shape.LineSegment;
import shape.PathSegment;
import shape.RotateSegment;
import shape.SegmentCommand;

public final class PathBuilder {

    public float startAngle;
    public float currentX;
    public float currentY;
    public float rotation;
    public float endAngle;

    public Object segments;
    public Object operations;

    public PathBuilder() {
        segments = new ArrayList<>();
        operations = new ArrayList<>();
        reset(0.0f, 270.0f, 0.0f);
    }

    /**
     * Stores centerX into both startAngle and currentY, and stores the startAngle argument into
     * rotation. endAngle wraps the sum into 0 to 360 when the sum is non-negative. Both lists are
     * emptied, so earlier segments are dropped.
     */
    public void reset(float centerX, float startAngle, float sweepAngle) {
        this.startAngle = centerX;
        this.currentX = 0.0f;
        this.currentY = centerX;
        this.rotation = startAngle;
        this.endAngle = (startAngle + sweepAngle) % 360.0f;
        ((ArrayList) segments).clear();
        ((ArrayList) operations).clear();
    }

    public void lineTo(float x, float y) {
        LineSegment line = new LineSegment();
        line.x = x;
        line.y = y;
        ((ArrayList) segments).add(line);

        ArcSegment arc = new ArcSegment(line, currentX, currentY);
        float angle = arc.getAngle();
        // Both totals use the same arc angle, so the heading recorded after the arc equals the
        // heading rotated to before it.
        float startAngleTotal = (270.0f + angle);
        float endAngleTotal = (270.0f + arc.getAngle());
        rotateTo(startAngleTotal);
        ((ArrayList) operations).add(arc);
        rotation = endAngleTotal;
        currentX = x;
        currentY = y;
    }

    /**
     * Adds 360 and takes the remainder to get the turn. Turns over 180 are dropped and leave
     * rotation unchanged. Example: going from 270 to 300 gives 30, which is recorded; going from
     * 270 to 100 gives 190, so the method returns.
     */
    public void rotateTo(float targetRotation) {
        if (rotation == targetRotation) {
            return;
        }
        float sweep = targetRotation - rotation;
        float clockwise = sweep + 360.0f;
        float angle = clockwise % 360.0f;
        if (angle > 180.0f) {
            return;
        }

        RotateSegment rotation = new RotateSegment(currentX, currentY, currentX, currentY);
        rotation.startRotation = this.rotation;
        rotation.sweepAngle = angle;
        ((ArrayList) operations).add(new SegmentCommand(rotation));
        this.rotation = targetRotation;
    }

    /**
     * Only segments are applied; the operations list has no effect on the drawn path.
     */
    public void draw(Matrix matrix, Path path) {
        ArrayList path2 = (ArrayList) segments;
        int size = path2.size();
        for (int i = 0; i < size; i++) {
            ((PathSegment) path2.get(i)).apply(matrix, path);
        }
    }

    public PathBuilder(int unused) {}
}
