/*
 * Single-method boolean test over a data object, a File and Glide's load Options, not
 * app.image.Options.
 */
package app.image;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface FileAcceptor {
   boolean accept(Object data, File file, Options options);
}
