/*
 * Base for parsed replies; the three-argument constructor passes 38 when kind is 1, otherwise 9.
 */
package app.pelvibex;

public abstract class ResponseMessage extends PacketDispatcher {
    public ResponseMessage(int length, byte[] payload, int kind) {
        super((kind == 1 ? 34 : 5) + 4, payload, length);
    }

    public ResponseMessage(byte[] payload) {
        super(152, payload, 10);
    }

}
