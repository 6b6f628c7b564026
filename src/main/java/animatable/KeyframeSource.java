/*
 * Contract for sources that build an animation, expose keyframes and report staticness.
 */
package animatable;

import keyframe.BaseAnimation;

import java.util.List;

public interface KeyframeSource {
  BaseAnimation createValue();
  List getKeyframes();
  boolean isStatic();
}
