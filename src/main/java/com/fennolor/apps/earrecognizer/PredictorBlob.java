/*
 * Packs head-mapping captures into one byte array by handing them to native encoders from a
 * library loaded when the class is initialized. One entry point passes exactly three captures
 * straight through. The other takes three lists, flattens each into parallel arrays indexed by
 * capture, and compresses each capture's image to JPEG before the native call. If the library
 * fails to load, the failure is only logged, so the native methods throw UnsatisfiedLinkError when
 * they are first called.
 */
package com.fennolor.apps.earrecognizer;

import app.mapping.MappingData;

import android.util.Log;

import logging.Logger;

import java.util.ArrayList;

abstract public class PredictorBlob {

  static {
    // Loading in the static initializer binds the library before any native method can run.
    // Because a failure is caught, the class still initializes.
    try {
      System.loadLibrary("predictorblob_jni");

    } catch (UnsatisfiedLinkError e) {
      Log.e(PredictorBlob.class.getSimpleName(), "PredictorBlob> Failed to load library.");
      e.printStackTrace();
    }
  }

  /**
   * The three captures keep a fixed order, and suffixes 0, 1 and 2 give their position in the
   * native call; the arguments are forwarded unchanged.
   */
  public static byte[] packHeadMappingData(byte[] compressedJpegData_0, float[] landmarks_0, float[] searchBox_0, float[] boundingBox_0, byte[] compressedJpegData_1, float[] landmarks_1, float[] searchBox_1, float[] boundingBox_1, byte[] compressedJpegData_2, float[] landmarks_2, float[] searchBox_2, float[] boundingBox_2) {
    Logger.log(PredictorBlob.class.getSimpleName(), "packHeadMappingData>", true);
    return encodeHeadMappingData(compressedJpegData_0, landmarks_0, searchBox_0, boundingBox_0, compressedJpegData_1, landmarks_1, searchBox_1, boundingBox_1, compressedJpegData_2, landmarks_2, searchBox_2, boundingBox_2);
  }

  /**
   * Each list becomes six parallel arrays. An empty list yields zero-length arrays, while a null
   * list throws NullPointerException at size().
   */
  public static byte[] packHeadMappingMultipleData(ArrayList<MappingData> left, ArrayList<MappingData> right, ArrayList<MappingData> nose) {
    Logger.log(PredictorBlob.class.getSimpleName(), "packHeadMappingMultipleData>", true);

    // Index i of every array in this group describes capture i of left; the right and nose groups
    // below follow the same layout.
    byte[][] compressedJpegData_0 = new byte[left.size()][];
    float[][] landmarks_0 = new float[left.size()][];
    float[][] searchBox_0 = new float[left.size()][];
    float[][] boundingBox_0 = new float[left.size()][];
    double[] zoom_0 = new double[left.size()];
    int[] rotation_0 = new int[left.size()];

    for (int i = 0; i < left.size(); ++i) {
      MappingData mappingData_0 = left.get(i);

      // Every capture is compressed here, so the time and memory used grow with the number of
      // captures.
      compressedJpegData_0[i] = mappingData_0.compressToJpeg();
      landmarks_0[i] = mappingData_0.landmarks;
      searchBox_0[i] = mappingData_0.searchBox;
      boundingBox_0[i] = mappingData_0.boundingBox;
      zoom_0[i] = mappingData_0.zoom;
      rotation_0[i] = mappingData_0.rotationDegrees;
    }

    byte[][] compressedJpegData_1 = new byte[right.size()][];
    float[][] landmarks_1 = new float[right.size()][];
    float[][] searchBox_1 = new float[right.size()][];
    float[][] boundingBox_1 = new float[right.size()][];
    double[] zoom_1 = new double[right.size()];
    int[] rotation_1 = new int[right.size()];

    for (int i = 0; i < right.size(); ++i) {
      MappingData mappingData_1 = right.get(i);

      compressedJpegData_1[i] = mappingData_1.compressToJpeg();
      landmarks_1[i] = mappingData_1.landmarks;
      searchBox_1[i] = mappingData_1.searchBox;
      boundingBox_1[i] = mappingData_1.boundingBox;
      zoom_1[i] = mappingData_1.zoom;
      rotation_1[i] = mappingData_1.rotationDegrees;
    }

    byte[][] compressedJpegData_2 = new byte[nose.size()][];
    float[][] landmarks_2 = new float[nose.size()][];
    float[][] searchBox_2 = new float[nose.size()][];
    float[][] boundingBox_2 = new float[nose.size()][];
    double[] zoom_2 = new double[nose.size()];
    int[] rotation_2 = new int[nose.size()];

    for (int i = 0; i < nose.size(); ++i) {
      MappingData mappingData_2 = nose.get(i);

      compressedJpegData_2[i] = mappingData_2.compressToJpeg();
      landmarks_2[i] = mappingData_2.landmarks;
      searchBox_2[i] = mappingData_2.searchBox;
      boundingBox_2[i] = mappingData_2.boundingBox;
      zoom_2[i] = mappingData_2.zoom;
      rotation_2[i] = mappingData_2.rotationDegrees;
    }

    // The first argument, 1, is the format version. The groups follow in the order left, right,
    // nose, matching suffixes 0, 1 and 2.
    return encodeHeadMappingMultipleData(1, compressedJpegData_0, landmarks_0, searchBox_0, boundingBox_0, zoom_0, rotation_0, compressedJpegData_1, landmarks_1, searchBox_1, boundingBox_1, zoom_1, rotation_1, compressedJpegData_2, landmarks_2, searchBox_2, boundingBox_2, zoom_2, rotation_2);
  }

  /**
   * Both native methods resolve against the library loaded in the static initializer.
   */
  private static native byte[] encodeHeadMappingData(byte[] compressedJpegData_0, float[] landmarks_0, float[] searchBox_0, float[] boundingBox_0, byte[] compressedJpegData_1, float[] landmarks_1, float[] searchBox_1, float[] boundingBox_1, byte[] compressedJpegData_2, float[] landmarks_2, float[] searchBox_2, float[] boundingBox_2);

  private static native byte[] encodeHeadMappingMultipleData(
      int version,
      byte[][] compressedJpegData_0,
      float[][] landmarks_0,
      float[][] searchBox_0,
      float[][] boundingBox_0,
      double[] zoom_0,
      int[] rotation_0,
      byte[][] compressedJpegData_1,
      float[][] landmarks_1,
      float[][] searchBox_1,
      float[][] boundingBox_1,
      double[] zoom_1,
      int[] rotation_1,
      byte[][] compressedJpegData_2,
      float[][] landmarks_2,
      float[][] searchBox_2,
      float[][] boundingBox_2,
      double[] zoom_2,
      int[] rotation_2);

}
