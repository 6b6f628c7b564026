package app.dallevo;

import app.pelvibex.CommandCode;

/**
 * A command queued on the SerialCommandThread: its code and the frames built for it. pending
 * means the thread waits for the reply (up to retries milliseconds) before sending the next one;
 * sent is set once a matching reply arrived.
 */
public class CommandRequest2 {
    public final CommandCode command;
    public final byte[][] data;
    public boolean pending = true;
    public int retries = 2000;
    public boolean sent;

    public CommandRequest2(CommandCode command, byte[][] data) {
        this.command = command;
        this.data = data;
    }
}
