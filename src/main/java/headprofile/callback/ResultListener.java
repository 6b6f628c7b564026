package headprofile.callback;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * Receives the status code of a finished request, with the server's error info when it failed.
 */
public interface ResultListener {
    void onResult(int statusCode, SXFIServerErrorInfo errorInfo);
}
