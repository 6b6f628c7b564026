/*
 * Static helpers for the LS9 WiFi speaker code: byte-array decoding and hex formatting, finding
 * the local WiFi interface, its IPv4 address and a free TCP port, and turning LSSDP discovery text
 * into LSSDPNode objects. getLSSDPNodeFromMessage relies on parseStartLine to pick the message
 * kind and on parseHeaderValue for each header, filling defaults for missing fields. The
 * string-to-enum mappers turn raw header values such as State, NetMODE, SPEAKERTYPE and WIFIBAND
 * into WiFiDev enums. No mutable state is shared, so the methods can be called in any order.
 */
package com.fennolor.libs.devicemanager.wifi.ls9.luci;

import shared.device.wifi.speaker.luci.discovery.lssdp.LSSDPNode;
import shared.util.text.builder.StringBuilders;

import android.content.Context;
import android.content.res.AssetManager;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.fennolor.libs.devicemanager.base.LibraryConfig;
import com.fennolor.libs.devicemanager.wifi.ls9.WiFiDev;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;
import java.util.Scanner;

@Keep
public class Helpers {
    public static final String TAG = "Helpers";
    public static final boolean DBG = LibraryConfig.WIFI_MANAGER_LS9;

    /**
     * Indexed by a nibble 0..15 to give its uppercase hex digit.
     */
    public static final char[] HEX_MAP = "0123456789ABCDEF".toCharArray();

    // convert byte array to integer with offset
    public static final int byteArrayToInt(byte[] byteArray, int offset) {
        // Returns -1 when the array is null or fewer than four bytes remain after offset.
        if(byteArray == null || byteArray.length - offset < 4)
        {
            return -1;
        }
        // Big-endian: the byte at offset is the most significant; masking with 0xFF stops sign
        // extension, so bytes 00 00 01 02 give 258 and 0x80 counts as 128, not -128.
        return ((byteArray[0 + offset] & 0xFF) << 24) + ((byteArray[1 + offset] & 0xFF) << 16) + ((byteArray[2 + offset] & 0xFF) << 8) + (byteArray[3 + offset] & 0xFF);
    }

    /**
     * Reverses the array in place and returns the same array; the loop stops at length/2, so the
     * middle element of an odd length stays put, e.g. {1,2,3} becomes {3,2,1}.
     */
    public static byte[] byteToReverseEndian(byte[] line){
        for( int i=0; i<line.length/2; i++ ){
            byte temp = line[line.length-1-i];
            line[line.length-1-i] = line[i];
            line[i] = temp;
        }
        return line;
    }

    // get hex string of a byte array, including every byte, separated by a space
    public static String bytesToHexString(byte[] buf) {
        return bytesToHexString(buf, buf.length, ' ');
    }

    /**
     * length counts bytes from index 0 and must not exceed buf.length.
     */
    public static String bytesToHexString(byte[] buf, int length) {
        return bytesToHexString(buf, length, ' ');
    }

    /**
     * Each byte takes three chars, separator then two hex digits, and the leading separator is
     * dropped by starting at index 1, so {0x0A, 0xFF} builds " 0A FF" and returns "0A FF".
     */
    public static String bytesToHexString(byte[] buf, int length, char seperator) {
        char[] chars = new char[length * 3];
        for (int i = 0; i < length; ++i) {
            // Masking keeps the value in 0..255 so b >>> 4 and b & 0x0F both index HEX_MAP within
            // 0..15.
            int b = buf[i] & 0xFF;
            chars[3 * i] = seperator;
            chars[3 * i + 1] = HEX_MAP[b >>> 4];
            chars[3 * i + 2] = HEX_MAP[b & 0x0F];
        }
        // A zero length returns the literal text "Empty string" instead of "".
        if(chars.length == 0) return new String("Empty string");
        return new String(chars, 1, chars.length - 1);
    }

    /**
     * Returns the first interface whose name starts with "w" and which has at least one address
     * that is neither loopback nor link-local; null if none qualifies.
     */
    public static NetworkInterface getActiveNetworkInterface(){
        // get active network interface
        NetworkInterface networkInterface;
        Enumeration<NetworkInterface> enumInterfaces;
        try {
            enumInterfaces= NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) { e.printStackTrace(); return null; }
        while(enumInterfaces.hasMoreElements()) {
            networkInterface = enumInterfaces.nextElement();
            Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
            if(!networkInterface.getName().startsWith("w")) continue;
            while (enumIpAddr.hasMoreElements()) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (inetAddress.isLoopbackAddress() || inetAddress.isLinkLocalAddress()) continue;
                StringBuilders.newBuilder("getActiveNetworkInterface> displayName: ").append(networkInterface.getDisplayName()).append(", name: ").append(networkInterface.getName()).toString();
                return networkInterface;
            }
        }

        return null;
    }

    // returns ports between 10000 to 65535, returns -1 if out of ports
    public static int getAvailableServerPort(){
        ServerSocket serverSocket = null;
        Random random = new Random();
        int port = random.nextInt(55536) + 10000;  // 10000..65535
        // Tries ports upward from the random start until one binds; it does not wrap, so a start
        // of 65530 tries at most six ports before returning -1.
        while (serverSocket == null && port <= 65535){
            try{
                // Post-increment moves port past the one just tried, which is why the failure path
                // reports port - 1.
                serverSocket = new ServerSocket(port++);
                new StringBuilder().append("getAvailableServerPort> server socket bind to port: ").append(serverSocket.getLocalPort()).toString();
            } catch(IOException e) {
                e.printStackTrace();
                StringBuilders.newBuilder("getAvailableServerPort> failed to bind server socket to port: ").append(port - 1).toString();
            }
        }
        if (serverSocket == null){
            return -1;
        }
        else{
            try {
                // The socket is closed so the caller can bind the port itself; the bound port
                // number is still read afterwards.
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return serverSocket.getLocalPort();
        }
    }

    /**
     * Matches the full word or single-letter form, case-sensitively, so "S" gives SLAVE while
     * "master" gives UNDEFINED; a null string throws NullPointerException.
     */
    public static WiFiDev.DeviceState getDeviceStateFromString(String stateString) {
        WiFiDev.DeviceState deviceState;
        if(stateString.compareTo("MASTER") == 0) {
            deviceState = WiFiDev.DeviceState.MASTER;
        }
        else if(stateString.compareTo("M") == 0) {
            deviceState = WiFiDev.DeviceState.MASTER;
        }
        else if(stateString.compareTo("SLAVE") == 0) {
            deviceState = WiFiDev.DeviceState.SLAVE;
        }
        else if(stateString.compareTo("S") == 0) {
            deviceState = WiFiDev.DeviceState.SLAVE;
        }
        else if(stateString.compareTo("FREE") == 0) {
            deviceState = WiFiDev.DeviceState.FREE;
        }
        else if(stateString.compareTo("F") == 0) {
            deviceState = WiFiDev.DeviceState.FREE;
        }
        else {
            StringBuilders.concat("getDeviceStateFromString> unhandled device type returned: ", stateString);
            deviceState = WiFiDev.DeviceState.UNDEFINED;
        }
        return deviceState;
    }

    /**
     * Both accepted start lines, an unsolicited NOTIFY and a search reply "HTTP/1.1 200 OK", read
     * the same headers; any other start line yields null, so callers must check the result.
     */
    public static LSSDPNode getLSSDPNodeFromMessage(InetAddress inetAddress, String message, boolean isSearchReply){
        StringBuilders.concat("getLSSDPNodeFromMessage> ", message);
        LSSDPNode lssdpNode;
        // An empty message makes Scanner.nextLine throw NoSuchElementException.
        String startLine = parseStartLine(message);
        String uuid = "";
        String port;
        String did;
        String state;
        String speakerType;
        String zoneID;
        String concurrentSSID;
        String networkMode;
        String firmwareVersion;
        String castFirmwareVersion;
        String firstNotification;
        String wifiBand;
        // Headers absent from the message come back null; only speaker type, zone, device name and
        // WiFi band get defaults below.
        if(startLine.equals("NOTIFY * HTTP/1.1")) {
            port = parseHeaderValue(message, "PORT");
            did = parseHeaderValue(message, "DeviceName");
            state = parseHeaderValue(message, "State");
            uuid = parseHeaderValue(message, "USN");
            networkMode = parseHeaderValue(message, "NetMODE");
            speakerType = parseHeaderValue(message, "SPEAKERTYPE");
            concurrentSSID = parseHeaderValue(message, "DDMSConcurrentSSID");
            zoneID = parseHeaderValue(message, "ZoneID");
            castFirmwareVersion = parseHeaderValue(message, "CAST_FWVERSION");
            firmwareVersion = parseHeaderValue(message, "FWVERSION");
            firstNotification = parseHeaderValue(message, "FN");
            wifiBand = parseHeaderValue(message, "WIFIBAND");
            // Default "0" is what getSpeakerTypeFromString maps to STEREO.
            if(TextUtils.isEmpty(speakerType)) {
                speakerType = "0";
            }
            if (TextUtils.isEmpty(zoneID)) {
                StringBuilders.concat("getLSSDPNodeFromMessage> ZoneID null, use default: ", "239.255.255.251:3000");
                zoneID = "239.255.255.251:3000";
            }
            else{
                StringBuilders.concat("getLSSDPNodeFromMessage> ZoneID: ", zoneID);
            }
            // Only null is replaced; an empty DeviceName value is kept as "".
            if(did == null) did = "";
            if (TextUtils.isEmpty(wifiBand)) {
                wifiBand = "";
            }
            // port, state, uuid, concurrentSSID and networkMode may still be null here.
            lssdpNode = new LSSDPNode(inetAddress, did, port, state, speakerType, uuid, zoneID, concurrentSSID, networkMode, wifiBand);
            // Optional fields are set only when their header is present; a present but empty
            // header still sets "".
            if (firstNotification != null) {
                StringBuilders.concat("getLSSDPNodeFromMessage> FirstNotification (FN): ", firstNotification);
                lssdpNode.firstNotification = firstNotification;
            }
            if (firmwareVersion != null) {
                StringBuilders.concat("getLSSDPNodeFromMessage> FWVERSION: ", firmwareVersion);
                lssdpNode.firmwareVersion = firmwareVersion;
            }
            if (castFirmwareVersion != null) {
                StringBuilders.concat("getLSSDPNodeFromMessage> CAST_FWVERSION: ", castFirmwareVersion);
                lssdpNode.castFirmwareVersion = castFirmwareVersion;
            }
        }
        else if(startLine.equals("HTTP/1.1 200 OK")) {
            uuid = parseHeaderValue(message, "USN");
            port = parseHeaderValue(message, "PORT");
            did = parseHeaderValue(message, "DeviceName");
            state = parseHeaderValue(message, "State");
            networkMode = parseHeaderValue(message, "NetMODE");
            speakerType = parseHeaderValue(message, "SPEAKERTYPE");
            zoneID = parseHeaderValue(message, "ZoneID");
            concurrentSSID = parseHeaderValue(message, "DDMSConcurrentSSID");
            firmwareVersion = parseHeaderValue(message, "FWVERSION");
            castFirmwareVersion = parseHeaderValue(message, "CAST_FWVERSION");
            firstNotification = parseHeaderValue(message, "FN");
            wifiBand = parseHeaderValue(message, "WIFIBAND");
            if(TextUtils.isEmpty(speakerType)) {
                StringBuilders.concat("getLSSDPNodeFromMessage> SpeakerType null, use default: ", "0");
                speakerType = "0";
            }
            if(TextUtils.isEmpty(zoneID)) {
                StringBuilders.concat("getLSSDPNodeFromMessage> ZoneID null, use default: ", "239.255.255.251:3000");
                zoneID = "239.255.255.251:3000";
            }
            else{
                StringBuilders.concat("getLSSDPNodeFromMessage> ZoneID: ", zoneID);
            }
            if(did == null) did = "";
            if (TextUtils.isEmpty(wifiBand)) {
                wifiBand = "";
            }
            StringBuilders.newBuilder("getLSSDPNodeFromMessage> InetAddress: ").append(inetAddress.toString()).append(", Host Address: ").append(inetAddress.getHostAddress()).toString();
            lssdpNode = new LSSDPNode(inetAddress, did, port, state, speakerType, uuid, zoneID, concurrentSSID, networkMode, wifiBand);
            if (firstNotification != null) {
                StringBuilders.concat("getLSSDPNodeFromMessage> FirstNotification (FN): ", firstNotification);
                lssdpNode.firstNotification = firstNotification;
            }
            if (firmwareVersion != null) {
                StringBuilders.concat("getLSSDPNodeFromMessage> FWVERSION: ", firmwareVersion);
                lssdpNode.firmwareVersion = firmwareVersion;
            }
            if (castFirmwareVersion != null) {
                StringBuilders.concat("getLSSDPNodeFromMessage> CAST_FWVERSION: ", castFirmwareVersion);
                lssdpNode.castFirmwareVersion = castFirmwareVersion;
            }
        }
        else{
            StringBuilders.concat("getLSSDPNodeFromMessage> Unhandled startline: ", startLine);
            lssdpNode = null;
        }
        return lssdpNode;
    }

    /**
     * Returns the first IPv4 address that is not loopback, or null; IPv6 addresses are skipped,
     * while IPv4 link-local addresses are not filtered.
     */
    public static InetAddress getLocalV4Address(NetworkInterface networkInterface) {
        Enumeration<InetAddress> addrs;
        try {
            addrs = networkInterface.getInetAddresses();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            return null;
        }
        while (addrs.hasMoreElements()) {
            InetAddress addr = addrs.nextElement();
            if((addr instanceof Inet4Address) && !addr.isLoopbackAddress()) {
                return addr;
            }
        }
        return null;
    }

    /**
     * WLAN and ETH0 map to HOME_AP, P2P-GO and P2P-C to STAND_ALONE, anything else to UNDEFINED;
     * matching is case-sensitive and null throws.
     */
    public static WiFiDev.NetworkMode getNetworkModeFromString(String netModeString) {
        WiFiDev.NetworkMode netMode;
        if(netModeString.compareTo("WLAN") == 0) {
            netMode = WiFiDev.NetworkMode.HOME_AP;
        }
        else if(netModeString.compareTo("P2P-GO") == 0) {
            netMode = WiFiDev.NetworkMode.STAND_ALONE;
        }
        else if(netModeString.compareTo("P2P-C") == 0) {
            netMode = WiFiDev.NetworkMode.STAND_ALONE;
        }
        else if(netModeString.compareTo("ETH0") == 0) {
            netMode = WiFiDev.NetworkMode.HOME_AP;
        }
        else {
            StringBuilders.concat("getNetworkModeFromString> unhandled network mode returned: ", netModeString);
            netMode = WiFiDev.NetworkMode.UNDEFINED;
        }
        return netMode;
    }

    public static int getPortFromURL(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(url != null)
            return url.getPort();
        else
            return 0;
    }

    /**
     * Accepts the word or numeric form: STEREO or "0", LEFT or "1", RIGHT or "2"; matching is
     * case-sensitive and null throws.
     */
    public static WiFiDev.SpeakerType getSpeakerTypeFromString(String speakerTypeString) {
        WiFiDev.SpeakerType speakerType;
        if(speakerTypeString.compareTo("STEREO") == 0) {
            speakerType = WiFiDev.SpeakerType.STEREO;
        }
        else if(speakerTypeString.compareTo("0") == 0) {
            speakerType = WiFiDev.SpeakerType.STEREO;
        }
        else if(speakerTypeString.compareTo("LEFT") == 0) {
            speakerType = WiFiDev.SpeakerType.LEFT;
        }
        else if(speakerTypeString.compareTo("1") == 0) {
            speakerType = WiFiDev.SpeakerType.LEFT;
        }
        else if(speakerTypeString.compareTo("RIGHT") == 0) {
            speakerType = WiFiDev.SpeakerType.RIGHT;
        }
        else if(speakerTypeString.compareTo("2") == 0) {
            speakerType = WiFiDev.SpeakerType.RIGHT;
        }
        else {
            StringBuilders.concat("getSpeakerTypeFromString> unhandled speaker type returned: ", speakerTypeString);
            speakerType = WiFiDev.SpeakerType.UNDEFINED;
        }
        return speakerType;
    }

    /**
     * Only "2G" and "5G" are recognised; the "" default from getLSSDPNodeFromMessage maps to
     * UNDEFINED, and null throws.
     */
    public static WiFiDev.WiFiBand getWiFiBandFromString(String bandString) {
        WiFiDev.WiFiBand band;
        if (bandString.compareTo("2G") == 0) {
            band = WiFiDev.WiFiBand.BAND_2G;
        } else if (bandString.compareTo("5G") == 0) {
            band = WiFiDev.WiFiBand.BAND_5G;
        } else {
            band = WiFiDev.WiFiBand.UNDEFINED;
        }
        return band;
    }

    // convert InputStream to String
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        // Lines are appended without separators, so "a\nb" becomes "ab".
        StringBuilder stringLines = new StringBuilder();
        BufferedReader br=null;
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(inputStream);
            br = new BufferedReader(is);
            String stringLine = "";
            while ((stringLine = br.readLine()) != null) {
                stringLines.append(stringLine);
            }
        } finally {
            // Runs even when reading fails; the caller's stream is always closed by this method.
            if (is != null) {
                is.close();
            }
            if (br != null) {
                br.close();
            }
            inputStream.close();
        }
        return stringLines.toString();
    }

    // check if all bytes in a given byte array are zeros
    public static boolean isByteArrayAllZeros(byte[] buf) {
        // OR-ing keeps any set bit, so the result is zero only if every byte is zero; an empty
        // array returns true.
        byte b = 0;
        for (int i = 0; i < buf.length; i++) {
            b |= buf[i];
        }
        return b == 0;
    }

    /**
     * Linear scan returning the first index holding b, or -1.
     */
    public static int locateBytePosInByteArray(byte b, byte[] bytes) {
        int length = bytes.length;
        for(int i=0; i<length; i++) {
            if(bytes[i] == b) {
                return i;
            }
        }
        return -1;
    }

    // get the first startID byte position in a byte array
    public static int locateFirstStartIDPos(byte[] byteArray, byte[] startID) {
        // Collects each index of byteArray whose byte appears anywhere in startID, not where the
        // whole sequence matches; indices are added in ascending order, so the first element is
        // the smallest, e.g. {5,7,9} with startID {9,7} returns 1.
        ArrayList<Integer> pos = new ArrayList<>();

        for(int i = 0; i < byteArray.length; i++) {
            int startIDPos = locateBytePosInByteArray(byteArray[i],startID);
            if(startIDPos > -1) pos.add(i); // only if found add it to the list
        }

        // -1 when no byte matches, including an empty byteArray.
        if( pos.size() > 0) {
            Collections.sort(pos);
            return pos.get(0);
        }
        else {
            return -1;
        }
    }

    public static String parseHeaderValue(String source, String key){
        String result = null;
        Scanner scanner = new Scanner(source);
        // The first line is the start line; an empty source makes this throw
        // NoSuchElementException.
        scanner.nextLine();
        while(scanner.hasNextLine()){
            String line = scanner.nextLine();
            // A blank line ends the header block, so any body after it is never searched.
            if(line.equals("")) {
                result = null;
                break;
            }
            int colonPos = line.indexOf(':');
            if(colonPos == -1){
                result = null;
                break;
            }
            String headerKey = line.substring(0,colonPos).trim();
            if(key.equalsIgnoreCase(headerKey)){
                result = line.substring(colonPos+1).trim();
                break;
            }
        }
        return result;
    }

    /**
     * Bytes are decoded with the platform default charset before the text is parsed.
     */
    public static String parseHeaderValue(DatagramPacket datagramPacket, String key){
        // Only the packet's bytes are decoded, from its offset for its length.
        String source = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
        return parseHeaderValue(source, key);
    }

    public static String parseStartLine(String source){
        return new Scanner(source).nextLine();
    }

    public static String parseStartLine(DatagramPacket datagramPacket){
        // Decodes the whole backing array from index 0, ignoring the packet's offset and length,
        // and returns only its first line.
        return parseStartLine(new String(datagramPacket.getData()));
    }

    // read an asset file as an ASCII string
    public static String readAsset(Context ctx, String fileName) {
        String json = null;
        AssetManager assetManager = ctx.getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            // The buffer is sized from available() and filled by one read call, then decoded as
            // ASCII.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "ASCII");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Joins lines without separators; any exception stops reading and returns what was gathered so
     * far, so a null reader gives "". The reader is left open.
     */
    public static String readerToString(BufferedReader reader) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            String str = null;
            while ((str = reader.readLine()) != null) {
                stringBuffer.append(str);
            }
        } catch (Exception e) { /* no-op */ }

        return stringBuffer.toString();
    }
}
