/*
 * Pairs a GraphicEqControl with a float value; encode packs a parameter into the low byte and
 * WINDOW into the byte above it.
 */
package app.pelvibex;

public final class GraphicEqSetting {
	public static int encode(int param) {
		// Masking with 0xff turns the negative byte (byte) 150 back into 150 before the shift.
		int winMask = (GraphicEqSetting.WINDOW & 0xff);
		int cmdMask = (param & 0xff);
		return cmdMask | (winMask << 8);
	}

	public final GraphicEqControl control;

	public final float value;

	public GraphicEqSetting(GraphicEqControl id, float value) {
		super();
		this.control = id;
		this.value = value;
	}

	@Override
	public String toString() {
		return this.control + ": " + this.value;
	}

	protected final static byte WINDOW = (byte) 150;
}
