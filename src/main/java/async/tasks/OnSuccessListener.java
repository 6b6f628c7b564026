/*
 * Callback that receives the result of a successful task.
 */
package async.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T obj);
}
