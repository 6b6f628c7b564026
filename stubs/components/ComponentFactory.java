// Stand-in for Firebase's ComponentFactory (firebase-components, not served here).
package components;

public interface ComponentFactory {
    Object create(Container container);
}
