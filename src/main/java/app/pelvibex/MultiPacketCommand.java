/*
 * Plain get and set names for the multi-packet enable state, carrying no codes.
 */
package app.pelvibex;

public enum MultiPacketCommand {
    GET_MULTIPACKET_ENABLE_STATE,
    SET_MULTIPACKET_ENABLE_STATE,
}
