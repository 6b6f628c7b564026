/*
 * Custom slider drawn into an offscreen bitmap. redraw paints the track, the progress bar, a lower
 * accent strip, an origin tick and the thumb bitmap into that buffer, and onDraw copies it to the
 * screen. Progress runs from minValue to maxValue, and a negative minimum makes the bar grow from
 * the centre. Touch handling turns x into progress with the inverse of redraw's mapping and
 * reports each stage to a ProgressController. The buffer exists only after an onDraw at non-zero
 * size, and onSizeChanged drops it so it is rebuilt.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import sxfi.device.SXFIDeviceManager;

import app.equalizer.EQUtils;
import app.ui.ProgressController;
import app.ui.SliderSavedState;
import app.ui.TaskRunner;

import logging.Logger;


import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fennolor.apps.superxfiplayer.R;

public class SlideSeekBarView
  extends View
{
  /**
   * -1 means no press position is recorded; ACTION_DOWN stores x here, and a drag starts only once
   * x moves more than touchSlop away.
   */
  public float downX = -1.0F;
  /**
   * Started on ACTION_DOWN, either run at once or posted for 60 ms when an ancestor delays child
   * pressed state; DOWN, UP and CANCEL remove any pending post.
   */
  public final TaskRunner pressRunnable;
  public boolean touching = false;
  public boolean dragging = false;
  public final int touchSlop;
  /**
   * Placeholders until the first onDraw at non-zero size copies the real size in; isInBounds and
   * updateProgressFromTouch read these cached values.
   */
  public int viewWidth = 320;
  public int viewHeight = 320;
  /**
   * These three are given in dp and converted to pixels in the constructor; a layout attribute may
   * then replace thumbSize.
   */
  public float inset = 4.0F;
  public float thumbSize = 20.0F;
  public float indicatorWidth = 2.0F;
  public Bitmap buffer = null;
  public Canvas bufferCanvas = null;
  public Paint bitmapPaint = null;
  public Paint paint = null;
  public Bitmap controlPoint = null;
  public float progress = 0.0F;
  public int minValue = 0;
  public int maxValue = 100;
  public int color = -16720640;
  public int secondaryColor = -16720640;
  public ProgressController progressListener = null;

  public SlideSeekBarView(Context context, AttributeSet attrs)
  {
    super(context, attrs, 0);
    
    pressRunnable = new TaskRunner(0, this);    

    // Fills the shared display metrics, if no other code has set them, before the dp conversions
    // below.
    if (EQUtils.displayMetrics == null) {
    	EQUtils.displayMetrics = getResources().getDisplayMetrics();
    }
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.inset = EQUtils.dipToPx(this.inset);
    this.thumbSize = EQUtils.dipToPx(this.thumbSize);
    this.indicatorWidth = EQUtils.dipToPx(this.indicatorWidth);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideSeekBarView);
    // Attribute index 0 of the styleable, read in pixels; the converted dp value is the default,
    // so an absent attribute leaves it unchanged.
    this.thumbSize = typedArray.getDimensionPixelSize(0, (int) this.thumbSize);
    typedArray.recycle();

    this.bitmapPaint = new Paint(4);

    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setDither(true);
    this.paint.setColor(this.color);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.ROUND);
    this.paint.setStrokeCap(Paint.Cap.ROUND);
    this.paint.setStrokeWidth(this.thumbSize);

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inDither = false;
    
    // A failed decode is logged or printed and leaves controlPoint null, which redraw skips,
    // instead of failing construction.
    try {
      this.controlPoint = BitmapFactory.decodeResource(getResources(), R.drawable.adapt_wheel_thumb, options);
    }
    catch (OutOfMemoryError oom) {
    	Logger.error("SlideSeekBarView", "[decodeResource] OutOfMemoryError.");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Repaints the whole buffer from the current fields; every caller follows it with invalidate so
   * onDraw copies the result to the screen.
   */
  public final void redraw()
  {
    // Before the first sized onDraw there is nothing to draw into; onDraw calls redraw again once
    // the buffer exists.
    if ((this.bufferCanvas == null) || (this.buffer == null)) {
      return;
    }
    this.bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.ROUND);
    this.paint.setStrokeCap(Paint.Cap.BUTT);
    
    int halfHeight = this.viewHeight - getPaddingTop() - getPaddingBottom();
    getPaddingLeft();
    getPaddingTop();
    getPaddingRight();
    getPaddingBottom();
    Resources resources = getResources();
    paint.setColor(resources.getColor(2131100685));
    paint.setStrokeWidth(halfHeight);
    
    if (this.touching) 
    {
      int height = (int) this.thumbSize;
      int trackOffset = (int) this.inset;
      int x1 = getPaddingLeft() + trackOffset;
      // Centre line of the bar: a stroke of thumbSize here fills the band from the top padding
      // plus the inset down by thumbSize.
      int y = getPaddingTop() + height / 2 + trackOffset;
      int x2 = this.viewWidth - getPaddingRight() - trackOffset;
      paint.setColor(resources.getColor(2131100686));
      paint.setStrokeWidth(height);
      this.bufferCanvas.drawLine(x1, y, x2, y, paint);
    }
    if (minValue < 0) {
      // a negative minimum centres the bar and draws the progress from the middle
      int height = (int) this.thumbSize;
      int translateX = (int) this.inset;
      
      int x1 = getPaddingLeft() + translateX; //left
      int y = getPaddingTop() + height / 2 + translateX;
      int x2 = this.viewWidth - getPaddingRight() - translateX; //right
      
      int viewCenterX = x1 + (x2 - x1) / 2;
      
      // Only maxValue scales both halves. Example: x1 10 and x2 310 give a centre of 160; with
      // maxValue 100, progress -50 lands at 160 - 0.5 * 150 = 85 and progress 100 at 310.
      float progressBarThumbPos = viewCenterX + progress / maxValue * (x2 - viewCenterX);

      if (progressBarThumbPos < x1) {
        progressBarThumbPos = x1;
      } else if (progressBarThumbPos > x2) {
        progressBarThumbPos = x2;
      }
      this.paint.setColor(this.color);
      this.paint.setStrokeWidth(height);
      this.bufferCanvas.drawLine(viewCenterX, y, (int) progressBarThumbPos, y, this.paint);

      // The strip is a quarter of thumbSize rounded to nearest and sits on the lower edge of the
      // band: thumbSize 40 gives 10 px covering the bottom 10 of the 40.
      int secondaryProgressBarHeight = (int) (0.5F + this.thumbSize / 4.0F);
      int lineY2 = height - secondaryProgressBarHeight + getPaddingTop() + translateX;
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(this.secondaryColor);
      this.paint.setStrokeWidth(secondaryProgressBarHeight);
      this.bufferCanvas.drawRect(viewCenterX, lineY2, (int) progressBarThumbPos, lineY2 + secondaryProgressBarHeight, this.paint);

      y = getPaddingTop() + height / 2 + translateX;
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(resources.getColor(2131100684));
      this.paint.setStrokeWidth(height);
      // With BUTT caps this is a tick exactly indicatorWidth wide and thumbSize tall, centred on
      // the bar's origin.
      this.bufferCanvas.drawLine(viewCenterX - this.indicatorWidth / 2.0F, y, viewCenterX + this.indicatorWidth / 2.0F, y, this.paint);
      if (this.controlPoint != null) {
        y = this.viewHeight - getPaddingBottom();
        // Centres the bitmap on the progress x, with its top at the bottom padding edge; the
        // half-width uses integer division.
        this.bufferCanvas.drawBitmap(this.controlPoint, progressBarThumbPos - this.controlPoint.getWidth() / 2, y, null);
      }
    } else {
      int height = (int) this.thumbSize;
      int translateX = (int) this.inset;
      
      int x1 = getPaddingLeft() + translateX; //left
      int y = getPaddingTop() + height / 2 + translateX;
      int x2 = this.viewWidth - getPaddingRight() - translateX; //right

      // Example: x1 10, x2 310, minValue 0 and maxValue 100 put progress 25 at 10 + 0.25 * 300 =
      // 85.
      float progressBarThumbPos = x1 + progress / (maxValue - minValue) * (x2 - x1);
      if (progressBarThumbPos < x1) {
        progressBarThumbPos = x1;
      } else if (progressBarThumbPos > x2) {
        progressBarThumbPos = x2;
      }
      paint.setColor(color);
      paint.setStrokeWidth(height);
      bufferCanvas.drawLine(x1, y, (int) progressBarThumbPos, y, paint);

      int secondaryProgressBarHeight = (int) (0.5F + this.thumbSize / 4.0F);
      int lineY2 = height - secondaryProgressBarHeight + getPaddingTop() + translateX;
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(this.secondaryColor);
      this.paint.setStrokeWidth(secondaryProgressBarHeight);
      this.bufferCanvas.drawRect(x1, lineY2, (int) progressBarThumbPos, lineY2 + secondaryProgressBarHeight, this.paint);

      y = getPaddingTop() + height / 2 + translateX;
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(resources.getColor(2131100684));
      this.paint.setStrokeWidth(height);
      this.bufferCanvas.drawLine(x1 - this.indicatorWidth / 2.0F, y, x1 + this.indicatorWidth / 2.0F, y, this.paint);
      
      if (this.controlPoint != null) {
        y = this.viewHeight - getPaddingBottom();
        this.bufferCanvas.drawBitmap(this.controlPoint, progressBarThumbPos - this.controlPoint.getWidth() / 2, y, null);
      }
    }
  }

  /**
   * Tests a point against the cached view size with both edges inclusive; padding is not
   * subtracted.
   */
  public final boolean isInBounds(float paramFloat1, float paramFloat2)
  {
    if ((paramFloat1 >= 0.0F) && (paramFloat1 <= this.viewWidth) && (paramFloat2 >= 0.0F ) && (paramFloat2 <= this.viewHeight )) {
      return true;
    }
    return false;
  }

  /**
   * Inverts redraw's mapping using the same track ends i and j and centre k, then reports the
   * clamped progress to the listener. Example, centred with i 10, j 310, k 160 and maxValue 100: x
   * 85 gives (85 - 160) / 150 * 100 = -50. Nothing happens while the cached width is zero or less.
   */
  public final void updateProgressFromTouch(MotionEvent event)
  {
    float paramMotionEvent = event.getX();
    event.getY();
    if (viewWidth > 0) {
      int i = getPaddingLeft() + (int) inset;
      int j = viewWidth - getPaddingRight() - (int) inset;
      int k = i + (j - i) / 2;
      if (minValue < 0) {
        setProgress((paramMotionEvent - k) / (j - k) * maxValue);
      } else {
        setProgress((paramMotionEvent - i) / (j - i) * (maxValue - minValue));
      }
      redraw();
      invalidate();
      if (progressListener != null) {
    	  progressListener.setProgress(progress);
      }
    }
  }

  @Override
  public final void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    // The buffer is built lazily at the current size; a zero-size view draws nothing and retries
    // on the next onDraw.
    if (buffer == null) {
      viewWidth = getWidth();
      viewHeight = getHeight();
      if ((viewWidth <= 0) || (viewHeight <= 0)) {
        return;
      }
      buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
      if (buffer != null) {
        bufferCanvas = new Canvas(buffer);
      }
      redraw();
    }
    if (buffer != null) {
      paramCanvas.save();
      paramCanvas.drawBitmap(buffer, 0.0F, 0.0F, bitmapPaint);
      paramCanvas.restore();
    }
  }

  @Override
  public final void onRestoreInstanceState(Parcelable paramParcelable)
  {
    // Expects the SliderSavedState built by onSaveInstanceState, since the cast throws for any
    // other Parcelable; nothing is redrawn here.
    SliderSavedState localSliderSavedState = (SliderSavedState)paramParcelable;
    super.onRestoreInstanceState(localSliderSavedState.getSuperState());
    progress = localSliderSavedState.level;
    minValue = localSliderSavedState.presetIndex;
    maxValue = localSliderSavedState.bandIndex;
    color = localSliderSavedState.flags;
  }

  @Override
  public final Parcelable onSaveInstanceState()
  {
    Parcelable localParcelable = super.onSaveInstanceState();
    // Reuses SliderSavedState's fields: progress goes in level, minValue in presetIndex, maxValue
    // in bandIndex and color in flags, and restore reads them back in the same pairs;
    // secondaryColor is not saved.
    SliderSavedState localSliderSavedState = new SliderSavedState(localParcelable);
    localSliderSavedState.level = progress;
    localSliderSavedState.presetIndex = minValue;
    localSliderSavedState.bandIndex = maxValue;
    localSliderSavedState.flags = color;
    return localSliderSavedState;
  }

  @Override
  public final void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);
    Logger.debug("SlideSeekBarView", "[onSizeChanged] w = " + currentWidth + ", h = " + currentHeight);
    // Dropping the buffer makes the next onDraw read the new size, allocate a matching bitmap and
    // redraw.
    buffer = null;
    invalidate();
  }

  /**
   * Every action returns true, so the whole gesture keeps arriving here.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    int action = event.getAction();
    switch (action)
    {
    default:
      break;
    case MotionEvent.ACTION_DOWN:
      setPressed(true);
      removeCallbacks(this.pressRunnable);
      // A new press while a previous touch is still marked ends that touch first, as ACTION_UP
      // does but without the device refresh.
      if (this.touching) {
        this.downX = -1.0F;
        this.touching = false;
        redraw();
        invalidate();
        if (this.progressListener != null) {
        	this.progressListener.flush();
        }
      }
      if (isInBounds(x, y)) {
        ViewParent viewParent = getParent();
        // Walks every ancestor; inside any that delays child pressed state, such as a scrolling
        // container, the press waits 60 ms, otherwise it starts at once.
        while (viewParent instanceof ViewGroup) {
          if (((ViewGroup)viewParent).shouldDelayChildPressedState())
          {
            this.downX = event.getX();
            event.getY();
            postDelayed(this.pressRunnable, 60L);
            return true;
          }
          viewParent = viewParent.getParent();
        }
        this.downX = event.getX();
        event.getY();
        this.pressRunnable.run();
      }
      return true;
    case MotionEvent.ACTION_MOVE:
      if (this.dragging) {
        updateProgressFromTouch(event);
        return true;
      }
      // A drag starts only while touching and after horizontal travel from downX exceeds
      // touchSlop; the parent is then told not to intercept the rest of the gesture.
      if ((this.touching) && 
        (Math.abs(x - downX) > touchSlop))
      {
        setPressed(true);
        this.dragging = true;
        if (this.progressListener != null) {
        	this.progressListener.dismiss();
        }
        updateProgressFromTouch(event);
        
        ViewParent viewParent = getParent();
        if (viewParent != null) {
        	viewParent.requestDisallowInterceptTouchEvent(true);
        }
      }
      break;
    case MotionEvent.ACTION_UP:
      setPressed(false);
      if (this.dragging)
      {
        updateProgressFromTouch(event);
        this.dragging = false;
        if (this.progressListener != null) {
          this.progressListener.release();
        }
      }
      else if (isInBounds(x, y))
      {
        // A release in bounds without a drag counts as a tap: beginDrag if needed, then dismiss,
        // update and release, so progress jumps to the tapped x.
        if (!this.touching)
        {
          this.touching = true;
          if (this.progressListener != null) {
        	  this.progressListener.beginDrag();
          }
        }
        this.dragging = true;
        if (this.progressListener != null) {
        	this.progressListener.dismiss();
        }
        updateProgressFromTouch(event);
        this.dragging = false;
        if (this.progressListener != null) {
          this.progressListener.release();
        }
      }
      removeCallbacks(this.pressRunnable);
      if (this.touching)
      {
        this.downX = -1.0F;
        this.touching = false;
        redraw();
        invalidate();
        
        if (this.progressListener != null) {
        	this.progressListener.flush();
        }
        // After the flush, refresh is called only when the device manager has at least one device
        // and is personalizing or busy.
        SXFIDeviceManager devmgr = SXFIDeviceManager.getInstance();
        if ((!devmgr.myDevices.isEmpty()) && (devmgr.personalizing || devmgr.busy) && 
          (this.progressListener != null))
        {
        	progressListener.refresh();
        }
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      setPressed(false);
      // Cancel releases a drag without reading the final position, so progress stays at the last
      // move.
      if (dragging)
      {
        dragging = false;
        if (progressListener != null) {
          progressListener.release();
        }
      }
      removeCallbacks(this.pressRunnable);
      if (this.touching)
      {
        this.downX = -1.0F;
        this.touching = false;
        redraw();
        invalidate();
        if (this.progressListener != null)
        {
        	this.progressListener.flush();
          return true;
        }
      }
    }
    return true;
  }

  public void setColor(int paramInt)
  {
    this.color = paramInt;
    redraw();
    invalidate();
  }

  public void setCtrlPointResource(int paramInt)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inDither = false;
    // If decoding throws, the previous bitmap is kept; a resource that decodes to null clears it.
    try
    {
      this.controlPoint = BitmapFactory.decodeResource(getResources(), paramInt, options);
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      Logger.error("SlideSeekBarView", "[decodeResource] OutOfMemoryError.");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    redraw();
    invalidate();
  }

  public void setOnSeekBarChangeListener(ProgressController listener)
  {
    this.progressListener = listener;
  }

  /**
   * Clamps into minValue..maxValue before redrawing: with -100 and 100, 150 becomes 100 and -130
   * becomes -100.
   */
  public void setProgress(float paramFloat)
  {
    this.progress = paramFloat;
    if (this.progress < this.minValue) {
      this.progress = this.minValue;
    } else if (this.progress > this.maxValue) {
      this.progress = this.maxValue;
    }
    redraw();
    invalidate();
  }

  public void setSecondaryColor(int paramInt)
  {
    this.secondaryColor = paramInt;
    redraw();
    invalidate();
  }
}
