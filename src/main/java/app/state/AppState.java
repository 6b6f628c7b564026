package app.state;

/**
 * The process-wide state holder the device layer touches before posting results.
 */
public final class AppState {
    private static volatile AppState instance;

    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }
}
