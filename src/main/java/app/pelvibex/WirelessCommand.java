/*
 * Plain names for two wireless-audio operations, carrying no codes.
 */
package app.pelvibex;

public enum WirelessCommand {

    GET_WIRELESS_AUDIO_DEVICE_TYPE,
    GET_DEVICE_CONNECTION_INFO
}
