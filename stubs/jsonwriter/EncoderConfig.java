// Stand-in for firebase-encoders-json's encoder configuration (not served here): only the fields the app reads.
package jsonwriter;

import java.util.HashMap;
import java.util.Map;

public class EncoderConfig {
    public Map objectEncoders = new HashMap();
    public Map valueEncoders = new HashMap();
    public Object fallbackEncoder;
    public boolean ignoreNullValues;
}
