/*
 * A plain holder of decoded packet fields with no logic of its own.
 */
package app.pelvibex;

public final class ParsedPacket {

    public byte command;
    public int length;
    public byte type;
    public int first;
    public int second;
    public int third;
    public int fourth;
}
