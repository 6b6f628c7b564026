package app.confidence;

import java.util.function.ToDoubleFunction;

/**
 * Sort key of a ConfidenceLevelResult: its confidence.
 */
public final class ConfidenceKeyExtractor implements ToDoubleFunction<ConfidenceLevelResult> {
    @Override
    public final double applyAsDouble(ConfidenceLevelResult result) {
        return result.confidence;
    }
}
