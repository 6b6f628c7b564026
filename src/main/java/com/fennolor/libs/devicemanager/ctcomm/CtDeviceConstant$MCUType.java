package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$MCUType {
    UNDEFINED(0),
    GILROY(1),
    NXP_PNX0103(2),
    P89LPC930(3),
    P89LPC931(4),
    P89LPC936(5),
    VIA_VT1728(6),
    LPC1111_102(7),
    MALCOLM(8),
    AVNERA_AV7300(9),
    MALCOLM_PROFILE_VIRTUAL(10),
    LPC1113_302(11),
    LPC1114_302(12),
    CSR_BC05(13),
    LPC1347(14),
    STS_DWAM83(15),
    TAS3308(16),
    CONEXANT_CX20774(17),
    CONEXANT_CX20562(18),
    CSR_BC08(19),
    /**
     * Numbering jumps from 19 to 0x20 (32); values 20 to 31 match nothing and find returns
     * UNDEFINED for them, the same as for 0.
     */
    PIC32MX250(0x20),
    PIC32MX450(0x21),
    LPC1830(0x22),
    LPC1830_RECOVERY(0x23),
    LPC1830_HARDWARE_CONFIG(0x24),
    BQ27510_BATTERY(0x25);

    public final int value;

    CtDeviceConstant$MCUType(int value) {
        this.value = value;
    }

    /**
     * Find the MCUType by using the integer value
     *
     * @param value the value for looking up the MCUType
     * @return the respective type found
     */
    public static CtDeviceConstant$MCUType find(int value) {
        for (CtDeviceConstant$MCUType type : values()) {
            if (type.value == value) {
                return type;
            }
        }

        return UNDEFINED;
    }
}
