/*
 * Wraps a non-null encoding name in an immutable value whose equality, hash and text form all come
 * from that name alone.
 */
package app.events;

import app.sdk.StringUtils;

public final class Encoding {

   public final String name;


   /**
    * A null name is rejected at once, so equals and hashCode can call name's methods without null
    * checks.
    */
   public Encoding(String name) {
      if(name == null) {
         throw new NullPointerException("name is null");
      } else {
         this.name = name;
      }
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if(this != other) {
         if(other instanceof Encoding) {
            String otherName = ((Encoding)other).name;
            if(this.name.equals(otherName)) {
               return equal;
            }
         }

         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      return this.name.hashCode() ^ 1000003;
   }

   @Override
   public final String toString() {
      return StringUtils.concat(new StringBuilder("Encoding{name=\""), this.name, "\"}");
   }
}
