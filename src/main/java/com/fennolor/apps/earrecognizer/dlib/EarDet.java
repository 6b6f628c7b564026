package com.fennolor.apps.earrecognizer.dlib;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import app.detection.BoxAndLandmarkDetector;

import logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the native library and registers the JNI methods once, when the class loads. If the
 * library is missing, only an error is logged, so the class still loads and any later native call
 * throws UnsatisfiedLinkError.
 */
public class EarDet implements BoxAndLandmarkDetector {
  private static final String TAG = "EarDet";

  static {
    try {
      System.loadLibrary("android_dlib");
      jniNativeClassInit();
      Logger.info(TAG, "EarDet> jniNativeClassInit success", true);
    } catch (UnsatisfiedLinkError e) {
      Logger.error(TAG, "EarDet> library not found");
    }
  }

  /**
   * No Java code here reads or writes this field.
   */
  private long mNativeEarDetContext;

  /**
   * Initiate and pass in model data in constructor
   * detector: file data to model detection
   * landmark: file data to model landmark
   */
  public EarDet(byte[] detector, byte[] landmark){
    // Either null array returns before jniInit, and the constructor never throws.
    if (detector == null) {
      Logger.error(TAG, "FaceDet> detector mode data is null");
      return;
    }

    if (landmark == null) {
      Logger.error(TAG, "FaceDet> landmark model data is null");
      return;
    }

    jniInit(detector, landmark);
  }

  public List<VisionDetRet> detect(Bitmap bitmap) { return Arrays.asList(jniBitmapEarDetect(bitmap)); }

  /**
   * This method only detect the bounding box position.
   */
  @Override
  public List<VisionDetRet> detectBoundingBoxOnly(Bitmap bitmap) { return Arrays.asList(jniBitmapDetectEarBoundingBoxOnly(bitmap)); }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    // release() may already have been called explicitly, so jniDeInit can run more than once for
    // one object.
    release(); //called on garbage collection
  }

  @Override
  public float[][] getLandmarkPointsOnly(Bitmap bitmap, float[] rect) {
    return jniBitmapEarLandmarkOnly(bitmap, rect);
  }

  /**
   * Release native object
   */
  public void release() {
    jniDeInit();
  }

  @Keep
  private static native void jniNativeClassInit();
  /**
   * The native instance methods are synchronized on this object, so init, detection and deinit
   * never overlap on one detector.
   */
  @Keep
  private synchronized native int jniInit(byte[] detector, byte[] landmark);

  @Keep
  private synchronized native int jniDeInit();

  @Keep
  private synchronized native VisionDetRet[] jniBitmapEarDetect(Bitmap bitmap);

  // API for only detect the bounding box position...
  @Keep
  private synchronized native VisionDetRet[] jniBitmapDetectEarBoundingBoxOnly(Bitmap bitmap);

  // performs landmarking detection given the rectangle prior detected
  @Keep
  private synchronized native float[][] jniBitmapEarLandmarkOnly(Bitmap bitmap, float[] rect);

}
