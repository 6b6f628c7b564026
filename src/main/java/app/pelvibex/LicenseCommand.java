/*
 * Plain names that match the three 0x77 license constants in CommandCode.
 */
package app.pelvibex;

public enum LicenseCommand {
    QUERY_LICENSE_VERSION,
    GET_PERSONAL_MAC_ADDRESS,
    VERIFY_LICENSE
}
