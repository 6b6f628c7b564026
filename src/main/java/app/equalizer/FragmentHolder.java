/*
 * Holds a final reference to one EqualizerFragment.
 */
package app.equalizer;

public final class FragmentHolder {
    public final EqualizerFragment fragment;

    public FragmentHolder(EqualizerFragment fragment) {
        this.fragment = fragment;
    }
}
