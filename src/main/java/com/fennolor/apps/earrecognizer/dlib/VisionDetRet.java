package com.fennolor.apps.earrecognizer.dlib;

import android.graphics.Point;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * One detection from the native detectors (EarDet, FaceDet): the box, its label and confidence, the
 * landmark points and the kind of object (0 right ear, 1/2 face, 3 left ear). The native code builds
 * it through the constructor and addLandmark.
 */
@Keep
public final class VisionDetRet {
    private String mLabel;
    private float mConfidence;
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;
    private int mObjectType;
    private ArrayList<Point> mLandmarkPoints = new ArrayList<>();

    @Keep
    public VisionDetRet() {
    }

    @Keep
    public VisionDetRet(String label, float confidence, int left, int top, int right, int bottom) {
        mLabel = label;
        mConfidence = confidence;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getConfidence() {
        return mConfidence;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }

    public void updateRect(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /** Mirrors the box in an image of the given width. */
    public void flipBoxLeftRight(int imageWidth) {
        int left = imageWidth - mRight;
        mRight = imageWidth - mLeft;
        mLeft = left;
    }

    @Keep
    public boolean addLandmark(int x, int y) {
        return mLandmarkPoints.add(new Point(x, y));
    }

    public ArrayList<Point> getLandmarks() {
        return mLandmarkPoints;
    }

    public void setLandmarks(ArrayList<Point> points) {
        mLandmarkPoints = points;
    }

    public int getObjectType() {
        return mObjectType;
    }

    public void setmObjectType(int objectType) {
        mObjectType = objectType;
    }

    @Override
    public String toString() {
        return "VisionDetRet{" + mLabel + ", " + mConfidence + ", [" + mLeft + ", " + mTop + ", " + mRight + ", " + mBottom + "], type " + mObjectType + "}";
    }
}
