/*
 * Plain names for the two passthrough operations, carrying no codes.
 */
package app.pelvibex;

public enum PassthroughCommand {
    SXFI_COMMAND_PASSTHROUGH,
    GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS
}
