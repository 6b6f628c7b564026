/*
 * Lists the four possible results of a request: success, server error, no connectivity and unknown
 * error.
 */
package app.sdk;

public enum RequestStatus {
    SUCCESS, SERVER_ERROR, NO_CONNECTIVITY, UNKNOWN_ERROR;

    private RequestStatus() {
    }
}
