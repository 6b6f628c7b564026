/*
 * Base for outgoing frames. The constructor rejects a command ID or operation type above 255, and
 * a payload size above 255, or above 65535 when extended. toBytes returns a zeroed array of header
 * plus payload with only the header filled. Subclasses call super.toBytes() and then write their
 * payload starting at headerLength().
 */
package app.pelvibex;

import app.image.MessageFormatter;

public abstract class FrameMessage{
    public final int commandId;
    public final boolean extended;
    public final int operationType;
    public final int payloadSize;

    public FrameMessage(int commandID, int operationType, int payloadSize, boolean extended){
        if(commandID > 255){
            throw new IllegalArgumentException(MessageFormatter.appendValue(commandID, "payload malformed, invalid commandID: "));
        }
        if(operationType > 255){
            throw new IllegalArgumentException(MessageFormatter.appendValue(operationType, "payload malformed, invalid operation type: "));
        }
        if(!extended){
                if(payloadSize > 0xFF){
                    throw new IllegalArgumentException(MessageFormatter.appendValue(payloadSize, "payload malformed, invalid payloadSize: "));
                }
            
        }
        else if(payloadSize > 0x0000FFFF){
                throw new IllegalArgumentException(MessageFormatter.appendValue(payloadSize, "payload malformed, invalid payloadSize: "));
        }
        this.commandId = commandID;
        this.operationType = operationType;
        this.payloadSize = payloadSize;
        this.extended = extended;
    }

    /**
     * Must match the header sizes that toBytes writes, since subclasses index their payload from
     * this value.
     */
    public int headerLength() {
        if(this.extended){
            return 4;
        }
        return 3;
    }

    public byte[] toBytes(){
        byte[] bytes;
        if(this.extended){
            // extended frames carry a two-byte little-endian payload size
            bytes = new byte[(this.payloadSize + 4)];
            bytes[0] = (byte) 91;
            bytes[1] = (byte) this.commandId;
            bytes[2] = (byte) (this.payloadSize & 255);
            // Example: payload 300 (0x012C) puts 0x2C in byte 2 and 0x01 in byte 3.
            bytes[3] = (byte) ((65280 & this.payloadSize) >> 8);
        }
        else{
            bytes = new byte[(this.payloadSize + 3)];
            bytes[0] = (byte) 90;
            bytes[1] = (byte) this.commandId;
            // The byte cast loses no bits here because the constructor already capped the size at
            // 255.
            bytes[2] = (byte) this.payloadSize;
        }
        return bytes;
    }
}
