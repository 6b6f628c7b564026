/*
 * A command id 9 frame that carries only the operation byte.
 */
package app.pelvibex;

public final class InfoQuery extends InfoCommand {

    public InfoQuery(int operationType, int payloadSize) {
        super(operationType, payloadSize);
    }
}
