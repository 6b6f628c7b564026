package app.detection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * How the recognizer draws landmarks over the preview: whether custom drawing is on, and the point
 * resolvers for ears and faces. Custom drawing stays off unless a caller turns it on.
 */
public final class DrawingConfig {
    private static DrawingConfig instance;

    public boolean customDrawing;
    public final LandmarkPointResolver earResolver = newResolver();
    public final LandmarkPointResolver faceResolver = newResolver();

    public static synchronized DrawingConfig getInstance() {
        if (instance == null) {
            instance = new DrawingConfig();
        }
        return instance;
    }

    private static LandmarkPointResolver newResolver() {
        LandmarkPointResolver resolver = new LandmarkPointResolver();
        resolver.pointCache = new HashMap();
        resolver.sequenceList = new ArrayList();
        resolver.lineIndices = new int[0];
        return resolver;
    }
}
