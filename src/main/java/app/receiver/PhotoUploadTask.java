package app.receiver;

/**
 * State of one batch of photos being staged: each PhotoStagingCallback stores the error of its
 * photo at the photo's index.
 */
public final class PhotoUploadTask {
    public Exception[] errors;
}
