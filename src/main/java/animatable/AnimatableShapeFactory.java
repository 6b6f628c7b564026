/*
 * A NotificationStyle whose createValue casts the inherited field b to a List and wraps it in a
 * new FloatAnimation on each call.
 */
package animatable;

import base.NotificationStyle;

import keyframe.BaseAnimation;
import keyframe.FloatAnimation;

import java.util.List;

public final class AnimatableShapeFactory extends NotificationStyle {

    public AnimatableShapeFactory(int kind, Object value) {
        super(kind, value);
    }

    @Override
    public final BaseAnimation createValue() {
        return new FloatAnimation((List) this.b);
    }
}
