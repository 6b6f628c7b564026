package app.mapping;

import android.graphics.Bitmap;

import com.fennolor.apps.superxfiplayer.utils.Common;

import java.io.ByteArrayOutputStream;

/**
 * One capture of the head mapping (right ear, face or left ear): its detection box, the crop
 * window it was found in, its landmarks, and the captured image, which is cut to the crop window
 * and sent as JPEG.
 */
public final class MappingData {
    public final String mappingType;
    /** The detection box: left, top, right, bottom (pairs of x, y). */
    public float[] boundingBox;
    /** The crop window searched: left, top, right, bottom. */
    public float[] searchBox;
    public float[] landmarks;
    public double confidence;
    public int rotationDegrees;
    public double zoom = 1.0d;
    public Bitmap bitmap;
    /** Width of the frame the box is mirrored in (front camera). */
    private int frameWidth;

    public MappingData(String mappingType, float[] boundingBox, float[] searchBox, float[] landmarks) {
        this.mappingType = mappingType;
        this.boundingBox = boundingBox;
        this.searchBox = searchBox;
        this.landmarks = landmarks;
    }

    /**
     * Keeps the part of the frame inside the crop window (the whole frame when there is none). The
     * front camera's frame arrives mirrored, so the window is mirrored too.
     */
    public final void cropBitmap(Bitmap frame, boolean frontCamera) {
        if (frame == null) {
            return;
        }
        frameWidth = frame.getWidth();
        if (searchBox == null || searchBox.length < 4 || searchBox[2] <= searchBox[0] || searchBox[3] <= searchBox[1]) {
            bitmap = frame;
            return;
        }
        int left = (int) searchBox[0];
        int right = (int) searchBox[2];
        if (frontCamera) {
            left = frameWidth - (int) searchBox[2];
            right = frameWidth - (int) searchBox[0];
        }
        left = Math.max(0, left);
        int top = Math.max(0, (int) searchBox[1]);
        right = Math.min(frame.getWidth(), right);
        int bottom = Math.min(frame.getHeight(), (int) searchBox[3]);
        if (right <= left || bottom <= top) {
            bitmap = frame;
            return;
        }
        bitmap = Bitmap.createBitmap(frame, left, top, right - left, bottom - top);
    }

    /** Mirrors the box to match the mirrored image of the front camera. */
    public final void adjustBoundingBox(boolean frontCamera) {
        if (!frontCamera || boundingBox == null || boundingBox.length < 4 || frameWidth <= 0) {
            return;
        }
        float left = frameWidth - boundingBox[2];
        boundingBox[2] = frameWidth - boundingBox[0];
        boundingBox[0] = left;
    }

    /** The image as JPEG at the quality tuned for predictions (65 if none was tuned). */
    public final byte[] compressToJpeg() {
        if (bitmap == null) {
            return new byte[0];
        }
        int quality = Common.appContext.getSharedPreferences("PenguinPreferencesFile", 0).getInt("TUNED_IMAGE_QUALITY_PREDICTION", 65);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
