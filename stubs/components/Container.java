// Stand-in for Firebase's ComponentContainer (firebase-components, not served here): no member is called.
package components;

public interface Container {
}
