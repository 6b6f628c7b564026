/*
 * Turns a horizontal seek bar upright: measure specs and measured sizes are swapped, the canvas is
 * rotated before the standard drawing, and touch y is mapped to progress by hand with the bottom
 * as zero. A stored copy of the change listener lets onTouchEvent send the start and stop tracking
 * calls itself.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar 
	extends AppCompatSeekBar
{

	public SeekBar.OnSeekBarChangeListener seekListener;
	
	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
		canvas.rotate(-90.0F);
		// After the -90 degree turn, shifting by the height brings the drawing back into view with
		// the bar's start at the bottom.
		canvas.translate(-getHeight(), 0.0F);
		super.onDraw(canvas);
	}
	
	@Override
	public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Super gets width and height swapped, so the track is laid out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled()) {
			return false;
		}
		
	    switch (event.getAction()) 
	    {
	      	// ACTION_DOWN falls through into ACTION_MOVE, so the press also sets progress from its
	      	// position.
	      	case MotionEvent.ACTION_DOWN: 
		 		setPressed(true);
				setSelected(true);
		 		if (this.seekListener != null) {
		  			this.seekListener.onStartTrackingTouch(this);
		 		}
	      	case MotionEvent.ACTION_MOVE:			 		
		 		// Top maps to max and bottom to 0: max 100, height 400 and y 100 give 100 - 25 =
		 		// 75; a y outside the view gives values that the progress range clamps.
		 		setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				onSizeChanged(getWidth(), getHeight(), 0, 0);	
		 		break;
	      	case MotionEvent.ACTION_UP:
		 		setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		 		onSizeChanged(getWidth(), getHeight(), 0, 0);			
				setPressed(false);
				setSelected(false);
				if (this.seekListener != null) {
					this.seekListener.onStopTrackingTouch(this);
				}
		 		break;
	      	case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				setSelected(false);
				if (this.seekListener != null) {
					this.seekListener.onStopTrackingTouch(this);
				}
		 		break;
	    }
	    return true;
	}
		  
	@Override
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener localOnSeekBarChangeListener)
	{
		super.setOnSeekBarChangeListener(localOnSeekBarChangeListener);
		this.seekListener = localOnSeekBarChangeListener;
	}
	
	@Override
	public synchronized void setProgress(int paramInt)
	{
		super.setProgress(paramInt);
		// Re-runs the size-change step at the current size after every progress change.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
	
}
