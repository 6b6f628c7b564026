/*
 * Contract for reading an image type and an orientation value from either an InputStream or a
 * ByteBuffer; the orientation overloads also take a BufferPipeline along with the source.
 */
package app.image;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.fennolor.sxfireadyhostsdk.BufferPipeline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public interface ImageTypeParser {
   ImageType getType(InputStream stream) throws IOException;

   ImageType getType(ByteBuffer buffer) throws IOException;

   int getOrientation(InputStream stream, BufferPipeline pool) throws IOException;

   int getOrientation(ByteBuffer buffer, BufferPipeline pool) throws IOException;
}
