/*
 * Records the outcome of one photo staging request in slot index of shared arrays: the returned
 * uri in uris, or the failure in owner.errors. Callbacks that share a latch and arrays each write
 * only their own index, so a thread awaiting the latch finds every slot filled once all requests
 * finish.
 */
package app.receiver;

import java.util.concurrent.CountDownLatch;

import com.facebook.FacebookRequestError;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.GraphRequest;
import com.facebook.FacebookGraphResponseException;

import org.json.JSONObject;

/**
 * Handles the responses from requests to stage the photos.
 */
public final class PhotoStagingCallback implements GraphRequest.Callback {

    public final String[] uris;
    public final int index;
    public final PhotoUploadTask owner;
    public final java.util.concurrent.CountDownLatch latch;

    public PhotoStagingCallback(final String[] uris, final int index, final PhotoUploadTask owner, final java.util.concurrent.CountDownLatch latch) {
        this.uris = uris;
        this.index = index;
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        final int index = this.index;
        String[] uris = this.uris;
        PhotoUploadTask owner = this.owner;
        CountDownLatch latch = this.latch;

        try {
            FacebookRequestError error = response.getError();
            if (error != null) {
                String message = error.getErrorMessage();
                if (message == null) {
                    message = "Error staging photo.";
                }

                throw new FacebookGraphResponseException(response, message);
            } else {
                JSONObject result = response.getJSONObject();
                if (result == null) {
                    throw new FacebookException("Error staging photo.");
                } else {
                    // A missing uri key yields the null fallback, handled like a missing body.
                    String uri = result.optString("uri", null);
                    if (uri == null) {
                        throw new FacebookException("Error staging photo.");
                    } else {
                        uris[index] = uri;
                    }
                }
            }
        } catch (Exception e) {
            // Every caught failure, including those thrown above, lands here and leaves
            // uris[index] unset.
            owner.errors[index] = e;
        }
        // Counted down after success or any caught failure, so a failed request still releases the
        // waiting thread.
        latch.countDown();
    }
}
