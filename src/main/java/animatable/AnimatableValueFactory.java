/*
 * A value factory that always passes 2 to its parent and keeps its own kind, which chooses an
 * animation class and mode for the stored keyframe list on every createValue call.
 */
package animatable;

import base.NotificationStyle;

import keyframe.BaseAnimation;
import keyframe.ColorAnimation;
import keyframe.GenericAnimation;
import keyframe.KeyframeListAnimation;

import java.util.List;

public final class AnimatableValueFactory extends NotificationStyle{
  public final int kind;

  public AnimatableValueFactory(List keyframes, int kind) {
    // The parent's kind is fixed at 2 whatever this.kind is, so the two values must not be
    // confused.
    super(2, keyframes);
    this.kind = kind;
  }

  // kind selects which animation type is built from the keyframes
  @Override
  public final BaseAnimation createValue() {
    // Example: kind 3 builds a ColorAnimation with mode 1, while any kind above 5 or below 0 falls
    // to GenericAnimation with mode 2.
    switch (kind){
      case 0:
        return new GenericAnimation((List)b, 0);
      case 1:
        return new ColorAnimation((List)b, 0);
      case 2:
        return new GenericAnimation((List)b, 1);
      case 3:
        return new ColorAnimation((List)b, 1);
      case 4:
        return new ColorAnimation((List)b, 2);
      case 5:
        return new KeyframeListAnimation((List)b);
      default:
        return new GenericAnimation((List)b, 2);
    }
  }
}
