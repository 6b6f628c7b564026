package async.tasks;

/**
 * Maps a successful result to a follow-on task.
 */
public interface SuccessContinuation<TResult, TContinuationResult> {
    Task<TContinuationResult> continueWith(TResult tResult);
}
