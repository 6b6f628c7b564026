// Stands in for the Actions "ibluz" SDK's manager listener type (vendor library, not served): the app only
// hands it from its device to the manager, no member is called.
package app.handler;

public interface MsgHandler {
}
