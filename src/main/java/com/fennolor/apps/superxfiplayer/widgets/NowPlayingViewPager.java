package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.fennolor.apps.superxfiplayer.R;

public class NowPlayingViewPager 
  extends ViewPager
{
  /**
   * Height of the bottom band in which move events are not intercepted.
   */
  public float edgeThreshold = 0.0F;
  public boolean ignoringTouches = false;
  
  public NowPlayingViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Resources resources = getResources();
    this.edgeThreshold = resources.getDimension(R.dimen.now_playing_image_slider_drag_top);
  }
  
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Once a move enters the bottom band, interception stays off for the rest of the gesture until
    // ACTION_UP or ACTION_CANCEL clears the flag. Example: height 800 and threshold 100 stop interception below y
    // 700.
    if (event.getAction() == MotionEvent.ACTION_MOVE) 
    {
      int touchPosY = (int) event.getY();
      if (touchPosY > getHeight() - this.edgeThreshold) {
        this.ignoringTouches = true;
        return false;
      }
    } 
    else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && (this.ignoringTouches)) {
      this.ignoringTouches = false;
    }
    if (this.ignoringTouches) {
      return false;
    }
    return super.onInterceptTouchEvent(event);
  }
}
