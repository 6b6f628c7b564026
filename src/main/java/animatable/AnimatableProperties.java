/*
 * Holds a fixed set of animatable property sources: a keyframe list builder, a general keyframe
 * source, two value factories and six shape factories that build float animations. All nine fields
 * are final and are set once by the constructor. As a ContentSource, createAnimation returns null
 * for any drawable, composition and layer, so callers receive no draw content from it.
 */
package animatable;

import render.AnimatedDrawable;
import render.Composition;

import layers.RenderLayer;

import content.DrawContent;

import model.ContentSource;

public final class AnimatableProperties implements ContentSource {

    public final QueryParamBuilder document;

    public final KeyframeSource source;

    public final AnimatableValueFactory fill;

    public final AnimatableShapeFactory stroke;

    public final AnimatableValueFactory strokeWidth;

    public final AnimatableShapeFactory offset;

    public final AnimatableShapeFactory anchor;

    public final AnimatableShapeFactory tracking;

    public final AnimatableShapeFactory scale;

    public boolean dirty = false;

    /**
     * Delegates to the full constructor with all nine sources null, so every field must be
     * null-checked before use.
     */
    public AnimatableProperties() {
        this(((QueryParamBuilder) null), ((KeyframeSource) null), ((AnimatableValueFactory) null),
            ((AnimatableShapeFactory) null), ((AnimatableValueFactory) null), ((AnimatableShapeFactory) null),
            ((AnimatableShapeFactory) null), ((AnimatableShapeFactory) null),
            ((AnimatableShapeFactory) null));
    }

    /**
     * The arguments are stored as given, without copying, so the factories are shared with whoever
     * built them.
     */
    public AnimatableProperties(QueryParamBuilder document, KeyframeSource source, AnimatableValueFactory fill,
        AnimatableShapeFactory stroke, AnimatableValueFactory strokeWidth, AnimatableShapeFactory offset, AnimatableShapeFactory anchor,
        AnimatableShapeFactory tracking, AnimatableShapeFactory scale) {
        super();
        this.document = document;
        this.source = source;
        this.fill = fill;
        this.stroke = stroke;
        this.strokeWidth = strokeWidth;
        this.offset = offset;
        this.anchor = anchor;
        this.tracking = tracking;
        this.scale = scale;
    }

    @Override
    public final DrawContent createAnimation(AnimatedDrawable drawable, Composition composition,
        RenderLayer layer) {

        return null;
    }
}
