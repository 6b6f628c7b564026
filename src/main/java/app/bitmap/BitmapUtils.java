package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Bitmap helpers of the head-mapping capture: mirroring, overlays, landmark arrays and the JPEG
 * quality tuning.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Mirrors the bitmap left to right (the front camera's frames and captures). */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        return flipHorizontal(bitmap);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /** Draws overlay onto bitmap with its top left corner at (left, top). */
    public static void drawOverlay(Bitmap bitmap, Bitmap overlay, int left, int top) {
        if (bitmap == null || overlay == null || !bitmap.isMutable()) {
            return;
        }
        new Canvas(bitmap).drawBitmap(overlay, left, top, null);
    }

    /** Points as a flat x,y array. */
    public static float[] toFloatArray(List<Point> points) {
        float[] result = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            result[i * 2] = points.get(i).x;
            result[i * 2 + 1] = points.get(i).y;
        }
        return result;
    }

    /**
     * The highest JPEG quality (1 to 100) at which the bitmap compresses to at most targetBytes;
     * 1 when even that is larger.
     */
    public static int tuneJpegQuality(int targetBytes, Bitmap bitmap) {
        if (bitmap == null) {
            return 100;
        }
        int low = 1;
        int high = 100;
        int best = 1;
        while (low <= high) {
            int quality = (low + high) / 2;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= targetBytes) {
                best = quality;
                low = quality + 1;
            } else {
                high = quality - 1;
            }
        }
        return best;
    }
}
