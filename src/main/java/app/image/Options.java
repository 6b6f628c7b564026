/*
 * An ordered set of Option-to-value entries used as a cache key. updateDiskCacheKey walks the
 * stored entries and has each option's updater write its key bytes and value into the digest.
 * getValue falls back to the option's default. Equality and hashing delegate to the underlying
 * container.
 */
package app.image;

import java.security.MessageDigest;

public final class Options implements Key {
   public final w1.c_2 options;

   public Options() {
      this.options = new w1.c_2(0);
   }

   @Override
   public final void updateDiskCacheKey(MessageDigest digest) {
      // For each index below options.c, f(i) supplies the Option and j(i) its stored value.
      // keyBytes is computed once per Option and reused by later digests.
      for(int i = 0; i < this.options.c; ++i) {
         Option option = (Option)this.options.f(i);
         Object value = this.options.j(i);
         Updater updater = option.updater;
         if(option.keyBytes == null) {
            option.keyBytes = option.key.getBytes(Key.CHARSET);
         }

         updater.update(option.keyBytes, value, digest);
      }
   }

   public final Object getValue(Option option) {
      s.j_2 map = this.options;
      Object value;
      // An option absent from the map yields option.value, its default, rather than null.
      if(map.containsKey(option)) {
         value = map.get(option);
      } else {
         value = option.value;
      }

      return value;
   }

   @Override
   public final boolean equals(Object other) {
      boolean isOptions = other instanceof Options;
      boolean fallback = false;
      boolean result = fallback;
      if(isOptions) {
         w1.c_2 mine = this.options;
         w1.c_2 theirs = ((Options)other).options;
         result = mine.equals(theirs);
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.options.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Options{values=");
      builder.append(this.options);
      builder.append("}");
      return builder.toString();
   }
}
