/*
 * Wraps a native confidence-level library that tracks which reference slots best match incoming
 * face landmark frames, and keeps a Java-side list of ConfidenceLevelResult entries kept in step
 * with each native call. A native handle is created in the constructor and passed to every
 * instance native call, so the native methods depend on its being non-zero; release() or
 * finalize() destroys it and zeroes it. Callers typically gate frames with checkStability, feed
 * them to processLandmarkPredict, and read or rank the list with getmConfidenceLevelResult,
 * getBestIndex or getTopXIndexes. Head-pose estimation keeps separate static state that carries
 * over between calls.
 */
package com.fennolor.apps.earrecognizer.confidencelevellib;

import com.fennolor.apps.superxfiplayer.R;
import app.confidence.ConfidenceKeyExtractor;
import app.confidence.ConfidenceLevelResult;

import android.content.Context;
import android.graphics.Bitmap;

import logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * This class manages the functionality to estimate the best bitmap output Index
 */

public class ConfidenceEstimator {

    private static final String TAG = "ConfidenceEstimator";
    public static final int MIN_NUM_TOP_BITMAP_FOR_PREDICTION = 5;
    /**
     * Declared double but initialised from a float literal; 1.0 is exact in both types, so the
     * value is unchanged.
     */
    public static final double CONST_TARGET_CONFIDENCE = 1.0f;
    public static final int CONST_TOP_INDICES_SIZE = 20;

    /**
     * Equals the native result buffer size, so at most 20 indices can come back from one calculate
     * call.
     */
    public static final int MAX_NUM_TOP_BITMAP_FOR_PREDICTION = CONST_TOP_INDICES_SIZE;

    public static final double TARGET_CONFIDENCE_LEVEL_FOR_PREDICTION = CONST_TARGET_CONFIDENCE;

    public static final int EAR_SELECTION_ALGO_VER = 1;

    /**
     * Static, so these two values are shared by every ConfidenceEstimator and by every label; each
     * head-pose call feeds them in and overwrites them with the native outputs.
     */
    private static int deadZonePosition;
    private static float headPosePosition;

    static {
        try {
            // If loading fails the error is only logged, so construction still succeeds and the
            // first native call then throws UnsatisfiedLinkError.
            System.loadLibrary("confidencelevel_jni");
        } catch (UnsatisfiedLinkError ex) {
            Logger.logError(TAG ,"ConfidenceLevel> Failed to load library.");
            ex.printStackTrace();
        }
    }

    private long nativeInstance;
    /**
     * Owned by this estimator but handed out directly by getmConfidenceLevelResult, so callers
     * that change it change the estimator's state.
     */
    private final List<ConfidenceLevelResult> mConfidenceLevelResult = new ArrayList<>();
    /**
     * Starts at 0, so the first stability check passes the whole currentTimeStamp as its interval.
     */
    private long previousLandmarkTimeStamp;
    private final String mLabel;

    private native long sxfi_confidence_level_init_native();

    private native void sxfi_confidence_level_destroy_native(long nativeInstance);

    private native int sxfi_confidence_level_get_min_frame_required(long nativeInstance);

    private native boolean sxfi_confidence_level_reset(long nativeInstance);

    private native boolean sxfi_confidence_level_calculate(long nativeInstance, double[][] targetFaceLandmarks, int targetFaceLandmarksLength, int[] usedIndices, int usedIndicesLength, int[] result, double[] confidence, int[] index);

    private native boolean sxfi_confidence_level_release(long nativeInstance);

    private native boolean sxfi_confidence_level_set_confidence_level(long nativeInstance, double confidenceLevel);

    private native boolean sxfi_confidence_level_set_max_frame_required(long nativeInstance, double maxFrames);

    private native boolean sxfi_confidence_level_is_capturing_done(long nativeInstance, int bestIndex, double bestBitmapConfidence);

    private native boolean sxfi_confidence_level_check_stability(long nativeInstance, double faceLandmarks[][], int numFaceLandmarks, long timeInterval);

    private static native double sxfi_confidence_level_get_estimated_head_pose(long nativeInstance, boolean isLeftLandmarkPresent, double[][] leftFaceLandmarks, int length1, boolean isRightLandmarkPresent, double[][] rightFaceLandmarks, int length2, boolean isFrontView, double headPoseAngle, int deadZonePosition, int[] deadZonePositionOut, float headPosePosition, float[] headPosePositionOut);

    private static boolean isContains(int[] array, int val) {
        for (int i : array) {
            if (i == val) return true;
        }
        return false;
    }

    private static boolean isContains(double[] array, double val) {
        for (double i : array) {
            if (i == val) return true;
        }
        return false;
    }

    public ConfidenceEstimator(String label) {
        mLabel = label;
        // The handle is obtained once here and reused by every instance native call until
        // release() or finalize() zeroes it.
        nativeInstance = sxfi_confidence_level_init_native();
    }

    /**
     * Linear scan for the highest confidence; with ties the earliest entry wins because the
     * comparison is strict. An empty list leaves indexBest at -1, so get(-1) throws
     * IndexOutOfBoundsException.
     */
    public ConfidenceLevelResult getBestIndex(List<ConfidenceLevelResult> mConfidenceLevelResult) {
        int best = -1;
        int indexBest = -1;
        double bestResult = -1.0f;
        for (int i = 0; i < mConfidenceLevelResult.size(); i++) {
            if (mConfidenceLevelResult.get(i).confidence > bestResult) {
                best = mConfidenceLevelResult.get(i).index;
                bestResult = mConfidenceLevelResult.get(i).confidence;
                indexBest = i;
            }
        }
        return mConfidenceLevelResult.get(indexBest);
    }

    /**
     * Turns a flat [x0, y0, x1, y1, ...] array into point pairs; integer division drops an odd
     * trailing value, e.g. length 7 gives 3 points.
     */
    private static double[][] convert2DArrayLandmark(float[] faceLandmark) {
        double[][] point = new double[faceLandmark.length / 2][2];
        for (int i = 0; i < point.length; i++) {
            point[i][0] = faceLandmark[i * 2];
            point[i][1] = faceLandmark[i * 2 + 1];
        }
        return point;
    }

    /**
     * A side whose landmark flag is false is sent as null with length -1, so the native side must
     * rely on the flags to skip it.
     */
    public double getEstimatedHeadPoseDiscrete(boolean isFrontLeftLandmarkPresent, float[] leftFaceLandmark, boolean isFrontRightLandmarkPresent, float[] rightFaceLandmark, boolean isFrontView, float headPoseAngle) {
        double[][] leftFacePoints = null;
        double[][] rightFacePoints = null;
        int leftFacePointsLength = -1;
        int rightFacePointsLength = -1;
        if(isFrontLeftLandmarkPresent) {
            leftFacePoints = convert2DArrayLandmark(leftFaceLandmark);
            leftFacePointsLength = leftFacePoints.length;
        }
        if(isFrontRightLandmarkPresent) {
            rightFacePoints = convert2DArrayLandmark(rightFaceLandmark);
            rightFacePointsLength = rightFacePoints.length;
        }
        // One-element arrays act as out-parameters so the native call can return the new dead-zone
        // and head-pose values alongside its double result.
        int[] deadZoneOut = new int[1];
        float[] headPoseOut = new float[1];
        double estimatedPose = 0;
        estimatedPose = sxfi_confidence_level_get_estimated_head_pose(
                nativeInstance, isFrontLeftLandmarkPresent, leftFacePoints, leftFacePointsLength,
                isFrontRightLandmarkPresent, rightFacePoints, rightFacePointsLength, isFrontView,
                headPoseAngle, deadZonePosition, // deadzoneIn
                deadZoneOut, // deadzoneOut
                headPosePosition, // headposeIn
                headPoseOut // headposeOut
        );
        deadZonePosition = deadZoneOut[0];
        headPosePosition = headPoseOut[0];
        return estimatedPose;
    }

    /**
     * Each call sends the landmarks plus the indices already held in the list; the native side
     * returns up to 20 candidate indices with confidences and writes their count to size[0].
     */
    public void processLandmarkPredict(float[] faceLandMarks, int bitmapCount, Bitmap bitmap, float[] quat, float[] angleNeeded) {
        double[][] targetFaceLandmarks = new double[faceLandMarks.length / 2][2];
        for (int i = 0; i < targetFaceLandmarks.length; i++) {
            targetFaceLandmarks[i][0] = faceLandMarks[i * 2];
            targetFaceLandmarks[i][1] = faceLandMarks[i * 2 + 1];
        }
        int sz = mConfidenceLevelResult.size();
        int[] usedIndices = new int[sz];
        // Snapshot of the indices held before this frame, used both as native input and afterwards
        // to tell new indices from existing ones and find dropped ones.
        for (int i = 0; i < mConfidenceLevelResult.size(); i++) usedIndices[i] = mConfidenceLevelResult.get(i).index;
        int[] result = new int[CONST_TOP_INDICES_SIZE];
        double[] confidences = new double[CONST_TOP_INDICES_SIZE];
        int[] size = new int[1];
        sxfi_confidence_level_calculate(nativeInstance, targetFaceLandmarks, targetFaceLandmarks.length, usedIndices, sz, result, confidences, size);
        for (int i = 0; i < size[0]; i++) {
            Logger.logInfo(TAG ,"new ConfidenceLevelResult Indices: " + result[i] + "/ Confidence: " + confidences[i] );
        }
        // On the first frame only the first returned slot is stored, so the list starts with one
        // entry.
        if (mConfidenceLevelResult.size() == 0) {
            int index = 0;
            ConfidenceLevelResult res = new ConfidenceLevelResult(result[index], confidences[index], bitmapCount);
            if(bitmap != null){
                // The bitmap is copied as a mutable copy so the stored result stays valid if the
                // caller recycles or reuses its own bitmap.
                res.bitmap = bitmap.copy(bitmap.getConfig(), true);
            }
            // quat and angleNeeded are stored by array reference, so later writes by the caller to
            // those arrays show up in the stored result.
            res.boundingBox = quat;
            res.landmarks = angleNeeded;
            mConfidenceLevelResult.add(res);
        } else {
            // Refreshes the confidence of entries the native side returned again; entries not
            // returned keep their old confidence.
            for (int i = 0; i < mConfidenceLevelResult.size(); i++) {
                for (int j = 0; j < size[0]; j++) {
                    if (result[j] == mConfidenceLevelResult.get(i).index) {
                        mConfidenceLevelResult.get(i).confidence = confidences[j];
                        break;
                    }
                }
            }
            // Scans only the size[0] slots the native call reported.
            for (int i = 0; i < size[0]; i++) {
                if(!isContains(usedIndices, result[i])) {
                    ConfidenceLevelResult res = new ConfidenceLevelResult(result[i], confidences[i], bitmapCount);
                    if(bitmap != null){
                        res.bitmap = bitmap.copy(bitmap.getConfig(), true);
                    }
                    res.boundingBox = quat;
                    res.landmarks = angleNeeded;
                    mConfidenceLevelResult.add(res);
                }
            }
        }
        // After adding, any previously held index missing from the returned array is looked up and
        // removed from the list. If several are missing, removed ends up holding the last one
        // found in usedIndices.
        int removed = -1;
        int indexNotFound = -1;
        for (int i = 0; i < sz; i++) {
            if (!isContains(result, usedIndices[i])) {
                removed = usedIndices[i];
            }
        }
        if (removed >= 0) {
            for (int i = 0; i < mConfidenceLevelResult.size(); i++) {
                if(mConfidenceLevelResult.get(i).index == removed){
                    indexNotFound = i;
                    break;
                }
            }
            if(indexNotFound >= 0)
                mConfidenceLevelResult.remove(indexNotFound);
        }
    }

    public int getMinFrameRequired() {
        return sxfi_confidence_level_get_min_frame_required(nativeInstance);
    }

    public List<ConfidenceLevelResult> getmConfidenceLevelResult() {
        return mConfidenceLevelResult;
    }

    /**
     * Clears the Java list before resetting the native side so both start empty together.
     */
    public boolean reset() {
        mConfidenceLevelResult.clear();
        return sxfi_confidence_level_reset(nativeInstance);
    }

    public boolean setConfidenceLevel(double confidenceLevel) {
        return sxfi_confidence_level_set_confidence_level(nativeInstance, confidenceLevel);
    }

    public boolean setMaxFrameRequired(double frames) {
        return sxfi_confidence_level_set_max_frame_required(nativeInstance, frames);
    }

    public boolean isCapturingDone(int index, double bestConfidence) {
        return sxfi_confidence_level_is_capturing_done(nativeInstance, index, bestConfidence);
    }

    public boolean release() {
        // reset() runs first, so the stored results are cleared before the native instance is
        // released and destroyed.
        reset();
        sxfi_confidence_level_release(nativeInstance);
        if (nativeInstance != 0) {
            sxfi_confidence_level_destroy_native(nativeInstance);
            // Zeroing the handle stops finalize() or a second release() from destroying the same
            // native instance twice.
            nativeInstance = 0;
        }
        return true;
    }

    public boolean checkStability(float[] faceLandMarks, long currentTimeStamp) {
        double[][] targetFaceLandmarks = new double[faceLandMarks.length / 2][2];
        for (int i = 0; i < targetFaceLandmarks.length; i++) {
            targetFaceLandmarks[i][0] = faceLandMarks[i * 2];
            targetFaceLandmarks[i][1] = faceLandMarks[i * 2 + 1];
        }
        // A timestamp older than the last accepted one is rejected without updating the stored
        // time, so the next valid frame is still measured from the last accepted frame.
        if(previousLandmarkTimeStamp > currentTimeStamp)
        {
            return false;
        }
        // The interval is in whatever unit the caller's timestamps use; verifyAlgoResult passes
        // wall-clock milliseconds.
        boolean isStable = sxfi_confidence_level_check_stability(nativeInstance, targetFaceLandmarks, targetFaceLandmarks.length, currentTimeStamp - previousLandmarkTimeStamp);
        previousLandmarkTimeStamp = currentTimeStamp;
        return isStable;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Guards against destroying a handle that release() already freed.
        if (nativeInstance != 0) {
            sxfi_confidence_level_destroy_native(nativeInstance);
            nativeInstance = 0;
        }
    }

    public String getEstimatorTag(){
        return mLabel;
    }


    /**
     * Sorts the caller's list in place, highest key first, so the caller sees the new order. With
     * 7 entries and x = 5 it returns a new list of the top 5; with 3 entries it returns null.
     */
    public ArrayList<ConfidenceLevelResult> getTopXIndexes(List<ConfidenceLevelResult> array, int x) {
        final ConfidenceKeyExtractor keyExtractor = new ConfidenceKeyExtractor();
        array.sort(Comparator.comparingDouble(keyExtractor).reversed());
        if(array.size() >= x) // return only filled TOP X elements else NULL
            return new ArrayList<>(array.subList(0, x));
        return null;
    }

    public void verifyAlgoResult(Context context){
        int i;
        try {
            // The raw resource is read whole into one string, with line breaks dropped, before
            // JSON parsing.
            InputStream is = context.getResources().openRawResource(R.raw.landmark_values);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();

            JSONArray jsonArray = new JSONArray(stringBuilder.toString());

            ArrayList<float[]> landmarkArrayList = new ArrayList<>();

            // Expects an array of frames, each an array of points, each an array of coordinates;
            // every frame is flattened in order into one float array for checkStability and
            // processLandmarkPredict.
            for (i = 0; i < jsonArray.length(); i++) {
                JSONArray pointArray = jsonArray.getJSONArray(i);
                ArrayList<Float> line1 = new ArrayList<>();
                for (int j = 0; j < pointArray.length(); j++) {
                    JSONArray subPointArray = pointArray.getJSONArray(j);
                    for (int k = 0; k < subPointArray.length(); k++) {
                        line1.add((float) subPointArray.getDouble(k));
                    }
                }
                float[] flattenedPoints = new float[line1.size()];
                for (int j = 0; j < line1.size(); j++) {
                    flattenedPoints[j] = line1.get(j);
                }
                landmarkArrayList.add(flattenedPoints);
            }

            int countTrainedBitmaps = 0;
            for (float[] currentLandmarkPoints : landmarkArrayList) {
                // PRELIMINARY STABILITY TEST BEFORE GETTING INTO ALGORITHM
                boolean isFaceStable = checkStability(currentLandmarkPoints, System.currentTimeMillis());
                if(isFaceStable) {
                    // No bitmap, quat or angle arrays are supplied, so stored results keep those
                    // fields unset; only stable frames advance the bitmap count.
                    processLandmarkPredict(currentLandmarkPoints, countTrainedBitmaps, null, null,null);
                    ++countTrainedBitmaps;
                }
            }

            List<ConfidenceLevelResult> confidenceList = getmConfidenceLevelResult();
            if(confidenceList != null) {
                for (ConfidenceLevelResult confidenceLevelResult : confidenceList) {
                    Logger.logInfo(TAG, "verifyAlgoResult"
                            + " TOP 5: " + confidenceLevelResult.index + " / confidence= " + confidenceLevelResult.confidence);
                }
            }
        } catch (Exception e) {
            // Any read, JSON or native-side exception ends the run, and results already added stay
            // in the list.
            e.printStackTrace();
            Logger.logError(TAG, "verifyAlgoResult: "+ e);
        }
    }
}
