package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@Keep
public class Helpers {
    private static final char[] HEX_MAP = "0123456789ABCDEF".toCharArray();
    private static final String TAG = "Helpers";

    /**
     * Reads 4 bytes big-endian starting at position and adds them, already shifted into place.
     * Example: 00 00 01 02 gives the parts 0, 0, 0x100 and 0x02. Null or short data
     * returns -1. A negative position is not checked.
     */
    public static int byteArrayToInt(byte[] data, int position) {
        if ((data == null) || ((data.length - position) < 4)) {
            return -1;
        } else {
            return (
                    ((data[position] & 0xFF) << 24) +
                    ((data[position + 1] & 0xFF) << 16) +
                    ((data[position + 2] & 0xFF) << 8) +
                    (data[position + 3] & 0xFF)
            );
        }
    }

    /*
     * Reverses the byte order of the array in place and returns it.
     */
    public static byte[] byteToReverseEndian(byte[] val) {
        // With an odd length the middle byte stays in place. Null input throws.
        for (int i = 0; i < (val.length / 2); i++) {
            byte tmp = val[val.length - 1 - i];

            val[val.length - 1 - i] = val[i];
            val[i] = tmp;
        }
        return val;
    }

    public static String bytesToHexString(byte[] data) {
        return bytesToHexString(data, data.length);
    }

    public static String bytesToHexString(byte[] data, int length) {
        return bytesToHexString(data, length, ' ');
    }

    /**
     * Each byte takes three chars: joinChar, then two hex digits. Starting the string at index 1
     * drops the leading joinChar. Example: {0x0A, 0xFF} gives "0A FF". A length of 0 returns the
     * literal text "Empty string", and a length beyond the data throws.
     */
    public static String bytesToHexString(byte[] data, int length, char joinChar) {
        int result_len = length * 3;
        char[] result = new char[result_len];

        for (int i = 0; i < length; i++) {
            int value = data[i] & 0xFF;

            result[i * 3] = joinChar;
            result[i * 3 + 1] = HEX_MAP[value >>> 4];   // Fast divide by 16
            result[i * 3 + 2] = HEX_MAP[value & 0xF];   // Fast mod 16
        }
        return (result_len == 0)
                ? new String("Empty string")
                : new String(result, 1, result_len - 1);
    }

    public static byte[] hexToBin(String src) {
        byte[] result = null;

        if (src != null) {
            int src_len = src.length();

            // An odd trailing digit is dropped because its substring comes out empty. Example:
            // "ABC" gives one byte, 0xAB. Non-hex text throws NumberFormatException, and null
            // input returns null.
            result = new byte[src_len / 2];

            for (int i = 0; i < src_len; i += 2) {
                String current = src.substring(
                        i, (i + 2 > src_len) ? src_len - 1 : i + 2
                );

                if (!current.equals("")) {
                    result[i / 2] = (byte) Integer.parseInt(current, 16);
                }
            }
        }
        return result;
    }

    /**
     * ORs every byte together, so an empty array counts as all zeros.
     */
    public static boolean isByteArrayAllZeros(byte[] array) {
        int bits = 0;

        for (byte item: array) {
            bits |= item;
        }
        return bits == 0;
    }

    public static int locateBytePosInByteArray(byte b, byte[] sourceByteArray) {
        for (int i = 0; i < sourceByteArray.length; i++) {
            if (sourceByteArray[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the lowest position in testBytes of a byte that occurs in startID; returns -1 if
     * none match. Example: startID {0x5A, 0x3C} with testBytes {0x01, 0x3C, 0x5A} gives 1.
     */
    public static int locateFirstStartIDPos(byte[] testBytes, byte[] startID) {
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < testBytes.length; i++) {
            int pos = Helpers.locateBytePosInByteArray(testBytes[i], startID);

            if (pos > -1) {
                list.add(i);
            }
        }

        if (list.size() > 0) {
            // This will produce an arranged list to find the smallest index
            Collections.sort(list);
            return list.get(0);
        }
        return -1;
    }

    /*
     * Returns the trimmed value of the given header field, matched
     * case-insensitively, or null if it is not found.
     */
    public static String parseHeaderValue(DatagramPacket packet, String hdrField) {
        // Decodes the packet's data, from its offset for its length, with the platform charset.
        return parseHeaderValue(
                new String(packet.getData(), packet.getOffset(), packet.getLength()), hdrField
        );
    }

    /**
     * Headers end at the first empty line. A line without ':' met before the match ends the search
     * with null.
     */
    public static String parseHeaderValue(String msg, String hdrField) {
        Scanner s = new Scanner(msg);
        int sep = -1;

        // A message with no line at all makes Scanner.nextLine throw NoSuchElementException.
        s.nextLine();   // Skip the start line

        while (s.hasNextLine()) {
            String line = s.nextLine();

            if (line.equals("")) {
                break;
            } else {
                sep = line.indexOf(':');

                if (sep == -1) {    // ':' not found
                    return null;
                } else {
                    if (hdrField.equalsIgnoreCase(
                            line.substring(0, sep).trim()
                    )) {
                        return line.substring(sep + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    public static String parseStartLine(DatagramPacket packet) {
        return parseStartLine(new String(packet.getData()));
    }

    /**
     * An empty message makes nextLine throw NoSuchElementException.
     */
    public static String parseStartLine(String msg) {
        Scanner s = new Scanner(msg);
        String startLine = s.nextLine();

        return startLine;
    }

    /**
     * Example: (byte) -1 gives 255.
     */
    public static int toUnsignedInt(byte value) {
        return value & 0xFF;
    }
}
