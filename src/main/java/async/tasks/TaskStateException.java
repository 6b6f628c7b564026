/*
 * IllegalStateException subclass for task-state errors, with an optional cause.
 */
package async.tasks;

public final class TaskStateException extends IllegalStateException {
    public static final int CODE = 0;


    public TaskStateException(String str) {
        super(str);
    }

    public TaskStateException(String str, Throwable th) {
        super(str, th);
    }
}
