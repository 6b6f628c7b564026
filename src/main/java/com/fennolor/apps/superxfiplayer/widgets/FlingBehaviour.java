/*
 * App bar behaviour that records the sign of the latest nested pre-scroll. On a nested fling it
 * flips the vertical velocity when its sign disagrees with that record, then hands it to the
 * standard AppBarLayout handling.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class FlingBehaviour
  extends AppBarLayout.Behavior
{
	/**
	 * True when the last pre-scroll delta was positive; false for zero or negative deltas and
	 * before any scroll.
	 */
	public boolean lastScrollUp;
  
  public FlingBehaviour() {}
  
  public FlingBehaviour(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
  }
  
  @Override
  public final boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
      float velocityX, float velocityY, boolean consumed)
  {
    boolean mDirectionUp;
    {
      mDirectionUp = false;
      // Example: a pre-scroll of 12 sets lastScrollUp; a following fling of -3000 fails this test,
      // passes the next one and reaches super as 3000. A zero velocity is never flipped.
      if (velocityY > 0.0F && !this.lastScrollUp) 
      {
        mDirectionUp = true;
      }
      if (velocityY < 0.0F && this.lastScrollUp) {
    	  mDirectionUp = true;
      }
      // the velocity is inverted when it runs against the last scroll direction
      if (mDirectionUp) {
        velocityY *= -1;
      }
      
      if ((target instanceof RecyclerView)&&(velocityY < 0)) {
        RecyclerView recyclerView = (RecyclerView)target;
        View firstChild = recyclerView.getChildAt(0);
        RecyclerView.ViewHolder holder = firstChild != null ? recyclerView.getChildViewHolder(firstChild) : null;
        if (holder != null) {
          holder.getAdapterPosition();
        }
      }
    }
    return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
  }
  
  @Override
  public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
      int dx, int scrollDelta, int[] consumed, int type)
  {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, scrollDelta, consumed, type);
    // Recorded after super runs, so the next fling sees the direction of this scroll.
    this.lastScrollUp = scrollDelta > 0;
  }
}
