/*
 * A named setting that carries a default value and an Updater, which writes the key bytes and a
 * value into a digest. Options looks values up by Option and fills keyBytes the first time an
 * option is digested. An option's identity is its key string alone.
 */
package app.image;

import updaters.DefaultUpdater;

import android.text.TextUtils;

import app.sdk.StringUtils;

public final class Option {
   public static final DefaultUpdater DEFAULT_CONVERTER = new DefaultUpdater(23);

   public final String key;

   /**
    * Options.updateDiskCacheKey fills this lazily. Because the field is volatile, a computed array
    * is visible across threads, and two racing callers only rebuild the same bytes.
    */
   public volatile byte[] keyBytes;

   public final Updater updater;

   public final Object value;

   public Option(String key, Object value, Updater updater) {
      // TextUtils.isEmpty covers both a null key and a zero-length key, so both are rejected.
      if(TextUtils.isEmpty(key)) {
         throw new IllegalArgumentException("Must not be null or empty");
      } else {
         this.key = key;
         this.value = value;
         this.updater = updater;
      }
   }

   /**
    * The arguments run value then key, the reverse of the constructor, and the updater is always
    * DEFAULT_CONVERTER.
    */
   public static Option of(Object value, String key) {
      return new Option(key, value, DEFAULT_CONVERTER);
   }

   @Override
   public final boolean equals(Object other) {
      boolean isOption = other instanceof Option;
      boolean fallback = false;
      boolean result = fallback;
      if(isOption) {
         // Only keys are compared, so two Options with the same key but different defaults or
         // updaters are equal and collide as map keys.
         result = this.key.equals(((Option)other).key);
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.key.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Option{key='");
      return StringUtils.append(builder, this.key, "'}");
   }
}
