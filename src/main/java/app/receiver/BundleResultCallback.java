package app.receiver;

import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Receives a result bundle or an error.
 */
public interface BundleResultCallback {
    /**
     * Results and errors share this one method, so implementations must check both arguments.
     */
    public abstract void onResult(Bundle bundle, FacebookException error);

}
