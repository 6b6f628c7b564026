// Stands in for a library-internal stream task R8 merged into DispatchRunnable case 8 (no project code builds that kind).
package app.streams;

import java.io.ByteArrayInputStream;

public final class StreamHandler {
    public static void handle(ByteArrayInputStream stream) {
    }
}
