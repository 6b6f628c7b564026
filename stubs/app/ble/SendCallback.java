// Stands in for the Actions "ibluz" SDK's write-progress listener (vendor library, not served): told each time
// the BLE write queue moves on to its next message.
package app.ble;

public interface SendCallback {
    void onSent();
}
