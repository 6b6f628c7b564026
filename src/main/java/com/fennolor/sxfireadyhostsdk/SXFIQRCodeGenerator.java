/*
 * Holds checked QR code settings: size, logo scale factors, a ZXing error correction level and
 * border width. The constructor replaces each bad input with a default or a floor. The no-argument
 * constructor passes the defaults through the same checks.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

@Keep
public class SXFIQRCodeGenerator
{
    @Keep
    public enum ErrorCorrection
    {
        LOW,
        MEDIUM,
        QUARTILE,
        HIGH
    }


    /**
     * Minimum size as well as the default: larger values are kept, smaller ones are raised to it.
     */
    private static final int DEFAULT_SIZE = 114;
    /**
     * Index 0 scales the logo width and index 1 scales the height; 0.3 / 0.08 = 3.75 matches the
     * required ratio.
     */
    private static final float[] DEFAULT_LOGO_MULTIPLIER = {0.3F, 0.08F};
    private static final float DEFAULT_LOGO_MULTIPLIER_WIDTH_HEIGHT_RATIO = 3.75F;
    private static final ErrorCorrection DEFAULT_ERROR_CONNECTION = ErrorCorrection.LOW;
    private static final int DEFAULT_BORDER_WIDTH = 4;

    private final int size;
    private final float[] logoMultiplier;
    private ErrorCorrectionLevel errorCorrectionLevel;
    private final int borderWidth;


    public SXFIQRCodeGenerator ()
    {
        this(DEFAULT_SIZE, DEFAULT_LOGO_MULTIPLIER, DEFAULT_ERROR_CONNECTION, DEFAULT_BORDER_WIDTH);
    }

    public SXFIQRCodeGenerator (int size, float[] logoMultiplier, ErrorCorrection errorCorrectionLevel, int borderWidth)
    {
        // For example, 50 becomes 114 and 200 stays 200.
        this.size = Math.max(DEFAULT_SIZE, size);

        //float[] attribute; width * value = logoWidth, height * value = logoHeight
        //width/height must equal 3.75 (within float rounding), otherwise the default multiplier is used
        if (logoMultiplier == null || logoMultiplier.length != 2 || !(Math.abs(logoMultiplier[0] / logoMultiplier[1] - DEFAULT_LOGO_MULTIPLIER_WIDTH_HEIGHT_RATIO) <= 0.001F))
        {
            // For example, {0.15, 0.04} gives 3.75 and is kept, while {0.3, 0.1} gives 3.0 and
            // falls back; a zero height gives an infinite or NaN ratio, and both fall back too.
            this.logoMultiplier = DEFAULT_LOGO_MULTIPLIER;
        }
        else
        {
            // The caller's array is kept without copying, and getLogoMultiplier returns that same
            // array.
            this.logoMultiplier = logoMultiplier;
        }

        if (errorCorrectionLevel != null)
        {
            // Maps the SDK enum onto ZXing levels; a null level gives L, the same as the default.
            switch (errorCorrectionLevel)
            {
                case HIGH:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.H;
                    break;

                case LOW:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.L;
                    break;

                case MEDIUM:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.M;
                    break;

                case QUARTILE:
                    this.errorCorrectionLevel = ErrorCorrectionLevel.Q;
                    break;
            }
        }
        else
        {
            this.errorCorrectionLevel = ErrorCorrectionLevel.L;
        }

        // Zero is accepted and means no border; only negative values fall back to 4.
        if (borderWidth < 0)
        {
            this.borderWidth = DEFAULT_BORDER_WIDTH;
        }
        else
        {
            this.borderWidth = borderWidth;
        }
    }

    public int getBorderWidth ()
    {
        return this.borderWidth;
    }

    public ErrorCorrectionLevel getErrorCorrectionLevel ()
    {
        return this.errorCorrectionLevel;
    }

    public float[] getLogoMultiplier ()
    {
        return this.logoMultiplier;
    }

    public int getSize ()
    {
        return this.size;
    }
}
