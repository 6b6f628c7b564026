package app.hpeq;

/**
 * Told when the selected headphone of HpeqEffectManager changes.
 */
public interface SearchResultsHost {
    void onHeadphoneSelectionChanged();
}
