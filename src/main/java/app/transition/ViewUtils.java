/*
 * Routes changes to view bounds and transition alpha to an implementation chosen once when the
 * class loads: ViewUtilsApi29 on API level 29 and above, and ViewUtilsImpl below that.
 */
package app.transition;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewUtils {
    public static ViewUtilsImpl impl;

    public static final TranslationAlphaProperty TRANSLATION_ALPHA;

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new ViewUtilsApi29();
        } else {
            impl = new ViewUtilsImpl();
        }

        // TRANSLATION_ALPHA is a Float-valued property, and it is the only property this class
        // keeps a reference to.
        TRANSLATION_ALPHA = new TranslationAlphaProperty(5, Float.class, "translationAlpha");
        new TranslationAlphaProperty(6, Rect.class, "clipBounds");
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    public static void setTransitionAlpha(View view, int mAlpha) {
        impl.setTransitionAlpha(view, mAlpha);
    }
}
