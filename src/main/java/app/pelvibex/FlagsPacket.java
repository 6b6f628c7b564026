/*
 * The first byte picks the layout. Command 0 carries a four-byte mask, at bytes 1–4, that becomes
 * a list of PassthroughCommand values. Command 2 carries one enabled byte. Any other command
 * leaves enabled false and options null.
 */
package app.pelvibex;

import java.util.ArrayList;

public final class FlagsPacket extends PacketDispatcher {
   public boolean enabled;
   public ArrayList options;

   public FlagsPacket(int length, byte[] data) {
      super(170, data, length);
      byte command = data[0];
      if(command != 0) {
         if(command == 2) {
            boolean value = false;
            if(data[1] == 1) {
               value = true;
            }

            this.enabled = value;
         }
      } else {
         ArrayList list = new ArrayList();
         this.options = list;
         byte[] mask = new byte[4];
         System.arraycopy(data, 1, mask, 0, 4);
         // Bits are tested from 1 up to the number of PassthroughCommand constants; bit 0 is never
         // examined.
         int bit = 1;

         while(true) {
            int current = bit;
            if(bit > PassthroughCommand.values().length) {
               return;
            }

            // Bit n sits in mask[n / 8] with weight 2^(n % 8). For example, a first mask byte of
            // 0x06 sets bits 1 and 2 and adds both commands.
            byte maskByte = mask[bit / 8];
            int flag = (int)Math.pow(2.0D, (double)(bit % 8));
            if((maskByte & flag) == flag) {
               current = bit;
               // Only bits 1 and 2 map to commands; any other set bit is skipped.
               if(bit != 1) {
                  if(bit == 2) {
                     list = this.options;
                     PassthroughCommand specific = PassthroughCommand.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS;
                     list.add(specific);
                  }

                  bit = current + 1;
                  continue;
               }

               list = this.options;
               PassthroughCommand passthrough = PassthroughCommand.SXFI_COMMAND_PASSTHROUGH;
               list.add(passthrough);
            }

            bit = current + 1;
         }
      }

   }
}
