// Stand-in for Play-services measurement (play-services-measurement, not served here): the app-backgrounded event.
package app.measurement;

public class BackgroundEventTask {
    public Controller controller = new Controller();
    public long timestamp;
    public Object timestampBox;

    public static class Controller {
        public Object tracker;
    }
}
