// Stands in for a library-internal cleanup target R8 merged into DispatchRunnable case 10 (no project code builds that kind).
package app.anim;

public interface Cleanable {
    void cleanup();
}
