/*
 * Builds a table, indexed by ErrorCorrection ordinal, that maps LOW, MEDIUM, QUARTILE and HIGH to
 * case numbers 1 to 4 for switch statements. A slot with no entry keeps 0.
 */
package com.fennolor.sxfireadyhostsdk;

/**
 * Maps the QR code error correction levels to switch case indices.
 */
public abstract class ErrorCorrectionSwitchMap {

    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$SXFIQRCodeGenerator$ErrorCorrection = new int[SXFIQRCodeGenerator.ErrorCorrection.values().length];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves the other
        // entries set and class initialization still completes.
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.LOW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.QUARTILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.HIGH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
