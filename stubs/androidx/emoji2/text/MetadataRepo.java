// Stands in for androidx.emoji2.text.MetadataRepo (emoji2 is not served): holds the emoji typeface and its metadata buffer.
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer buffer;

    private MetadataRepo(Typeface typeface, ByteBuffer buffer) {
        this.typeface = typeface;
        this.buffer = buffer;
    }

    public static MetadataRepo create(Typeface typeface, ByteBuffer buffer) {
        return new MetadataRepo(typeface, buffer);
    }
}
