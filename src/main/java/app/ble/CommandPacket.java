/*
 * Holds a value and a label. Only type 0 prints them as "value:label", so 5 and "vol" give
 * "5:vol"; other types print Object's default.
 */
package app.ble;

public final class CommandPacket {
    public int value;
    public final int type;
    public String label;

    public CommandPacket(int untypedHolder) {
        this.type = untypedHolder;
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                return value + ":" + label;
            default:
                return super.toString();
        }
    }
}
