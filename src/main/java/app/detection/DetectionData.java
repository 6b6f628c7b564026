package app.detection;

/**
 * Holder of one recognizer's state (ScanState.params): its detectors, the reference landmark points
 * read from its raw config, and its callbacks; also a click's handler, event and view
 * (DispatchRunnable case 27). The fields are untyped; readers cast them.
 */
public final class DetectionData {
    public final int capacity;
    public final boolean flag;
    public Object earDetector;
    public Object faceDetector;
    public Object points;
    public Object rotationCallback;
    public Object messageCallback;
    public Object debugCallback;
    public Object handler;
    public Object event;
    public Object view;

    public DetectionData(int capacity, boolean flag) {
        this.capacity = capacity;
        this.flag = flag;
    }
}
