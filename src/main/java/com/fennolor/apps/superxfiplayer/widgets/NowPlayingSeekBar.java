/*
 * SeekBar that refuses a touch-down landing away from its thumb, so only presses on or near the
 * thumb start a seek; setThumb keeps the drawable and the margin the check needs.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.fennolor.apps.superxfiplayer.R;

public class NowPlayingSeekBar 
    extends SeekBar
{
  public float thumbHalfWidth;
  public Drawable thumb;
  
  public NowPlayingSeekBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN) 
    {
      float touchPosX = (int) event.getX();
      // Accepts x from the thumb's left minus the margin to its right plus the margin: a thumb at
      // 100-140 with a 48 px dimension accepts 76-164. The thumb must already be set.
      if ((touchPosX < this.thumb.getBounds().left - this.thumbHalfWidth) || (touchPosX > this.thumb.getBounds().right + this.thumbHalfWidth)) {
        return false;
      }
    }
    return super.onTouchEvent(event);
  }
  
  @Override
  public void setThumb(Drawable paramDrawable)
  {
    super.setThumb(paramDrawable);
    this.thumb = paramDrawable;
    Resources localResources = getResources();
    float extraTapArea = localResources.getDimension(R.dimen.playbar_seek_bar_thumb_size);
    this.thumbHalfWidth = (extraTapArea / 2.0F);
  }
}
