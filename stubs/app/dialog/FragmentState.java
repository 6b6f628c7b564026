// Stands in for the saved state of the library-internal dialog controller (see DialogController).
package app.dialog;

public final class FragmentState {
}
