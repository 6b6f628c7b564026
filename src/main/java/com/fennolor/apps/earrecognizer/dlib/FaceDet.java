package com.fennolor.apps.earrecognizer.dlib;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import app.detection.BoxAndLandmarkDetector;

import logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Face detector of the native android_dlib library, the face counterpart of EarDet: the box
 * detector is built into the library, the landmark model is passed as bytes. If the library is
 * missing, only an error is logged; a later native call throws UnsatisfiedLinkError.
 */
public class FaceDet implements BoxAndLandmarkDetector {
  private static final String TAG = "FaceDet";

  static {
    try {
      System.loadLibrary("android_dlib");
      jniNativeClassInit();
      Logger.info(TAG, "FaceDet> jniNativeClassInit success", true);
    } catch (UnsatisfiedLinkError e) {
      Logger.error(TAG, "FaceDet> library not found");
    }
  }

  private long mNativeFaceDetContext;

  /**
   * landmark: file data of the face landmark model
   */
  public FaceDet(byte[] landmark) {
    if (landmark == null) {
      Logger.error(TAG, "FaceDet> landmark model data is null");
      return;
    }
    jniInit(landmark);
  }

  public List<VisionDetRet> detect(Bitmap bitmap) { return Arrays.asList(jniBitmapFaceDetect(bitmap)); }

  @Override
  public List<VisionDetRet> detectBoundingBoxOnly(Bitmap bitmap) { return Arrays.asList(jniBitmapDetectFaceBoundingBoxOnly(bitmap)); }

  @Override
  public float[][] getLandmarkPointsOnly(Bitmap bitmap, float[] rect) {
    return jniBitmapFaceLandmarkOnly(bitmap, rect);
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    release();
  }

  public void release() {
    jniDeInit();
  }

  @Keep
  private static native void jniNativeClassInit();

  @Keep
  private synchronized native int jniInit(byte[] landmark);

  @Keep
  private synchronized native int jniDeInit();

  @Keep
  private synchronized native VisionDetRet[] jniBitmapFaceDetect(Bitmap bitmap);

  @Keep
  private synchronized native VisionDetRet[] jniBitmapDetectFaceBoundingBoxOnly(Bitmap bitmap);

  @Keep
  private synchronized native float[][] jniBitmapFaceLandmarkOnly(Bitmap bitmap, float[] rect);
}
