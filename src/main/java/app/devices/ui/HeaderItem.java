/*
 * Immutable text-only entry that DeviceListAdapter binds as a header row.
 */
package app.devices.ui;

public final class HeaderItem {
    public final String text;

    public HeaderItem(String str) {
        this.text = str;
    }
}
