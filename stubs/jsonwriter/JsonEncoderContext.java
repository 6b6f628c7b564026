// Stand-in for firebase-encoders-json's JsonValueObjectEncoderContext (not served here): only the members the
// app calls. add writes the object as a JSON string value (the real encoders are not here).
package jsonwriter;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class JsonEncoderContext {
    public final JsonWriter jsonWriter;

    public JsonEncoderContext(Writer writer, Map objectEncoders, Map valueEncoders, Object fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
    }

    public JsonEncoderContext add(Object value) throws IOException {
        jsonWriter.value(String.valueOf(value));
        return this;
    }

    public void close() throws IOException {
        jsonWriter.flush();
    }
}
