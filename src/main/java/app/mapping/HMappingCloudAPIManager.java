/*
 * Sends head-mapping captures to the cloud and turns the replies into capture data and a new
 * active head profile. One shared instance holds the request payloads that MappingCloudTask reads
 * while sending, and onResponse takes back each task's arguments, HTTP code, body and rate-limit
 * info. Replies are routed by the kind in args[0]: landmarking replies go back to the activity as
 * capture data, and all others are treated as predictions. activityHolder must be set before a
 * reply arrives, or the reply is dropped.
 */
package app.mapping;

import android.graphics.Bitmap;

import app.detection.ActivityHolder;
import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The head mapping's cloud calls: it holds what MappingCloudTask sends (the JPEG for server
 * landmarking, the packed captures for the prediction) and handles the replies. A landmarking reply
 * becomes the capture's MappingData; a prediction reply becomes the new head profile, which is made
 * the active one (for a calling app, that app's user's).
 */
public final class HMappingCloudAPIManager {
    private static final String TAG = "HMappingCloudAPIManager";
    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same payloads and
     * activity holder.
     */
    private static HMappingCloudAPIManager instance;

    /**
     * While this is null, every reply is ignored.
     */
    public ActivityHolder activityHolder;
    /**
     * Read by MappingCloudTask at send time, so it must be set before the landmarking task starts.
     */
    public byte[] landmarkingJpeg;
    public byte[] predictionBlob;

    public static synchronized HMappingCloudAPIManager getInstance() {
        if (instance == null) {
            instance = new HMappingCloudAPIManager();
        }
        return instance;
    }

    public final void setActivityHolder(ActivityHolder activityHolder) {
        this.activityHolder = activityHolder;
    }

    /** Status code of the SDK (OpResult) for a failed request. */
    private static int failureStatus(int httpCode) {
        // MappingCloudTask reports -1 when no code was read, which maps to 102; for example 429
        // gives 109, 401 gives 111 and 500 gives 101.
        if (httpCode < 0) {
            return 102;
        }
        if (httpCode == 429) {
            return 109;
        }
        if (httpCode == 401) {
            return 111;
        }
        return 101;
    }

    /** The reply object, or its "results" member when the gateway wraps it. */
    private static JSONObject results(String body) throws JSONException {
        JSONObject reply = new JSONObject(body);
        // For example {"results":{"id":"a"}} yields the inner object, while {"id":"a"} yields
        // itself.
        return reply.has("results") ? reply.getJSONObject("results") : reply;
    }

    public final void onResponse(String[] args, int httpCode, String body, SXFIServerErrorInfo errorInfo) {
        if (activityHolder == null || args == null) {
            return;
        }
        EarMappingActivity activity = activityHolder.activity;
        Logger.info(TAG, "onResponse> kind: " + args[0] + ", code: " + httpCode);
        // Any kind other than "1", including "2", is handled as a prediction.
        if ("1".equals(args[0])) {
            onLandmarkingResponse(activity, args, httpCode, body);
        } else {
            onPredictionResponse(activity, httpCode, body, errorInfo);
        }
    }

    private void onLandmarkingResponse(EarMappingActivity activity, String[] args, int httpCode, String body) {
        try {
            // A bad code or a missing body is raised as a JSONException so that it takes the same
            // reset path as a parse failure.
            if (httpCode != 200 || body == null) {
                throw new JSONException("landmarking failed: " + httpCode);
            }
            JSONArray points = results(body).getJSONArray("landmarks");
            // Points are flattened into x, y pairs; three points give [x0, y0, x1, y1, x2, y2].
            float[] landmarks = new float[points.length() * 2];
            for (int i = 0; i < points.length(); i++) {
                landmarks[i * 2] = (float) points.getJSONArray(i).getDouble(0);
                landmarks[i * 2 + 1] = (float) points.getJSONArray(i).getDouble(1);
            }
            // The box comes from the request's own box argument, not from the reply, and is laid
            // out as left, top, right, bottom to match MappingData.
            JSONObject box = new JSONObject(args[6]);
            float[] boundingBox = new float[]{
                    (float) box.getJSONArray("topLeft").getDouble(0), (float) box.getJSONArray("topLeft").getDouble(1),
                    (float) box.getJSONArray("bottomRight").getDouble(0), (float) box.getJSONArray("bottomRight").getDouble(1)};
            float[] cropBox = new float[]{activity.cropLeft, activity.cropTop, activity.cropRight, activity.cropBottom};
            MappingData mappingData = new MappingData(args[5], boundingBox, cropBox, landmarks);
            Bitmap frame = activity.fullFrameBitmap;
            // A copy of the full frame is handed on; a null frame throws NullPointerException,
            // which the catch below handles like a parse failure.
            activity.handleLocalLandmarkResult(mappingData, frame.copy(frame.getConfig(), true));
        } catch (JSONException | NullPointerException e) {
            Logger.error(TAG, "onLandmarkingResponse> " + e);
            // On failure, the waiting dialog is closed and the activity's capture state is reset.
            activity.dismissWaitingDialog();
            activity.resetState();
        }
    }

    private void onPredictionResponse(EarMappingActivity activity, int httpCode, String body, SXFIServerErrorInfo errorInfo) {
        // Decides both the account manager call and which listener hears the outcome: the end
        // listener for a calling app, the start listener otherwise.
        boolean thirdParty = activity.hasExternalUrlResource;
        SXFIHeadProfileInfo profile = null;
        if (httpCode == 200 && body != null) {
            try {
                JSONObject reply = results(body);
                // Only "id" is required; a missing "desc" becomes null and a missing "date"
                // becomes the current time.
                profile = new SXFIHeadProfileInfo(reply.getString("id"), reply.optString("desc", null), reply.optLong("date", System.currentTimeMillis()));
            } catch (JSONException e) {
                Logger.error(TAG, "onPredictionResponse> " + e);
            }
        }
        if (profile == null) {
            // A 200 reply whose body could not be parsed reports 101; any other code is mapped by
            // failureStatus.
            int status = httpCode == 200 ? 101 : failureStatus(httpCode);
            (thirdParty ? activity.profileSetEndListener : activity.profileSetStartListener).onComplete(status, errorInfo);
            return;
        }
        // The profile, its id and its date are stored on the activity before the account manager
        // is asked to make the profile active.
        activity.headProfileInfo = profile;
        activity.pendingSpeechText = profile.getID();
        activity.lastSpeechTimeMillis = profile.getDate();
        if (thirdParty) {
            SXFIAccountMgr.getInstance().set3rdUserActiveHeadProfile(activity.userToken, activity.urlResourceToUse, profile, activity.profileSetEndListener);
        } else {
            SXFIAccountMgr.getInstance().setUserActiveHeadProfile(profile, activity.profileSetStartListener);
        }
    }
}
