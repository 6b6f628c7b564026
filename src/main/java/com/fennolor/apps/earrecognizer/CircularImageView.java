/*
 * Draws the view's drawable as a circle cut from the center of its image, with a stroked ring
 * around it, an optional drop shadow on that ring and, while the view is selected, a flat color
 * overlay on the same circle. The constructor reads border, shadow and mask settings from styled
 * attributes. onDraw turns a newly set drawable into a bitmap, and updateBitmapShader then crops
 * it to a square and scales it through a shader to the current size. The size field holds the
 * shorter side and is set in onSizeChanged and onDraw; drawing and both shader matrices use it, so
 * the shaders are rebuilt when the size changes.
 */
package com.fennolor.apps.earrecognizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fennolor.apps.superxfiplayer.R;

public class CircularImageView extends ImageView {
  public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

  /**
   * Ring stroke width in pixels; it also sets how far the circle's center sits from the view's
   * top-left corner.
   */
  public float borderWidth;
  public int size;
  public int maskColor;
  /**
   * After updateBitmapShader this is the square center crop of the source image; it is null when
   * the drawable could not be turned into a bitmap.
   */
  public Bitmap bitmap;
  /**
   * The last drawable that was converted. onDraw compares it by identity so that conversion runs
   * only when a different drawable is set.
   */
  public Drawable drawable;
  public final Paint bitmapPaint = new Paint();
  public final Paint borderPaint;
  public final Paint maskPaint;
  public float shadowRadius;
  public int shadowColor;

  public CircularImageView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    bitmapPaint.setAntiAlias(true);

    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);

    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);

    // Indexes 0 to 7 below are positions in R.styleable.CircularImageView, so reordering that
    // array changes which attribute each read returns.
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, /*defStyleAttr*/0, 0);

    // The border is on by default, with a default width of 2dp converted to pixels; at density 3
    // that is 6px.
    if (attributes.getBoolean(0, true)) {
      float defaultBorderSize = 2.0f * context.getResources().getDisplayMetrics().density;
      setBorderWidth(attributes.getDimension(2, defaultBorderSize));
      setBorderColor(attributes.getColor(1, Color.WHITE));
    }
    // The shadow is off by default; when it is on, the radius defaults to 8 and the color to
    // black.
    if (attributes.getBoolean(5, false)) {
      shadowRadius = 8.0f;
      shadowColor = Color.BLACK;
      float tempShadowRadius = attributes.getFloat(7, 8.0f);
      applyShadow(attributes.getColor(6, shadowColor), tempShadowRadius);
    }
    if (attributes.getBoolean(3, true)) {
      setMaskColor(attributes.getColor(4, Color.CYAN));
    }

    attributes.recycle();
  }

  public final void applyShadow(int shadowColor, float shadowRadius) {
    this.shadowRadius = shadowRadius;
    this.shadowColor = shadowColor;
    // The view is moved to a software layer for the paint's shadow layer. The shadow falls half
    // its radius below the ring, so radius 8 gives a 4px offset.
    setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
    borderPaint.setShadowLayer(shadowRadius, 0.0f, shadowRadius / 2, shadowColor);
  }

  public final void updateBitmapShader() {
    if (bitmap == null) {
      return;
    }

    // Takes the centered square of the shorter side. For example, 400x300 gives x offset
    // 200-150=50 and a 300x300 crop.
    if (bitmap.getWidth() >= bitmap.getHeight()) {
      bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
    } else {
      bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
    }

    Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    Matrix matrix = new Matrix();
    // Maps the square crop onto the view; a 300px crop in a 150px view scales by 0.5.
    matrix.setScale((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
    shader.setLocalMatrix(matrix);
    bitmapPaint.setShader(shader);

    // The mask shader uses the bitmap's size and the view size, so it is rebuilt whenever this
    // shader is.
    setMaskColor(maskColor);
  }

  @Override
  public ScaleType getScaleType() {
    return DEFAULT_SCALE_TYPE;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    if (drawable != getDrawable()) {
      drawable = getDrawable();
      Bitmap tempBitmap = null;

      if (drawable != null) {
        if (drawable instanceof BitmapDrawable) {
          tempBitmap = ((BitmapDrawable) drawable).getBitmap();

        } else if (drawable instanceof ColorDrawable) {
          try {
            tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            tempBitmap.eraseColor(((ColorDrawable) drawable).getColor());

          } catch (OutOfMemoryError e) {
            Log.e(getClass().toString(), "Encountered OutOfMemoryError while generating bitmap!");
          }

        } else {
          // Other drawables are rendered at their intrinsic size. If they have no intrinsic size
          // (0 or less), the bitmap stays null and only the ring is drawn.
          int width = drawable.getIntrinsicWidth();
          int height = drawable.getIntrinsicHeight();

          if (width > 0 && height > 0) {
            try {
              Bitmap drawnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              Canvas canvas1 = new Canvas(drawnBitmap);
              drawable.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
              drawable.draw(canvas1);
              tempBitmap = drawnBitmap;

            } catch (OutOfMemoryError e) {
              Log.e(getClass().toString(), "Encountered OutOfMemoryError while generating bitmap!");
            }
          }
        }
      }

      bitmap = tempBitmap;
      updateBitmapShader();
    }

    if (!isInEditMode()) {
      size = canvas.getWidth();
      if (canvas.getHeight() < size) {
        size = canvas.getHeight();
      }
    }

    // With size 100, border 4 and no shadow: combinedXY=92, center 50, ring radius 48 and image
    // radius 46. The 4px stroke centered on 48 then covers 46 to 50, meeting the image edge. A
    // shadow radius of 8 shrinks both radii by 12 to leave room for the shadow. The divisions by 2
    // are integer divisions.
    int combinedXY = (int) (size - (borderWidth * 2));
    float x = combinedXY / 2 + borderWidth;
    float y = combinedXY / 2 + borderWidth;
    float shadowOffset = shadowRadius / 2.0f + shadowRadius;
    float radius = combinedXY / 2 + borderWidth / 2.0f - shadowOffset;
    float realRadius = combinedXY / 2 - shadowOffset;

    canvas.drawCircle(x, y, radius, borderPaint);

    if (bitmap != null) {
      canvas.drawCircle(x, y, realRadius, bitmapPaint);
    }

    // The selection overlay is drawn last, over the image at the same radius.
    if (isSelected()) {
      canvas.drawCircle(x, y, realRadius, maskPaint);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // size is used only when the spec leaves that dimension unspecified.
    int width = size;
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
      width = widthSpecSize;
    }

    int height = size;
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST) {
      height = heightSpecSize;
    }

    height += 2;
    setMeasuredDimension(width, height);
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // size follows the shorter side, so the circle always fits inside the view.
    size = w;
    if (h < w) {
      size = h;
    }

    if (bitmap != null) {
      updateBitmapShader();
    }
  }

  public void setBorderColor(int borderColor) {
    if (borderPaint != null) {
      borderPaint.setColor(borderColor);
      invalidate();
    }
  }

  public void setBorderWidth(float borderWidth) {
    this.borderWidth = borderWidth;
    borderPaint.setStrokeWidth(borderWidth);
    // The border width changes the circle's geometry, so a new layout and a redraw are requested.
    requestLayout();
    invalidate();
  }

  public void setMaskColor(int maskColor) {
    this.maskColor = maskColor;

    // Before a bitmap exists, only the color is stored; updateBitmapShader applies it later.
    if (maskPaint != null && bitmap != null) {
      Bitmap maskBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      maskBitmap.eraseColor(this.maskColor);
      Shader shader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      Matrix matrix = new Matrix();
      matrix.setScale((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
      shader.setLocalMatrix(matrix);
      maskPaint.setShader(shader);
      invalidate();
    }
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // Only CENTER_CROP is accepted, which matches what getScaleType always returns.
    if (scaleType != DEFAULT_SCALE_TYPE) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported. ScaleType.CENTER_CROP is used by default. So you don't need to use ScaleType.", scaleType));
    }
  }

  /**
   * Keeps the current radius and replaces only the color; setShadowRadius does the reverse.
   */
  public void setShadowColor(int shadowColor) {
    applyShadow(shadowColor, shadowRadius);
    invalidate();
  }

  public void setShadowRadius(float shadowRadius) {
    applyShadow(shadowColor, shadowRadius);
    invalidate();
  }
}
