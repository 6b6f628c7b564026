/*
 * Graphic equalizer controls, each holding the int code from GraphicEqSetting.encode, with the
 * parameter in the low byte and GraphicEqSetting.WINDOW in the next. For example,
 * GRAPHIC_EQ_ENABLE with 0x09 gives 0x9609, and the ten band gains use consecutive parameters 0x0B
 * through 0x14.
 */
package app.pelvibex;

public enum GraphicEqControl
{
    GRAPHIC_EQ_ENABLE(GraphicEqSetting.encode(0x09)),
    GRAPHIC_EQ_PREAMP_GAIN(GraphicEqSetting.encode(0x0A)), /**< Preamplifier gain */
    /* One control per-band */
    GRAPHIC_EQ_BAND_0_GAIN(GraphicEqSetting.encode(0x0B)),
    GRAPHIC_EQ_BAND_1_GAIN(GraphicEqSetting.encode(0x0C)),
    GRAPHIC_EQ_BAND_2_GAIN(GraphicEqSetting.encode(0x0D)),
    GRAPHIC_EQ_BAND_3_GAIN(GraphicEqSetting.encode(0x0E)),
    GRAPHIC_EQ_BAND_4_GAIN(GraphicEqSetting.encode(0x0F)),
    GRAPHIC_EQ_BAND_5_GAIN(GraphicEqSetting.encode(0x10)),
    GRAPHIC_EQ_BAND_6_GAIN(GraphicEqSetting.encode(0x11)),
    GRAPHIC_EQ_BAND_7_GAIN(GraphicEqSetting.encode(0x12)),
    GRAPHIC_EQ_BAND_8_GAIN(GraphicEqSetting.encode(0x13)),
    GRAPHIC_EQ_BAND_9_GAIN(GraphicEqSetting.encode(0x14));

	public final int code;

    GraphicEqControl(int code) {
        this.code = code;
    }
}
