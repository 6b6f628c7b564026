/*
 * Immutable wrapper around one token string that is set once in the constructor.
 */
package com.fennolor.sxfireadyhostsdk;

public final class TokenHolder {
   public final String token;

   public TokenHolder(String token) {
      this.token = token;
   }
}
