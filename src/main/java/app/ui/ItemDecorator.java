/*
 * Draws dividers between RecyclerView rows for kind 0, using a drawable resolved when the
 * decorator is built. Kind 1 holds a date picker and draws nothing. The constructor sets the kind
 * and what target holds, and onDraw casts target to match, so each must be used only through its
 * own constructor.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialCalendar;

public final class ItemDecorator extends RecyclerView.ItemDecoration {
    public final int kind;
    public final Object target;

    public ItemDecorator(FragmentActivity activity, int drawableResId) {
        this.kind = 0;
        // Resolved once here; the same drawable is given new bounds and drawn again for every
        // child.
        this.target = ContextCompat.getDrawable(activity, drawableResId);
    }

    public ItemDecorator(MaterialCalendar picker) {
        this.kind = 1;
        this.target = picker;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        switch (this.kind) {
            case 0:
                // Draw the divider below every child but the last, skipping children that hold the marker view.
                int paddingLeft = recyclerView.getPaddingLeft();
                // The right edge excludes right padding, so the divider spans only the content
                // width.
                int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
                // Subtracting one leaves out the last attached child, so no divider follows the
                // final row; with zero or one child the loop never runs.
                int childCount = recyclerView.getChildCount() - 1;
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (childAt.findViewById(2131297089) != null) {
                        continue;
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                        // The divider starts below the child's bottom margin. A child with bottom
                        // 200 and margin 8 gets a divider from y 208 to 208 plus the drawable's
                        // intrinsic height.
                        int y = childAt.getBottom() + ((ViewGroup.MarginLayoutParams) marginLayoutParams).bottomMargin;
                        Drawable drawable = (Drawable) this.target;
                        drawable.setBounds(paddingLeft, y, width, drawable.getIntrinsicHeight() + y);
                        drawable.draw(canvas);
                    }
                }
                return;
            default:
                // Kind 1 (the date picker's year grid decoration) draws nothing here.
                return;
        }
    }
}
