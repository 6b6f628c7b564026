/*
 * Plain names for three relay-group operations, carrying no codes.
 */
package app.pelvibex;

public enum RelayCommand {
    GET_RELAY_DEVICE_CONTROL_SUPPORT,
    GET_RELAY_DEVICE_CONNECTION_STATE,
    GET_CHARGING_STATUS,
}
