/*
 * Connects several unrelated asynchronous callbacks to the objects they act on through one adapter
 * class. Each instance holds a `kind` number and a `target` object, and each callback method casts
 * `target` to the type that its branch expects. Calls arrive when a download finishes, a messaging
 * task completes, a database job runs, the back key is pressed, an activity returns a result, an
 * app-store query completes or a task completes. The results go back into that target: an ML rule
 * handler, an event store, a view, an activity, shared app state or a pending future. No state is
 * shared between instances beyond what the targets themselves hold.
 */
package app.dispatch;

import app.ui.callbacks.BaseActivity;

import components.Container;

import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import async.tasks.Continuation;
import async.tasks.OnCompleteListener2;
import com.google.android.gms.tasks.Task;

import app.login.WizardPageFragment;

import app.playback.PlaybackManager;

import scheduling.UploadWorker;
import scheduling.UsbDeviceListener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import backend.TransportRequest;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQueryAppStoreVersionListener;

import support.BoundRequest;
import support.StateTask;
import logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.sdk.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.appevents.ml.Utils;

import app.device.SxfiDevice;
import app.image.MessageFormatter;
import app.tracking.MediaUtils;
import app.ui.SearchInputView;
import app.util2.MiscUtils;
import headprofile.ui.HeadProfileFragment;

import androidx.appcompat.app.ActionBar;

import backend.LogTransportBackend;
import backend.SendResponse;
import batch.BatchRequest;
import batch.BatchResponse;
import callbacks.CursorHandler;
import encoders.JsonDataEncoder;
import encoding.EncoderException;
import functions.StoreQuery;
import jsonwriter.EncoderConfig;
import jsonwriter.JsonEncoderContext;
import listeners.HeadphoneDataListener;
import metrics.DropReason;
import metrics.MetricsReport;
import app.ui.BackHandler;
import components.ComponentFactory;
import storage.SqlEventStore;
import sync.DatabaseTask;
import transport.DeliveryContext;

/**
 * The interfaces share this one object, but only the callbacks whose `kind` and `target` agree are
 * meant to run. Pairing a kind with the wrong target type fails with a ClassCastException at the
 * first cast.
 */
public final class DispatchAdapter implements FileDownloadTask.Callback, OnQueryAppStoreVersionListener, ActivityResultCallback, HeadphoneDataListener, BackHandler, DatabaseTask, Continuation, OnCompleteListener2, ComponentFactory {
    // selects which of the callbacks below this instance serves
    public final int kind;
    /**
     * Holds the object each callback works on, which may be a list, a store, a view, an activity,
     * an intent or a future. It is fixed at construction.
     */
    public final Object target;

    /**
     * Stores both values as given, with no check that `target` suits `kind`. A mismatch only shows
     * up when a callback casts it.
     */
    public DispatchAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs when the model file has downloaded, with `target` holding the list of task handlers
     * waiting for it. If the model cannot be built, no handler is touched.
     */
    @Override
    public void onComplete(File file) {
        // The unchecked cast means any element of the wrong type only fails inside the loop below.
        ArrayList rules = (ArrayList) this.target;
        // The SDK's public builder reads the model file (a 4-byte little-endian header length, a
        // JSON header of tensor shapes, then the float data) and renames the weights; it gives
        // null for an incomplete file.
        Model btManager = Model.Companion.build(file);
        if (btManager != null) {
            for (ModelManager.TaskHandler ruleInfo : (ArrayList<ModelManager.TaskHandler>) rules) {
                // The rule file name starts with the handler's use case and an underscore, and the
                // version id and "_rule" are passed on to be added. Each handler therefore gets
                // its own rule file in the ML directory.
                String fileName = StringUtils.appendAndBuild(new StringBuilder().append(ruleInfo.getUseCase()).append('_'), ruleInfo.getVersionId(), "_rule");
                // The task's post-execute hook is private to the SDK, so only the model and rule file are set.
                FileDownloadTask.Callback activityHolder = fetched -> {
                    ruleInfo.setModel(btManager);
                    ruleInfo.setRuleFile(fetched);
                };
                File ruleFile = new File(Utils.getMlDir(), fileName);
                String ruleUrl = ruleInfo.getRuleUri();
                // A rule file is downloaded only when the handler gives a URL and nothing exists
                // at that path yet. The download runs asynchronously, and the model is attached in
                // its callback.
                if (ruleUrl != null && !ruleFile.exists()) {
                    new FileDownloadTask(ruleUrl, ruleFile, activityHolder).execute(new String[0]);
                    continue;
                }
                // When there is no URL or the file is already on disk, the same callback runs at
                // once with the local path. Every handler with a built model is thus updated by
                // one of the two routes.
                activityHolder.onComplete(ruleFile);
            }
        }
    }

    /**
     * Turns a messaging registration task's Bundle into a token string or an IOException. The
     * order of checks decides the outcome: a registration id wins even if an error key is also
     * present.
     */
    @Override
    public Object then(Task task) throws IOException {
        // If the task failed with an IOException, getResult rethrows it here, so the checks below
        // only ever see a successful Bundle.
        Bundle bundle = ((Task<Bundle>) task).getResult(IOException.class);
        if (bundle != null) {
            String string = bundle.getString("registration_id");
            if (string != null) {
                return string;
            }
            // With no registration id, an "unregistered" value is returned in the same way as a
            // token.
            String string2 = bundle.getString("unregistered");
            if (string2 != null) {
                return string2;
            }
            String string3 = bundle.getString("error");
            // The error value "RST" is mapped to its own message. For example, {error: "RST"}
            // throws IOException("INSTANCE_ID_RESET"), and any other error text is thrown as it
            // is.
            if ("RST".equals(string3)) {
                throw new IOException("INSTANCE_ID_RESET");
            }
            if (string3 != null) {
                throw new IOException(string3);
            }
            // A bundle with none of the three keys is logged with a stack trace and then reported
            // as the service being unavailable.
            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // A null bundle gives the same exception as an unrecognised one, but without logging.
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /**
     * Runs one store job chosen by `kind`. Each database branch does its reads and writes in a
     * single transaction that is marked successful only after every step returned. An exception
     * skips setTransactionSuccessful, so endTransaction rolls back and the exception reaches the
     * caller.
     */
    @Override
    public Object runDatabaseTask() {
        Object target = this.target;
        switch (kind) {
            // Builds a metrics report from the dropped-event table.
            case 12: {
                SqlEventStore store = (SqlEventStore) target;
                int defaultValue = MetricsReport.defaultValue;
                // The builder starts with an empty source list, a null time window, null global
                // metrics and an empty namespace. CursorHandler then fills it, with the map, from
                // each row.
                metrics.Logger builder = new metrics.Logger(12, false);
                builder.timeWindow = null;
                builder.sourceMetrics = new ArrayList<>();
                builder.globalMetrics = null;
                builder.namespace = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                MetricsReport report;
                try {
                    // tryWithCursor hands the cursor over the three selected columns to the
                    // handler, and its return value is taken as the report.
                    report = (MetricsReport) SqlEventStore.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            new String[0]), new CursorHandler(store, map, builder, 3));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return report;
            }
            // Purges events that are older than the store's maximum age and returns how many rows
            // were deleted.
            case 13: {
                SqlEventStore store = (SqlEventStore) target;
                // For example, a clock time of 1,000,000 ms and a maximum age of 600,000 ms give a
                // cutoff of 400,000. Only events with timestamp_ms below 400,000 are affected.
                long cutoff = store.clock.getTime() - store.config.maxEventAgeMs;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                int deleted;
                try {
                    // The same argument array is used for the count and the delete, so the dropped
                    // counts recorded match the rows removed within this transaction.
                    String[] args = {String.valueOf(cutoff)};
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args);
                    try {
                        // Each group row gives a count and a transport name, and each is recorded
                        // as MESSAGE_TOO_OLD. This has to happen before the delete, which would
                        // leave nothing to count.
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            store.recordDroppedEvents(count, DropReason.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        cursor.close();
                    }
                    // Returns the deleted row count, which is 0 when nothing is older than the
                    // cutoff.
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return deleted;
            }
            // Clears the dropped-event counters and stamps the time of the last metrics upload.
            // Both statements commit together or not at all, so counters are never cleared without
            // the timestamp moving.
            case 14: {
                SqlEventStore store = (SqlEventStore) ((UploadWorker) target).metricsStore;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The current clock value is written into the SQL text as a plain number, not
                    // bound as an argument.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms="
                            + store.clock.getTime()).execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            // Every other kind treats `target` as a UsbDeviceListener.
            default: {
                UsbDeviceListener listener = (UsbDeviceListener) target;
                // The query expression is evaluated once, through inTransaction, before the loop
                // starts. Every returned context is then passed to the scheduler with 1 and false.
                for (DeliveryContext context : (Iterable<DeliveryContext>) ((SqlEventStore) listener.eventStore).inTransaction(new StoreQuery(8))) {
                    listener.scheduler.schedule(context, 1, false);
                }
                return null;
            }
        }
    }

    /**
     * Consumes the back press only while the paired view is showing. Otherwise it returns false,
     * so the back key is handled elsewhere.
     */
    @Override
    public final boolean handleBackPressed() {
        SearchInputView searchInputView = (SearchInputView) this.target;
        if (!searchInputView.pairedView.isShown()) {
            return false;
        }
        // Collapsing the action view here is what takes the paired view away.
        searchInputView.menuItem.collapseActionView();
        return true;
    }

    /**
     * Ignores the container and returns the stored target, so every call gives the same instance.
     */
    @Override
    public Object create(Container container) {
        return target;
    }

    /**
     * Sends one batch as a gzip-compressed JSON POST and turns the HTTP outcome into a
     * SendResponse. That response holds a status code, an optional redirect URL and a wait time in
     * milliseconds.
     */
    public SendResponse postLogBatch(TransportRequest request) throws IOException {
        LogTransportBackend transportBackend = (LogTransportBackend) this.target;
        String concat = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(concat, 4)) {
            Log.i(concat, String.format("Making request to: %s", request.url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
        // Connecting is limited to 30 seconds, while the read timeout comes from the backend
        // object.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(transportBackend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed automatically. 301, 302 and 307 are returned to the caller
        // with the Location URL so that it can resend.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        // The API key header is added only when the request carries a key.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try {
            // The two nested tries separate the failures. The inner one catches host and connect
            // failures, which are raised when getOutputStream opens the connection. The outer one
            // catches encoding failures and any other IOException raised while the body is
            // written.
            try {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    // Each stream is closed by hand in the order that try-with-resources would
                    // use. A failure while closing is attached to the first error as suppressed
                    // and does not replace it.
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                    try {
                        JsonDataEncoder dataEncoder = transportBackend.dataEncoder;
                        BatchRequest body = (BatchRequest) request.body;
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
                        EncoderConfig config = (EncoderConfig) dataEncoder.config;
                        JsonEncoderContext encoderContext = new JsonEncoderContext(writer, config.objectEncoders, config.valueEncoders,
                                config.fallbackEncoder, config.ignoreNullValues);
                        encoderContext.add(body);
                        // Closing the context and flushing its writer must happen before the gzip
                        // stream is closed below, because closing writes the gzip trailer. Text
                        // still buffered at that point would be missing from the body.
                        encoderContext.close();
                        encoderContext.jsonWriter.flush();
                    } catch (Throwable error) {
                        try {
                            gzipOutputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    // This close finishes the compressed body. It is also where a write error in
                    // the gzip layer surfaces and becomes a 400.
                    gzipOutputStream.close();
                } catch (Throwable error) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (UnknownHostException | ConnectException e) {
                // An unreachable host or a refused connection is reported as 500 without throwing,
                // so the caller can treat it like a server error.
                MediaUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                return new SendResponse(500, null, 0L);
            }
        } catch (EncoderException | IOException encodeError) {
            // A body that could not be encoded or written is reported as 400.
            MediaUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", encodeError);
            return new SendResponse(400, null, 0L);
        }
        // getResponseCode and everything after it can still throw IOException, and that exception
        // reaches the caller instead of becoming a SendResponse.
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        MediaUtils.logDebug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        MediaUtils.logDebug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // Only these three redirect codes carry a URL. A missing Location header makes the URL
        // constructor throw.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return new SendResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        }
        // Any other non-200 status, including other 3xx codes, is returned with no URL and a wait
        // time of 0.
        if (responseCode != 200) {
            return new SendResponse(responseCode, null, 0L);
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        SendResponse response;
        try {
            InputStream responseStream;
            // The body is decompressed only when the server says it is gzip-encoded. Otherwise it
            // is read as plain text.
            if ("gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))) {
                responseStream = new GZIPInputStream(inputStream);
            } else {
                responseStream = inputStream;
            }
            try {
                // On 200 the parsed batch response supplies the wait time that the caller gets
                // back with the status code.
                long waitMillis = BatchResponse.parse(new BufferedReader(new InputStreamReader(responseStream))).waitMillis;
                response = new SendResponse(responseCode, null, waitMillis);
            } catch (Throwable error) {
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            if (responseStream != null) {
                responseStream.close();
            }
        } catch (Throwable error) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        return response;
    }

    /**
     * Routes an activity result by `kind`. 2 is the detail-view activity, 5 is the wizard page, 7
     * passes the result on unchanged to another callback, and anything else is the ear-mapping
     * activity. Each branch acts only when the result code is -1, which is Activity.RESULT_OK.
     * Other result codes are only logged.
     */
    @Override
    public void onActivityResult(Object obj) {
        Object target = this.target;
        int kind = this.kind;
        ActivityResult result = (ActivityResult) obj;
        switch (kind) {
            case 2: {
                int flag = NoDetailViewActivity.defaultFlag;
                NoDetailViewActivity noDetailViewActivity = (NoDetailViewActivity) target;
                int resultCode = result.getResultCode();
                Logger.debug("NoDetailViewActivity", MessageFormatter.format(resultCode, "forActivityResult> resultCode: "));
                if (resultCode == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // A missing request-code extra reads as 0, which is handled the same as an
                        // explicit 0.
                        int requestCode = intent.getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0);
                        Logger.debug("NoDetailViewActivity", MessageFormatter.format(requestCode, "forActivityResult> requestCode: "));
                        if (requestCode != 0) {
                            // Request code 2 resets the head-profile update flags, enables the
                            // personal profile and restarts sending head-profile data. It then
                            // refreshes whichever fragment is showing. Nonzero codes other than 2
                            // do nothing.
                            if (requestCode == 2) {
                                SXFIDeviceManager.getInstance().resetHeadProfileUpdateFlags();
                                SXFIAccountMgr.getInstance().setUserPersonalProfileEnable(true);
                                SXFIDeviceManager.getInstance().startSendHeadProfileData(null, null);
                                // The user's active profile is looked up first in the user list
                                // and then in the measured list. The item that holds it is clicked
                                // so that it shows as selected.
                                if (noDetailViewActivity.fragmentType.equals("UserHPCListFragment")) {
                                    Fragment fragment = noDetailViewActivity.getSupportFragmentManager().findFragmentByTag("UserHPCListFragment");
                                    if (fragment instanceof HeadProfileFragment) {
                                        HeadProfileFragment headProfileFragment = (HeadProfileFragment) fragment;
                                        SXFIUserInfo sXFIUser = SXFIAccountMgr.getInstance().getSXFIUser(null);
                                        if (sXFIUser != null) {
                                            SXFIHeadProfileInfo activeSXFIHeadProfile = sXFIUser.getActiveSXFIHeadProfile();
                                            int userIndex = headProfileFragment.adapter.indexOfProfile(activeSXFIHeadProfile);
                                            // The range checks keep a not-found index, or one past
                                            // the list's end, from being passed to onItemClick.
                                            if (userIndex < 0 || userIndex >= headProfileFragment.adapter.items.size()) {
                                                int otherIndex = headProfileFragment.measuredAdapter.indexOfProfile(activeSXFIHeadProfile);
                                                if (otherIndex >= 0 && otherIndex < headProfileFragment.measuredAdapter.items.size()) {
                                                    headProfileFragment.measuredAdapter.onItemClick(null, otherIndex);
                                                }
                                            } else {
                                                headProfileFragment.adapter.onItemClick(null, userIndex);
                                            }
                                        }
                                    }
                                } else if (noDetailViewActivity.fragmentType.equals("HeadMappingIntroFragment")) {
                                    // From the intro fragment the flow is finished, so the
                                    // activity closes itself.
                                    noDetailViewActivity.finish();
                                }
                            }
                        } else {
                            // A zero request code checks this navigation item and shows the action
                            // bar with the up arrow, if the activity has one.
                            noDetailViewActivity.navigationView.setCheckedItem(R.id.nav_speech_detection_status);
                            ActionBar accessTokenUtils = noDetailViewActivity.getSupportActionBar();
                            if (accessTokenUtils != null) {
                                accessTokenUtils.show();
                                accessTokenUtils.setDisplayHomeAsUpEnabled(true);
                            }
                        }
                    } else {
                        // A RESULT_OK with no data can resume playback. This happens only for an
                        // active device that passes the hardware check over BT, while nothing is
                        // playing and playback is marked pending.
                        SxfiDevice device = DeviceManager.getInstance().activeDevice;
                        if (device != null) {
                            DeviceManager deviceManager = DeviceManager.getInstance();
                            SXFIProductTransport transport = SXFIProductTransport.BT;
                            if (deviceManager.isSxfiHardwarePlus(device.upCaseName, device.uniqueId, transport)
                                    && !PlaybackManager.getInstance().isPlaying() && PlaybackManager.getInstance().sxfiPending) {
                                // The pending flag is cleared before playback starts, so one
                                // pending request resumes playback at most once.
                                PlaybackManager.getInstance().sxfiPending = false;
                                PlaybackManager.getInstance().startPlayback();
                            }
                        }
                    }
                }
                return;
            }
            // For the wizard page, request code 2 records the intro as shown and then passes the
            // result up to the hosting activity.
            case 5: {
                Fragment fragment = (WizardPageFragment) target;
                int resultCode = result.getResultCode();
                Logger.debug("WizardFragment", MessageFormatter.format(resultCode, "forActivityResult> resultCode: "));
                if (resultCode == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        int requestCode = intent.getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0);
                        Logger.debug("WizardFragment", MessageFormatter.format(requestCode, "forActivityResult> requestCode: "));
                        if (requestCode == 2) {
                            // apply() writes the preference asynchronously, so the activity can
                            // finish without waiting for the write to complete.
                            SharedPreferences.Editor editor = ((Common) Common.appContext)
                                    .getSharedPreferences("PenguinPreferencesFile", 0).edit();
                            editor.putBoolean("PenguinPreference_Wizard_IsAppIntroShown", true);
                            editor.apply();
                            // A fragment that is no longer attached has no activity, and then the
                            // result is not forwarded.
                            Activity activity = fragment.getActivity();
                            if (activity != null) {
                                activity.setResult(resultCode, intent);
                                activity.finish();
                            }
                        }
                    }
                }
                return;
            }
            case 7:
                ((ActivityResultCallback) target).onActivityResult(result);
                return;
            // The ear-mapping branch closes that activity after request code 2 and returns
            // RESULT_OK to whatever started it.
            default: {
                int flag = EarMappingActivity.DEFAULT_MODE;
                EarMappingActivity earMappingActivity = (EarMappingActivity) target;
                int resultCode = result.getResultCode();
                Logger.debug("EarMappingActivity", MessageFormatter.format(resultCode, "forActivityResult> resultCode: "));
                if (resultCode == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        int requestCode = intent.getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0);
                        Logger.debug("EarMappingActivity", MessageFormatter.format(requestCode, "forActivityResult> requestCode: "));
                        if (requestCode == 2) {
                            // Result extras are attached only when a user token exists. They carry
                            // the token, the pending text as the profile id, the last time in
                            // milliseconds as its date, and request code 2.
                            if (earMappingActivity.userToken != null) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", earMappingActivity.userToken);
                                resultIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_ID", earMappingActivity.pendingSpeechText);
                                resultIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_DATE", earMappingActivity.lastSpeechTimeMillis);
                                resultIntent.putExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 2);
                                earMappingActivity.setResult(-1, resultIntent);
                            } else {
                                // Without a token the caller gets RESULT_OK with no data, but the
                                // activity still finishes.
                                earMappingActivity.setResult(-1);
                            }
                            earMappingActivity.finish();
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Handles the app-store version query. Status 100 is the only success case. A newer store
     * version shows the update dialog and sets the cached flag to false, while an equal or older
     * one sets it to true.
     */
    @Override
    public void onComplete(int statusCode, String version, String tencentVersion, SXFIServerErrorInfo errorInfo) {
        BaseActivity baseActivity = (BaseActivity) this.target;
        Logger.debug("BaseActivity", "showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> statusCode: " + statusCode, true);
        Logger.getFileLogger().log("showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> statusCode: " + statusCode);
        if (statusCode == 100) {
            // Without Play Services the second version argument is used in place of the first.
            if (!MiscUtils.isGooglePlayServicesAvailable(baseActivity)) {
                Logger.debug("BaseActivity", "showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> google play services not available, use tencent store version", true);
                Logger.getFileLogger().log("showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> google play services not available, use tencent store version");
                version = tencentVersion;
            }
            // The version is cached in the app context before the comparison, whichever way the
            // comparison goes.
            if (version != null) {
                Logger.debug("BaseActivity", "showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> Installed version: 3.26.07 app store version: " + version, true);
                Logger.getFileLogger().log("showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> Installed version: 3.26.07 app store version: " + version);
                ((Common) Common.appContext).prefillUserIdCache = version;
                // Versions are compared component by component as numbers. A non-numeric
                // component is compared as text, ignoring case. For example, "3.26.10" ranks
                // above "3.26.07", which triggers the update dialog.
                if (compareVersions(version, "3.26.07") > 0) {
                    ((Common) Common.appContext).cachedFlag = Boolean.FALSE;
                    MiscUtils.showAppUpdateDialog(baseActivity, version);
                    return;
                }
                ((Common) Common.appContext).cachedFlag = Boolean.TRUE;
                // Equal or older store versions record TRUE and show no dialog.
                return;
            }
            // A null version logs a warning and leaves the cached flag unchanged.
            Logger.warn("BaseActivity", "showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> app store version null?!");
            Logger.getFileLogger().log("queryAppStoreVersion.onComplete> app store version null?!");
            return;
        }
        // Any status other than 100 is logged as a failed query, and nothing else changes.
        Logger.warn("BaseActivity", "showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> failed to query app store version to check if the installed app is latest");
        Logger.getFileLogger().log("showAppUpdateDialogIfNecessary> queryAppStoreVersion.onComplete> failed to query app store version to check if the installed app is latest");
    }

    /**
     * Returns a positive number if `a` is newer, a negative one if it is older, and 0 if they are
     * equal. Only the sign of the result matters, because the text branch can return values larger
     * than 1.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // The shorter version is padded with "0" components, so "3.26" and "3.26.0" compare as
        // equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Components are trimmed, so "3. 26" matches "3.26".
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int cmp;
            try {
                // Parsing as numbers makes "10" rank above "9", and "07" equal to "7", which a
                // plain text comparison would not do.
                cmp = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                // If either side is not a number, including an empty component from "3..1", both
                // are compared as text. For example, "beta" against "07" is positive because 'b'
                // sorts after '0'.
                cmp = sa.compareToIgnoreCase(sb);
            }
            // The first component that differs decides the result, and later components are not
            // looked at.
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Reacts to a finished task without reading it, so a failed task and a successful one are
     * handled the same way.
     */
    @Override
    public void onComplete2(Task task) {
        switch (this.kind) {
            // Kind 17 releases the state held for the stored intent.
            case 17:
                StateTask.release((Intent) this.target);
                return;
            // Kind 18 completes the bound request's task source with a null result.
            case 18:
                ((BoundRequest) this.target).taskSource.trySetResult(null);
                return;
            // Any other kind cancels the stored future. Passing false lets a run that has already
            // started finish rather than being interrupted.
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }
}
