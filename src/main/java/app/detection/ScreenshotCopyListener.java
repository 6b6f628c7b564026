/*
 * Receives the outcome of a PixelCopy into bitmap and passes the screenshot to the CameraViewBase
 * after normalising its size. A source of at most 720x1280 is centred on a black 720x1280 canvas.
 * A source larger than 1080x1920 in both dimensions is scaled to exactly 1080x1920. Any other size
 * is passed on unchanged. A failed copy posts a ResultRunnable for the target after 100 ms.
 */
package app.detection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.PixelCopy;

import app.sdk.StringUtils;
import logging.Logger;
import runnables.ResultRunnable;

public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
   public final CameraViewBase target;
   public final Bitmap bitmap;
   public final int srcWidth;
   public final int srcHeight;

   public ScreenshotCopyListener(CameraViewBase target, Bitmap bitmap, int srcWidth, int srcHeight) {
      this.target = target;
      this.bitmap = bitmap;
      this.srcWidth = srcWidth;
      this.srcHeight = srcHeight;
   }

   @Override
   public final void onPixelCopyFinished(int copyResult) {
      CameraViewBase target = this.target;
      // 0 is PixelCopy.SUCCESS.
      if (copyResult == 0) {
         StringBuilder builder = StringUtils.buildMessage("CameraBridgeViewBase", "onPixelCopyFinished> success", new boolean[0], "screenshotSurfaceView> bitmap size (w,h): [");
         Bitmap bitmap = this.bitmap;
         Logger.debug("CameraBridgeViewBase", builder.append(bitmap.getWidth()).append(", ").append(bitmap.getHeight()).append("]").toString());
         int srcWidth = this.srcWidth;
         int srcHeight = this.srcHeight;
         // Example: a 540x960 source is drawn at (90,160).
         if (srcWidth <= 720 && srcHeight <= 1280) {
            // Small screenshots are centered on a black 720x1280 canvas
            Bitmap padded = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(padded);
            canvas.drawColor(Color.rgb(0, 0, 0));
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            canvas.drawBitmap(bitmap, (float)((width - srcWidth) / 2), (float)((height - srcHeight) / 2), (Paint)null);
            target.onScreenshotReady(padded);
            return;
         }

         // The size decision uses srcWidth and srcHeight, not the bitmap's own size. For example,
         // 1080x2340 is not larger in width, so it is passed on unchanged, and scaling to
         // 1080x1920 can change the aspect ratio.
         if (srcWidth > 1080 && srcHeight > 1920) {
            target.onScreenshotReady(Bitmap.createScaledBitmap(bitmap, 1080, 1920, true));
            return;
         }

         target.onScreenshotReady(bitmap);
      } else {
         Logger.debug("CameraBridgeViewBase", "onPixelCopyFinished> fail");
         (new Handler()).postDelayed(new ResultRunnable(3, target), 100L);
      }
   }
}
