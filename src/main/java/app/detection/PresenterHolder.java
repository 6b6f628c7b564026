/*
 * Immutable holder for one RecognizerManager reference.
 */
package app.detection;

public final class PresenterHolder {
    public final RecognizerManager model;

    public PresenterHolder(RecognizerManager model) {
        this.model = model;
    }
}
