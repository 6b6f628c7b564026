package com.fennolor.xfial;

import androidx.annotation.Keep;

import f.e.c.i.a.n;

/**
 * The constructor clamps the arguments, so getters always return usable values.
 */
@Keep
public class SXFIQRCodeGenerator {

    public static final int DEFAULT_SIZE = 114;
    public static final int DEFAULT_BORDER_WIDTH = 4;
    public static final float[] DEFAULT_LOGO_MULTIPLIER = new float[]{0.3f, 0.08f};
    public static final float DEFAULT_LOGO_MULTIPLIER_WIDTH_HEIGHT_RATIO = 3.75f;
    public static final ErrorCorrection DEFAULT_ERROR_CONNECTION = ErrorCorrection.LOW;
    public n errorCorrectionLevel;
    public int size;
    public float[] logoMultiplier;
    public int borderWidth;

    /**
     * Constructs the QR generator with default values.
     * Size = 114 | Logo Multiplier = {0.3f, 0.08f} | Error Correction Level = Low | Border Width = 4;
     */
    public SXFIQRCodeGenerator() {
        this(DEFAULT_SIZE, DEFAULT_LOGO_MULTIPLIER, DEFAULT_ERROR_CONNECTION, DEFAULT_BORDER_WIDTH);
    }

    /**
     * @param size   Size of the QR code
     * @param logoMultiplier Scale ratio of logo width / QR code width, and logo height / QR code width.
     * @param errorCorrection The degree to which the QR code can be damaged and still being scanned.
     * @param borderWidth The width of the border around the QR code.
     * @see ErrorCorrection
     */
    public SXFIQRCodeGenerator(int size, float[] logoMultiplier, ErrorCorrection errorCorrection, int borderWidth) {
        final int maxSize = DEFAULT_SIZE;
        // Works as a floor: the size is never below 114, so 50 becomes 114 and 200 stays 200.
        this.size = Math.max(maxSize, size);

        // A custom pair is kept only when width divided by height equals 3.75 exactly in float
        // arithmetic; otherwise the defaults apply.
        if (logoMultiplier != null && logoMultiplier.length == 2
                && (logoMultiplier[0] / logoMultiplier[1]) == DEFAULT_LOGO_MULTIPLIER_WIDTH_HEIGHT_RATIO){
            this.logoMultiplier = logoMultiplier;
        } else {
            this.logoMultiplier = DEFAULT_LOGO_MULTIPLIER;
        }

        if (errorCorrection != null){
            switch (errorCorrection){
                case LOW:
                    this.errorCorrectionLevel = n.L;
                    break;
                case MEDIUM:
                    this.errorCorrectionLevel = n.M;
                    break;
                case QUARTILE:
                    this.errorCorrectionLevel = n.Q;
                    break;
                case HIGH:
                    this.errorCorrectionLevel = n.H;
                    break;
            }
        } else {
            // Null falls back to the same level as LOW.
            this.errorCorrectionLevel = n.L;
        }

        // A negative width becomes 4, while zero is kept.
        this.borderWidth = borderWidth >= 0 ? borderWidth : 4;
    }

    @Keep
    public enum ErrorCorrection {LOW, MEDIUM, QUARTILE, HIGH}

    public int getBorderWidth() {
        return borderWidth;
    }

    public n getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public float[] getLogoMultiplier() {
        return logoMultiplier;
    }

    public int getSize() {
        return size;
    }

}
