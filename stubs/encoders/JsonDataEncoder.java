// Stand-in for firebase-encoders-json's JsonDataEncoderBuilder encoder (not served here): only the field the app reads.
package encoders;

import jsonwriter.EncoderConfig;

public class JsonDataEncoder {
    public Object config = new EncoderConfig();
}
