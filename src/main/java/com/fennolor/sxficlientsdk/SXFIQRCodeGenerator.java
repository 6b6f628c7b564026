/*
 * Holds checked settings for making QR codes: pixel size, a pair of logo scale factors, the ZXing
 * error correction level and the border width. The full constructor clamps or replaces bad inputs
 * with the DEFAULT_ constants. The no-argument constructor sends those defaults through the same
 * checks. The getters then return the stored values.
 */
package com.fennolor.sxficlientsdk;

import androidx.annotation.Keep;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

@Keep
public class SXFIQRCodeGenerator {

    public static final int DEFAULT_SIZE = 114;
    /**
     * Width and height factors, whose quotient 0.3 / 0.08 is the 3.75 ratio the constructor
     * requires of any custom pair.
     */
    public static final float[] DEFAULT_LOGO_MULTIPLIER = {0.3f, 0.08f};
    public static final float DEFAULT_LOGO_MULTIPLIER_WIDTH_HEIGHT_RATIO = 3.75f;
    public static final ErrorCorrection DEFAULT_ERROR_CONNECTION = ErrorCorrection.LOW;
    public static final int DEFAULT_BORDER_WIDTH = 4;

    public final int size;
    public final int borderWidth;
    public final float[] logoMultiplier;
    public ErrorCorrectionLevel errorCorrectionLevel;

    @Keep
    public enum ErrorCorrection {LOW, MEDIUM, QUARTILE, HIGH}

    public SXFIQRCodeGenerator() {
        this(DEFAULT_SIZE, DEFAULT_LOGO_MULTIPLIER, DEFAULT_ERROR_CONNECTION, DEFAULT_BORDER_WIDTH);
    }

    public SXFIQRCodeGenerator(int size, float[] logoMultiplier, ErrorCorrection errorCorrectionType, int borderWidth) {

        //Minimum size of 114
        this.size = Math.max(DEFAULT_SIZE, size);

        //Check logoMultipler array.
        if (logoMultiplier == null || logoMultiplier.length != 2) {
            this.logoMultiplier = DEFAULT_LOGO_MULTIPLIER;
        } else {
            // A second factor of zero gives infinity or NaN, which fails the ratio check below, so
            // the defaults are used instead.
            float ratio = logoMultiplier[0] / logoMultiplier[1];

            // This is an exact float comparison. For example {0.3f, 0.1f} gives 3.0 and is
            // replaced by the defaults. A custom pair is kept only when its float quotient is
            // exactly 3.75, and the caller's array is then stored by reference.
            if (ratio != DEFAULT_LOGO_MULTIPLIER_WIDTH_HEIGHT_RATIO) {
                this.logoMultiplier = DEFAULT_LOGO_MULTIPLIER;
            } else {
                this.logoMultiplier = logoMultiplier;
            }
        }

        // A null choice maps to ZXing level L, the same result as LOW.
        if (errorCorrectionType == null) {
            this.errorCorrectionLevel = ErrorCorrectionLevel.L;
        } else {
            switch (errorCorrectionType) {
                case LOW:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.L;
                    break;
                case MEDIUM:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.M;
                    break;
                case QUARTILE:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.Q;
                    break;
                case HIGH:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.H;
                    break;
            }
        }

        // Zero is accepted as no border; only negative widths fall back to 4.
        if (borderWidth < 0) {
            this.borderWidth = DEFAULT_BORDER_WIDTH;
        } else {
            this.borderWidth = borderWidth;
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public ErrorCorrectionLevel getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public float[] getLogoMultiplier() {
        return logoMultiplier;
    }

    public int getSize() {
        return size;
    }
}
