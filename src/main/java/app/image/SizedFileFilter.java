/*
 * Extends FileAcceptor with an int size taken from Glide load Options.
 */
package app.image;

import com.bumptech.glide.load.Options;

public interface SizedFileFilter extends FileAcceptor {
   int getSize(Options options);
}
