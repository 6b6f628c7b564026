/*
 * Static wrappers around Android ImageDecoder, MediaSessionManager and PrecomputedText calls, each
 * in its own small method. The class holds no state.
 */
package sxfi.device;

import android.graphics.ImageDecoder;
import android.media.session.MediaSessionManager;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PlatformHelper {
   public static void setSoftwareAllocator(ImageDecoder decoder) {
      // 1 is ImageDecoder.ALLOCATOR_SOFTWARE; setHardwareAllocator passes 3, ALLOCATOR_HARDWARE.
      decoder.setAllocator(1);
   }

   public static void setLowRamMemorySizePolicy(ImageDecoder decoder) {
      // 0 is ImageDecoder.MEMORY_POLICY_LOW_RAM.
      decoder.setMemorySizePolicy(0);
   }

   public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
      return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
   }

   public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
      return new PrecomputedText.Params.Builder(paint);
   }

   public static void setHardwareAllocator(ImageDecoder decoder) {
      decoder.setAllocator(3);
   }

   public static void buildParams(PrecomputedText.Params.Builder builder) {
      builder.build();
   }
}
