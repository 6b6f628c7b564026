/*
 * Adds nothing to CommandRequest2: code and byte-array chunks pass straight to its constructor.
 */
package app.dallevo;

import app.pelvibex.CommandCode;

public final class CommandRequest extends CommandRequest2 {
    public CommandRequest(CommandCode commandCode, byte[][] bytesArr) {
        super(commandCode, bytesArr);
    }
}
