/*
 * Turns the profile response into one listener call: errors go to onError, and a JSON body is
 * cached under the access token before onSuccess.
 */
package app.receiver;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.GraphRequest;

import org.json.JSONObject;

/**
 * Handles the response from a request for token profile.
 */
public final class TokenProfileCallback implements GraphRequest.Callback {

    public final ProfileResultListener listener;
    public final String accessToken;

    public TokenProfileCallback(final ProfileResultListener listener, final String accessToken) {
        this.listener = listener;
        this.accessToken = accessToken;
    }

    @Override
    public final void onCompleted(final GraphResponse response) {
        ProfileResultListener listener = this.listener;
        String accessToken = this.accessToken;
        FacebookRequestError error = response.getError();
        if (error != null) {
            listener.onError(error.getException());
        } else {
            JSONObject data = response.getJSONObject();
            // A response with neither an error nor a JSON body throws here, so neither listener
            // method runs.
            if (data == null) {
                throw new java.lang.IllegalStateException("Required value was null.");
            }

            // The profile is in the shared map before onSuccess runs; a later fetch with the same
            // token replaces it, and a null token makes put throw.
            ProfileCache.profiles.put(accessToken, data);
            listener.onSuccess(data);
        }
    }
}
