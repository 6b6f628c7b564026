// Stand-in for Tink's per-primitive factory type (KeyTypeManager.PrimitiveFactory, not served here):
// EnumMappings.singletonMap only keys values of this type by class; no member is called.
package app.gatt;

public abstract class Handler {
}
