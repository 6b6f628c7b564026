package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import y0.e0_2;

/**
 * AppBarLayout behaviour that remembers the last nested scroll direction and adjusts flings aimed
 * at a RecyclerView.
 */
public final class FlingBehaviour
  extends AppBarLayout.Behavior
{
	public boolean lastScrollUp;
  
  public FlingBehaviour() {}
  
  public FlingBehaviour(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
  }
  
  @Override
  public final void n(View child, View target, float velocityY)
  {
    boolean mDirectionUp;
    {
      // The velocity is flipped when its sign disagrees with lastScrollUp. Example: 1200 after a
      // non-positive scroll delta becomes -1200.
      mDirectionUp = false;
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
      
      // Only a negative velocity, after any flip, on a RecyclerView target reaches the first-child
      // holder.
      if ((target instanceof RecyclerView)&&(velocityY < 0)) {
        RecyclerView recyclerView = (RecyclerView)target;
        View firstChild = recyclerView.getChildAt(0);
        e0_2 holder = RecyclerView.N(firstChild);
        if (holder != null) {
          holder.b();
        }
      }
    }
  }
  
  @Override
  public final void p(View child, int scrollDelta)
  {
    // A positive delta counts as up; zero or negative does not.
    this.lastScrollUp = scrollDelta > 0;
  }
}
