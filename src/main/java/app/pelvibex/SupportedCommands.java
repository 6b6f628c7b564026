/*
 * Holds one shared list of five command codes, filled once when the class is initialized and
 * visible to every caller through the public static field.
 */
package app.pelvibex;

import java.util.ArrayList;

public abstract class SupportedCommands {
    public static final ArrayList supportedCommands = new ArrayList();
    static 
    {
        supportedCommands.add(CommandCode.GET_MAX_PAYLOAD_SIZE);
        supportedCommands.add(CommandCode.GET_GENERAL_INFO);
        supportedCommands.add(CommandCode.GET_FW_VER);
        supportedCommands.add(CommandCode.GET_SERIAL_NUM);
        supportedCommands.add(CommandCode.FACTORY_RESET);
    }
    
}
