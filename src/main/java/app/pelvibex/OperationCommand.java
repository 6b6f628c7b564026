/*
 * Frames here share one layout rule keyed by subtype. Subtype 3 reserves the operation byte before
 * headerLength(), so headerLength() points past it; other subtypes write their byte at
 * headerLength() itself. The three constructors set the command id in different ways: from the
 * subtype, from the caller, or fixed at 0x26 for the button operations.
 */
package app.pelvibex;

import app.image.MessageFormatter;

public class OperationCommand extends FrameMessage {

    public final int subtype;

    /**
     * Subtypes 7, 8 and 11 pick 0x71, 0xaa and 0x76. Any other subtype, such as 9, falls through
     * to 0x0c.
     */
    private static int commandIdFor(int subtype) {
        return switch (subtype) {
            case 7 -> 0x71;
            case 8 -> 0xaa;
            case 11 -> 0x76;
            default -> 0x0c;
        };
    }

    public OperationCommand(int operationType, int subtype, byte payloadSize) {
        // The base always gets a payload size of 1, room for the single operation byte. For
        // example, subtype 7 with operation 7 gives command 0x71, operation 7, matching
        // GET_CHARGING_STATUS.
        super(commandIdFor(subtype), operationType, 1, false);
        this.subtype = subtype;
    }

    public OperationCommand(boolean extended, int commandId, int operationType, int payloadSize, int subtype) {
        super(commandId, operationType, payloadSize, extended);
        this.subtype = subtype;
    }
    public OperationCommand(int operationType, int payloadSize) {
        super(0x26, operationType, payloadSize, false);
        this.subtype = 3;
        // Accepts only operations 5, 7 and 8, the 0x26 subcodes in CommandCode. Any other
        // operation throws, but only after the base constructor has already run.
        switch (operationType) {
            case 5, 8, 7 -> {}
            default -> {
                throw new IllegalArgumentException(MessageFormatter.format(operationType, "invalid argument, unhandled operation: "));
            }
        }
    }


    /**
     * Accepts only operation types 0 and 1 and subtypes up to 255, throwing
     * IllegalArgumentException otherwise. Nothing is stored.
     */
    public static void validateArgs(int operationType, int subtype) {
        switch (operationType) {
            case 0, 1 -> {}
            default -> throw new IllegalArgumentException(MessageFormatter.format(operationType, "invalid argument, unhandled Type: "));
        }

        if (subtype > 255) {
            throw new IllegalArgumentException(MessageFormatter.format(subtype, "invalid argument, invalid version: "));
        }
    }

    @Override
    public int headerLength() {
        return switch (subtype) {
            case 3                         -> super.headerLength() + 1;
            default                        -> super.headerLength();
        };
    }
    @Override
    public byte[] toBytes() {
        return switch (subtype) {
            case 0 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            case 1 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            case 2 -> {
                var bytes = super.toBytes();
                // Subtype 2 writes a constant 1 instead of the operation type.
                bytes[headerLength() ] = (byte)1;
                yield bytes;
            }
            case 3 -> {
                var bytes = super.toBytes();
                bytes[super.headerLength()] = (byte)operationType;
                yield bytes;
            }
            case 6 -> {
                var bytes = super.toBytes();
                // Subtype 6 writes two constant bytes, 0 then 1, so its buffer must reach
                // headerLength() + 1.
                bytes[headerLength()]     = (byte)0;
                bytes[headerLength() + 1] = (byte)1;
                yield bytes;
            }
            case 7 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            case 8 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            case 9 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            case 10 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            case 11 -> {
                var bytes = super.toBytes();
                bytes[headerLength()]     = (byte)operationType;
                yield bytes;
            }
            // Any subtype not listed above, such as 4 or 5, gets the base bytes unchanged.
            default -> super.toBytes();
        };
    }
}
