/*
 * Contract for values that write themselves into a MessageDigest and define their own equality;
 * CHARSET fixes UTF-8 for turning text into digest bytes.
 */
package app.image;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
   Charset CHARSET = Charset.forName("UTF-8");

   void updateDiskCacheKey(MessageDigest digest);

   @Override
   boolean equals(Object other);

   @Override
   int hashCode();
}
