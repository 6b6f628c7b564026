/*
 * Decodes one device state response whose first byte is a command code that selects the payload
 * layout. The constructor sets defaults first, then a chain of command comparisons ending in a
 * switch routes to exactly one branch. That branch fills only its own fields, so all other fields
 * keep their defaults, and lists other than presets stay null. Command 11 writes no field of this
 * object at all. Instead it updates the static ActionClickListener.sharedConfig emoji state and
 * advances its position, so the order of those packets matters.
 */
package app.pelvibex;

import a2.ActionClickListener;
import app.ui.callbacks.TaggedDelegate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class StatePacket extends PacketDispatcher {
   /**
    * label, hasBandOne, hasBandTwo and presets come from command 33; name comes from 13; serial
    * and model come from 6.
    */
   public String label;
   public String name;
   public boolean flagS;
   public boolean flagT;
   public boolean flagU;
   public boolean flagV;
   public boolean flagW;
   public boolean hasBandOne;
   public boolean hasBandTwo;
   public String serial;
   public String model;
   /**
    * formatVersion through treble come from command 0, and muted and locked from command 9. gain
    * and bass start at 1 and keep that value when a command-0 frame is too short to carry them.
    */
   public byte formatVersion;

   public byte revision;
   public byte volume;
   public byte balance;
   public byte gain;
   public byte bass;
   public byte treble;
   public boolean muted;
   public boolean locked;
   public ArrayList bands;
   public int index;
   /**
    * presets is the only list always allocated. codes (3), names (35), entries (36), tags (19) and
    * bands (14) stay null unless their own command arrives.
    */
   public final ArrayList presets;
   public ArrayList codes;
   public ArrayList names;
   public ArrayList entries;
   public ArrayList tags;
   /**
    * Set only by command 15.
    */
   public TaggedDelegate primaryBand;

   public StatePacket(int length, byte[] data) {
      super(111, data, length);
      // Defaults are assigned before parsing, so a field its branch never touches is still in a
      // known state.
      this.formatVersion = 0;
      this.revision = 0;
      this.volume = 0;
      this.balance = 0;
      this.gain = 1;
      this.bass = 1;
      this.treble = 0;
      this.muted = false;
      this.locked = false;
      ArrayList presetList = new ArrayList();
      this.presets = presetList;
      // In the nested comparisons below, each else branch handles the command excluded by its if,
      // e.g. command 6 reaches the serial and model branch. Codes not in the chain fall through to
      // the switch.
      byte command = data[0];
      if(command != 0) {
         if(command != 1) {
            if(command != 3) {
               if(command != 4) {
                  if(command != 6) {
                     if(command != 9) {
                        if(command != 11) {
                           if(command != 21) {
                              if(command != 24) {
                                 if(command != 28) {
                                    if(command != 18) {
                                       if(command != 19) {
                                          if(command != 32) {
                                             if(command != 33) {
                                                if(command != 35) {
                                                   if(command != 36) {
                                                      byte[] buffer;
                                                      switch(command) {
                                                      // Command 13: name is the ten bytes after the
                                                      // command, decoded with the platform charset,
                                                      // padding included.
                                                      case 13:
                                                         buffer = new byte[10];
                                                         System.arraycopy(data, 1, buffer, 0, 10);
                                                         this.name = new String(buffer);
                                                         return;
                                                      case 14:
                                                         // Command 14: data[1] pairs follow from offset 2,
                                                         // each a device code and a flags byte. Only the code
                                                         // is used: it goes through OutputDevice.fromValue
                                                         // into TaggedDelegate(21, device). For example, a
                                                         // count of 2 copies bytes 2–5 and takes the devices
                                                         // from bytes 2 and 4.
                                                         int bandCount = data[1];
                                                         int byteCount = bandCount * 2;
                                                         buffer = new byte[byteCount];
                                                         System.arraycopy(data, 2, buffer, 0, byteCount);
                                                         this.bands = new ArrayList();

                                                         for(int i = 0; i < bandCount; ++i) {
                                                            int pairOffset = i * 2;
                                                            byte deviceCode = buffer[pairOffset];
                                                            byte bandFlags = buffer[pairOffset + 1];
                                                            OutputDevice device = OutputDevice.fromValue(deviceCode);
                                                            ArrayList bandList = this.bands;
                                                            TaggedDelegate band = new TaggedDelegate(21, device);
                                                            bandList.add(band);
                                                         }

                                                         return;
                                                      case 15:
                                                         // Command 15: the device code in byte 1 becomes
                                                         // primaryBand; byte 2 is read but not stored.
                                                         byte primaryCode = data[1];
                                                         int primaryFlags = data[2];
                                                         OutputDevice primaryDevice = OutputDevice.fromValue(primaryCode);
                                                         this.primaryBand = new TaggedDelegate(21, primaryDevice);
                                                         return;
                                                      // Command 16 reads byte 1 and drops it. Like any
                                                      // unmatched code, it leaves every field at its
                                                      // default.
                                                      case 16:
                                                         byte ignoredValue = data[1];
                                                         return;
                                                      default:
                                                         return;
                                                      }
                                                   } else {
                                                      // Command 36: each four-byte chunk from offset 2 is
                                                      // matched case-insensitively against
                                                      // DeviceLabel.label. The first matching constant is
                                                      // added, or null if none matches, so entries keeps
                                                      // one slot per chunk.
                                                      byte labelCount = data[1];
                                                      ArrayList labelList = new ArrayList();
                                                      this.entries = labelList;

                                                      for(int i = 0; i < labelCount; ++i) {
                                                         byte[] chunk = new byte[4];
                                                         System.arraycopy(data, i * 4 + 2, chunk, 0, 4);
                                                         String code = new String(chunk);
                                                         DeviceLabel[] labels = DeviceLabel.values();
                                                         int total = labels.length;
                                                         int position = 0;

                                                         DeviceLabel match;
                                                         // A linear search over DeviceLabel.values(); match
                                                         // becomes null only when the scan runs past the last
                                                         // constant.
                                                         while(true) {
                                                            if(position >= total) {
                                                               match = null;
                                                               break;
                                                            }

                                                            match = labels[position];
                                                            if(match.label.equalsIgnoreCase(code)) {
                                                               break;
                                                            }

                                                            ++position;
                                                         }

                                                         ArrayList target = this.entries;
                                                         target.add(match);
                                                      }

                                                      return;
                                                   }
                                                } else {
                                                   // Command 35: names gets data[1] four-byte strings
                                                   // from offset 2 + 4i, so the third name spans bytes
                                                   // 10–13. The count is a signed byte, so 128 or more
                                                   // yields an empty list.
                                                   byte nameCount = data[1];
                                                   ArrayList nameList = new ArrayList();
                                                   this.names = nameList;

                                                   for(int i = 0; i < nameCount; ++i) {
                                                      byte[] chunk = new byte[4];
                                                      System.arraycopy(data, i * 4 + 2, chunk, 0, 4);
                                                      ArrayList target = this.names;
                                                      String entry = new String(chunk);
                                                      target.add(entry);
                                                   }

                                                   return;
                                                }
                                             } else {
                                                // Command 33: mode 1 sets hasBandOne, mode 2 sets
                                                // hasBandTwo, and any other value clears both.
                                                byte mode = data[1];
                                                boolean matches;
                                                if(1 == mode) {
                                                   matches = true;
                                                } else {
                                                   matches = false;
                                                }

                                                this.hasBandOne = matches;
                                                if(2 == mode) {
                                                   matches = true;
                                                } else {
                                                   matches = false;
                                                }

                                                this.hasBandTwo = matches;
                                                // The 32-byte label at offset 2 is null when every
                                                // byte is zero. Otherwise all 32 bytes are decoded,
                                                // padding included.
                                                byte[] labelBytes = new byte[32];
                                                System.arraycopy(data, 2, labelBytes, 0, 32);
                                                String labelText = null;
                                                if(!ByteUtils.isZero(labelBytes)) {
                                                   labelText = new String(labelBytes);
                                                }

                                                this.label = labelText;
                                                // Preset names are 32-byte slots, so preset i spans
                                                // offset 35 + 32i. The loop stops after data[34]
                                                // presets, or at the first slot that would run past
                                                // the array. For example, a 100-byte frame holds at
                                                // most two presets, at 35–66 and 67–98.
                                                byte presetCount = data[34];
                                                int presetIndex = 0;
                                                int offset = 35;

                                                while(true) {
                                                   if(presetIndex >= presetCount) {
                                                      return;
                                                   }

                                                   if(offset + 32 > data.length) {
                                                      return;
                                                   }

                                                   byte[] presetBytes = new byte[32];
                                                   System.arraycopy(data, offset, presetBytes, 0, 32);
                                                   String presetName = null;
                                                   // An all-zero slot is added as null, so list
                                                   // positions still line up with preset indexes.
                                                   if(!ByteUtils.isZero(presetBytes)) {
                                                      presetName = new String(presetBytes);
                                                   }

                                                   ArrayList target = this.presets;
                                                   target.add(presetName);
                                                   offset += 32;
                                                   ++presetIndex;
                                                }
                                             }
                                          } else {
                                             // Command 32: flagU is bit 0 and flagV is bit 1 of
                                             // data[1]; flagW is true only when data[2] equals 1.
                                             byte flags = data[1];
                                             this.flagU = (flags & 1) == 1;
                                             this.flagV = (flags & 2) == 2;
                                             this.flagW = data[2] == 1;
                                             return;
                                          }
                                       } else {
                                          // Command 19: tags gets data[1] seven-byte strings from
                                          // offset 2 + 7i. A count of 128 or more reads as
                                          // negative and adds nothing.
                                          byte tagCount = data[1];
                                          ArrayList tagList = new ArrayList();
                                          this.tags = tagList;

                                          for(int i = 0; i < tagCount; ++i) {
                                             byte[] chunk = new byte[7];
                                             System.arraycopy(data, i * 7 + 2, chunk, 0, 7);
                                             String tag = new String(chunk);
                                             ArrayList target = this.tags;
                                             target.add(tag);
                                          }

                                          return;
                                       }
                                    } else {
                                       // Command 18: data[1] is read unsigned as a text length,
                                       // and that many bytes from offset 2 are decoded as UTF-8.
                                       // The resulting string is not stored.
                                       int size = data[1] & 0xFF;
                                       byte[] textBytes = new byte[size];
                                       System.arraycopy(data, 2, textBytes, 0, size);
                                       new String(textBytes, StandardCharsets.UTF_8);
                                       return;
                                    }
                                 } else {
                                    // Command 28: flagT is true only when data[1] equals 1; any
                                    // other value, including 2, reads as false.
                                    boolean off = false;
                                    byte value = data[1];
                                    boolean flag = off;
                                    if(value == 1) {
                                       flag = true;
                                    }

                                    this.flagT = flag;
                                    return;
                                 }
                              } else {
                                 // Command 24 follows the same rule as command 28, but writes
                                 // flagS.
                                 byte value = data[1];
                                 boolean off = false;
                                 boolean flag = off;
                                 if(value == 1) {
                                    flag = true;
                                 }

                                 this.flagS = flag;
                                 return;
                              }
                           } else {
                              // Command 21: a seven-byte code at offset 1 and a value at byte 8
                              // are read but not stored.
                              byte[] codeBytes = new byte[7];
                              System.arraycopy(data, 1, codeBytes, 0, 7);
                              String code = new String(codeBytes);
                              byte value = data[8];
                              return;
                           }
                        } else {
                           // Command 11 works on the static sharedConfig. emoji is created on
                           // demand before each of the three reads, so the map, the current list
                           // and base are taken from an EmojiSequence even on a fresh config.
                           DeviceRecord config = ActionClickListener.sharedConfig;
                           if(config.emoji == null) {
                              config.emoji = new EmojiSequence();
                           }

                           TreeMap map = (TreeMap)config.emoji.map;
                           config = ActionClickListener.sharedConfig;
                           if(config.emoji == null) {
                              config.emoji = new EmojiSequence();
                           }

                           ArrayList sequence = (ArrayList)config.emoji.current;
                           config = ActionClickListener.sharedConfig;
                           if(config.emoji == null) {
                              config.emoji = new EmojiSequence();
                           }

                           EmojiSequence emoji = config.emoji;
                           // Takes the key list at emoji.state and then advances state, so
                           // successive command-11 packets map onto successive lists in base.
                           List keys = (List)((ArrayList)emoji.base).get(emoji.state++);
                           int keyCount = keys.size();
                           int position = 0;

                           while(true) {
                              if(position >= keyCount) {
                                 return;
                              }

                              String key = (String)keys.get(position);
                              // The first eight keys map to data[1], the rest to data[2]
                              int flags;
                              if(position < 8) {
                                 flags = data[1];
                              } else {
                                 flags = data[2];
                              }

                              int bit;
                              // The bit position inside the chosen byte; for example, key 10 uses
                              // bit 2 of data[2].
                              if(position < 8) {
                                 bit = position;
                              } else {
                                 bit = position - 8;
                              }

                              byte mask;
                              // mask is 2^bit. For bit 7 the cast gives -128, but because flags is
                              // sign-extended from a byte, the test still matches exactly when bit
                              // 7 is set.
                              if(bit == 0) {
                                 mask = 1;
                              } else {
                                 mask = (byte)((int)Math.pow(2.0D, (double)bit));
                              }

                              boolean set;
                              if((flags & mask) == mask) {
                                 set = true;
                              } else {
                                 set = false;
                              }

                              // Every key gets a true or false entry in map. A set key's
                              // four-character prefix joins the current sequence at most once, so
                              // any key shorter than four characters makes substring throw.
                              map.put(key, set);
                              String prefix = key.substring(0, 4);
                              if(set && !sequence.contains(prefix)) {
                                 sequence.add(prefix);
                              }

                              ++position;
                           }
                        }
                     } else {
                        // Command 9: muted and locked are true only when data[1] and data[2],
                        // respectively, equal 1.
                        boolean off = false;
                        byte value = data[1];
                        boolean mutedValue = off;
                        if(value == 1) {
                           mutedValue = true;
                        }

                        this.muted = mutedValue;
                        byte lockValue = data[2];
                        boolean lockedValue = false;
                        if(lockValue == 1) {
                           lockedValue = true;
                        }

                        this.locked = lockedValue;
                     }
                  } else {
                     // Command 6: serial is bytes 1–32 and model is bytes 33–64, each null when
                     // all zero; the frame must hold at least 65 bytes.
                     byte[] serialBytes = new byte[32];
                     System.arraycopy(data, 1, serialBytes, 0, 32);
                     String serialText = null;
                     if(!ByteUtils.isZero(serialBytes)) {
                        serialText = new String(serialBytes);
                     }

                     this.serial = serialText;
                     byte[] modelBytes = new byte[32];
                     System.arraycopy(data, 33, modelBytes, 0, 32);
                     String modelText = null;
                     if(!ByteUtils.isZero(modelBytes)) {
                        modelText = new String(modelBytes);
                     }

                     this.model = modelText;
                  }
               } else {
                  // Command 4: data[1] is read but nothing is stored.
                  byte value = data[1];
               }
            } else {
               // Command 3: codes gets data[1] four-byte strings from offset 2 + 4i, decoded with
               // the platform charset; a count of 128 or more yields an empty list.
               byte codeCount = data[1];
               ArrayList codeList = new ArrayList();
               this.codes = codeList;

               for(int i = 0; i < codeCount; ++i) {
                  byte[] chunk = new byte[4];
                  System.arraycopy(data, i * 4 + 2, chunk, 0, 4);
                  ArrayList target = this.codes;
                  String code = new String(chunk);
                  target.add(code);
               }
            }
         } else {
            // Command 1: index is data[1] sign-extended, so 0xFF gives -1.
            byte value = data[1];
            this.index = value;
         }
      } else {
         // Command 0: bytes 1, 3, 4 and 6 fill formatVersion, revision, volume and balance, and
         // bytes 2 and 5 are skipped, so the frame needs at least seven bytes.
         byte value = data[1];
         this.formatVersion = value;
         byte reserved = data[2];
         value = data[3];
         this.revision = value;
         value = data[4];
         this.volume = value;
         reserved = data[5];
         value = data[6];
         this.balance = value;
         // The length checks make gain, bass and treble optional; a seven-byte frame keeps gain 1,
         // bass 1 and treble 0.
         if(data.length > 7) {
            this.gain = data[7];
         }

         if(data.length > 8) {
            this.bass = data[8];
         }

         if(data.length > 9) {
            this.treble = data[9];
         }
      }

   }
}
