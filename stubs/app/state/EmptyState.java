// Stand-in for a DataStore 1.1 cache state (androidx.datastore:datastore-core 1.1 internals; 1.0.0 is served
// and has no versioned states).
package app.state;

public class EmptyState extends DataState {
    public EmptyState() {
        super(-1);
    }
}
