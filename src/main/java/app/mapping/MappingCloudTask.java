/*
 * Runs one head-mapping request off the main thread and hands the outcome to the main thread.
 * doInBackground builds and sends the request, reading the payload bytes from the manager at send
 * time. It also records the arguments, the HTTP code and any rate-limit info in fields.
 * onPostExecute then passes these, with the body, to manager.onResponse. Any IOException gives
 * code -1 and a null body, and each task sends one request.
 */
package app.mapping;

import android.os.AsyncTask;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One request of the head mapping to the cloud. Arguments: the kind ("1" landmarking, "2"
 * prediction), the URL, the method, the API token and the user token; landmarking adds the
 * mapping type and the box JSON. Landmarking posts the JPEG, type and box as a multipart form,
 * prediction posts the packed blob; the user token goes in x-auth, the API token in x-api-key.
 * The reply goes to the HMappingCloudAPIManager, a rate-limited one (429) with its
 * x-ratelimit-limit and retry-after.
 */
public final class MappingCloudTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "HMappingCloudAPIManager";
    /**
     * Separates the form parts; the closing marker adds a trailing "--".
     */
    private static final String BOUNDARY = "----HeadMappingBoundary";

    public final HMappingCloudAPIManager manager;
    private String[] args;
    /**
     * Stays -1 when no code was read, and is set back to -1 on any IOException.
     */
    private int responseCode = -1;
    /**
     * Set only for a 429 reply; null in every other case.
     */
    private SXFIServerErrorInfo errorInfo;

    public MappingCloudTask(HMappingCloudAPIManager manager) {
        this.manager = manager;
    }

    @Override
    protected final String doInBackground(String... params) {
        // Kept so that onPostExecute can return the same kind, mapping type and box to the
        // manager.
        this.args = params;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setRequestMethod(params[2]);
            // A connect wait over 30 s or a read wait over 60 s raises an IOException, which ends
            // as code -1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("x-api-key", params[3]);
            // x-auth is sent only when a user token is given; x-api-key is always sent.
            if (params[4] != null) {
                connection.setRequestProperty("x-auth", params[4]);
            }
            if ("1".equals(params[0])) {
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // The type and box parts are optional; a missing or null value leaves its part out
                // entirely.
                writeField(out, "type", params.length > 5 ? params[5] : null);
                writeField(out, "box", params.length > 6 ? params[6] : null);
                // The image part is always written, and it is empty when no JPEG bytes were set.
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                out.write(manager.landmarkingJpeg != null ? manager.landmarkingJpeg : new byte[0]);
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                out.flush();
                out.close();
            } else {
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.getOutputStream().write(manager.predictionBlob);
                connection.getOutputStream().close();
            }
            responseCode = connection.getResponseCode();
            if (responseCode == 429) {
                String rateLimit = connection.getHeaderField("x-ratelimit-limit");
                String retryAfter = connection.getHeaderField("retry-after");
                // A missing limit header gives 0, and parseRetryAfter turns the retry-after header
                // into seconds.
                errorInfo = new SXFIServerErrorInfo(rateLimit != null ? Integer.parseInt(rateLimit) : 0, parseRetryAfter(retryAfter));
            }
            // Codes below 400 are read from the input stream and others from the error stream, so
            // error bodies also reach the manager; a null stream gives a null body.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            // Reads in chunks of 4096 bytes until read returns -1 at the end of the stream.
            while ((read = in.read(chunk)) > 0) {
                body.write(chunk, 0, read);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "MappingCloudTask> " + e);
            // Also applies when a code was read but the body failed, so a 200 followed by a read
            // error reaches the manager as -1, which maps to 102.
            responseCode = -1;
            return null;
        } finally {
            // Runs on every path, including early returns and failures.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Accepts seconds or an HTTP date. "120" gives 120; a date 90.5 s ahead gives (90500 + 999) /
     * 1000 = 91; a past or unparseable value gives 0.
     */
    private static int parseRetryAfter(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Not a number of seconds; try the HTTP date form below.
        }
        try {
            // Locale.US keeps the English day and month names parseable on any device locale.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            long delta = format.parse(value.trim()).getTime() - System.currentTimeMillis();
            return delta > 0 ? (int) ((delta + 999) / 1000) : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        if (value == null) {
            return;
        }
        // The part headers are plain ASCII, while the value is written as UTF-8 bytes, so
        // non-ASCII values keep their characters.
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeBytes("\r\n");
    }

    @Override
    protected final void onPostExecute(String body) {
        // Runs on the main thread after doInBackground, with the fields it set.
        manager.onResponse(args, responseCode, body, errorInfo);
    }
}
