/*
 * Assigns CN the value 1 and GLOBAL the value 2 in an array indexed by RegionType ordinal; all
 * other slots stay 0.
 */
package com.fennolor.sxfireadyhostsdk;

public abstract class RegionTypeMap {
   // Maps RegionType ordinals to switch case indices
   public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$RegionType = new int[RegionType.values().length];

   static {
      // Separate try blocks let one absent constant's NoSuchFieldError leave its slot 0 without
      // blocking the other assignment.
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$RegionType[RegionType.CN.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$creative$sxfireadyhostsdk$RegionType[RegionType.GLOBAL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
   }
}
