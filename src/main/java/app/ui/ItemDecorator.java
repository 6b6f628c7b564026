package app.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.v_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.s_2;
import com.google.android.material.datepicker.u_2;

import compat.ResourceCompat;

import recycler.ListDecoration;
import recycler.ListLayoutParams;

/**
 * Decoration whose kind is fixed by the constructor: kind 0 holds a divider drawable, kind 1 holds
 * a picker.
 */
public final class ItemDecorator extends ListDecoration {
    public final int kind;
    public final Object target;

    public ItemDecorator(v_2 activity, int drawableResId) {
        this.kind = 0;
        this.target = ResourceCompat.getDrawable(activity, drawableResId);
    }

    public ItemDecorator(com.google.android.material.datepicker.i picker) {
        this.kind = 1;
        this.target = picker;
        s_2.c(null);
        s_2.c(null);
    }

    @Override
    public final void decorate(Canvas canvas, RecyclerView recyclerView) {
        switch (this.kind) {
            case 0:
                // Draw the divider below every child but the last, skipping children that hold the marker view.
                int paddingLeft = recyclerView.getPaddingLeft();
                int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
                // Subtracting one leaves the last child without a divider. With no children the
                // count is -1 and nothing is drawn.
                int childCount = recyclerView.getChildCount() - 1;
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (childAt.findViewById(2131297089) != null) {
                        continue;
                    } else {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ListLayoutParams) childAt.getLayoutParams();
                        int y = childAt.getBottom() + ((ViewGroup.MarginLayoutParams) marginLayoutParams).bottomMargin;
                        Drawable drawable = (Drawable) this.target;
                        // The divider spans the width inside the horizontal padding and starts
                        // below the child's bottom margin. For example, bottom 200 and margin 8
                        // draw it from 208 to 208 plus its intrinsic height.
                        drawable.setBounds(paddingLeft, y, width, drawable.getIntrinsicHeight() + y);
                        drawable.draw(canvas);
                    }
                }
                return;
            default:
                // Kind 1 does nothing unless the adapter and the layout manager both have the
                // expected types.
                if (!(recyclerView.getAdapter() instanceof u_2) || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                    return;
                }
                u_2 adapter = (u_2) recyclerView.getAdapter();
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                ((com.google.android.material.datepicker.i) this.target).getClass();
                throw null;
        }
    }
}
