/*
 * Maps each SXFISampleFormat constant, by its ordinal, to a fixed case number from 1 to 12, so
 * that a switch on the format can branch on a plain int.
 */
package com.fennolor.sxfireadyhostsdk;

public abstract class SampleFormatSwitchMap {
   /**
    * The array is sized to the enum's value count at run time. Any constant not listed keeps 0,
    * which matches no case, so a switch on such a constant takes its default path.
    */
   public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat = new int[SXFIProcess.SXFISampleFormat.values().length];

   static {
      // Each entry sits in its own try block, so a constant missing from the enum at run time
      // (NoSuchFieldError) skips only that entry and the static initializer still completes.
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S16I.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S16P.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S24I.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S24P.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S32I.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S32P.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S64I.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S64P.ordinal()] = 8;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F32I.ordinal()] = 9;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F32P.ordinal()] = 10;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F64I.ordinal()] = 11;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFISampleFormat[SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F64P.ordinal()] = 12;
      } catch (NoSuchFieldError e) {}
   }
}
