/*
 * Image view that measures normally and then sets its height to its measured width, so a 300 px
 * wide result is 300 x 300 whatever the height spec allowed.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView 
  extends AppCompatImageView
{
  public SquareImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
    int squareLength = getMeasuredWidth();
    setMeasuredDimension(squareLength, squareLength);
  }
}
