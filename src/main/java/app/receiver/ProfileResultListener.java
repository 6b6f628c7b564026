package app.receiver;

import com.facebook.FacebookException;

import org.json.JSONObject;

/**
 * Receives the fetched profile JSON, or the error of the request.
 */
public interface ProfileResultListener {
    /**
     * Called only after the profile is cached under its access token.
     */
    public abstract void onSuccess(JSONObject profile) ;

    public abstract void onError(FacebookException error);

}
