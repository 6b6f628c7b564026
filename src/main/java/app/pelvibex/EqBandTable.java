package app.pelvibex;

/**
 * The graphic EQ band gain controls, in band order: gain i of an EQ preset goes to controls[i].
 */
public final class EqBandTable {
    public static final GraphicEqControl[] controls = {
            GraphicEqControl.GRAPHIC_EQ_BAND_0_GAIN, GraphicEqControl.GRAPHIC_EQ_BAND_1_GAIN,
            GraphicEqControl.GRAPHIC_EQ_BAND_2_GAIN, GraphicEqControl.GRAPHIC_EQ_BAND_3_GAIN,
            GraphicEqControl.GRAPHIC_EQ_BAND_4_GAIN, GraphicEqControl.GRAPHIC_EQ_BAND_5_GAIN,
            GraphicEqControl.GRAPHIC_EQ_BAND_6_GAIN, GraphicEqControl.GRAPHIC_EQ_BAND_7_GAIN,
            GraphicEqControl.GRAPHIC_EQ_BAND_8_GAIN, GraphicEqControl.GRAPHIC_EQ_BAND_9_GAIN,
    };

    private EqBandTable() {
    }
}
