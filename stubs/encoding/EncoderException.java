// Stand-in for firebase-encoders' EncodingException (not served here).
package encoding;

public class EncoderException extends RuntimeException {
    public EncoderException(String message) {
        super(message);
    }
}
