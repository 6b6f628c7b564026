/*
 * Runs one deferred task, chosen by the integer actionId fixed at construction, each time a
 * handler, view or executor calls run(). Each branch casts the shared target to the type it
 * expects, so the caller must pair every id with the matching object. Several branches build
 * repeating loops: they re-post either themselves or a runnable stored on the host (pager
 * auto-advance, seek bar progress, resend countdown, list auto-scroll) until a stop condition
 * clears them. The measurement branches handle upload controller startup, the move to the
 * background, trigger URI registration and upload scheduling, calling the runtime's check methods
 * before each component they touch.
 */
package app.ui.callbacks;

import app.measurement.AppConfigStore;
import app.measurement.AppMeasurementConstants;
import app.measurement.AppMeasurementRuntime;
import app.measurement.AppMeasurementServiceConnection;
import app.measurement.AppMeasurementUploadService;
import app.measurement.BackgroundEventTask;
import app.measurement.ConnectionHelper;
import app.measurement.EventReceiver;
import app.measurement.ForegroundTracker;
import app.measurement.LastUploadTimestamp;
import app.measurement.Logger;
import app.measurement.MeasurementAppCallback;
import app.measurement.MeasurementAppController;
import app.measurement.MeasurementConfig;
import app.measurement.ServiceLauncher;
import app.measurement.ServiceTaskRunner;
import app.measurement.TaskExecutor;
import app.measurement.TriggerUriManager;
import app.measurement.TriggerUriTask;
import app.measurement.UploadAlarmScheduler;
import app.measurement.UploadBatch;
import app.measurement.UploadComponentBootstrap;
import app.measurement.UploadControllerCore;
import app.measurement.UploadStore;
import app.measurement.UploadTask;
import app.devices.ui.DeviceListAdapter;
import app.devicesettings.DeviceCallbackTask;
import app.devicesettings.DeviceSettingsFragment;
import app.devicesettings.ManageMyDevicesFragment;
import app.devicesettings.DeviceListener;
import app.devicesettings.DeviceActionClickListener;
import app.devicesettings.DialogActionListener;
import app.device.ProductConfig;
import diagnostics.DiagnosticListener;
import diagnostics.DiagnosticManager;
import diagnostics.DiagnosticsFragment;
import app.receiver.MultiplexedReceiver;
import app.tasks.DeferredTask;
import app.handlers.PostedAction;
import app.login.ScanQRCodeFragment;
import app.login.ScanQRLoginAcknowledgmentFragment;
import app.login.MiniPlayerFragment;
import app.login.TaskRunner;
import app.util2.MiscUtils;
import app.dallevo.ListenerRegistry;
import app.sdklog.SdkLog;
import app.util.ActionResolver;
import com.google.android.gms.common.internal.Preconditions;
import app.wakelock.WakeLockHelper;
import app.device2.TaskDispatcher;
import app.playback.PlaybackManager;
import app.ui.sheet.BottomSheetController;
import app.ui.scroll.ScrollAnimator;
import app.ui.scroll.ScrollState;
import app.ui.drag.ScrollHelper;
import app.registration.OtpFragment;
import app.image.CameraPreviewCallback;
import app.image.CameraWrapper;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.PreviewCallback;
import app.enums.EnumMappings;

import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.AdsFullscreenActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.SXFIDiagnosticMgr;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.journeyapps.barcodescanner.BarcodeView;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;


/**
 * Pairs an action id with an untyped target, so a mismatched pair only fails when run() executes,
 * with a ClassCastException from the branch's cast.
 */
public final class DeferredActionRunnable implements Runnable {
    /**
     * target is the object the selected branch acts on, and actionId picks that branch in run().
     */
    public final Object target; public final int actionId;

    public DeferredActionRunnable(int actionId, Object target) {
        this.actionId = actionId; this.target = target;
    }
    /**
     * Always selects action 10, which flushes this controller's dispatcher.
     */
    public DeferredActionRunnable(UploadControllerCore controller, boolean flush) {
        this.actionId = 10; this.target = controller;
    }
    /**
     * Always selects action 14, the full startup sequence for this controller.
     */
    public DeferredActionRunnable(MeasurementAppController controller, MeasurementAppCallback cb) {
        this.actionId = 14; this.target = controller;
    }
    @Override
    public final void run() {
        // Ids 0 to 28 have their own branches, and any other id falls to the default, which treats
        // target as a ScrollHelper.
        switch (actionId) {
            case 0: {
                AdsFullscreenActivity act = (AdsFullscreenActivity) target;
                // Advances one page and wraps past the end: with 4 items on index 3, next becomes
                // 4, which is not below 4, so it resets to 0; an empty adapter also lands on 0.
                int next = act.viewPager.getCurrentItem() + 1;
                if (next >= act.adsPagerAdapter.getItemCount()) next = 0;
                act.viewPager.setCurrentItem(next);
                Handler h = act.autoSlideHandler; Runnable r = act.slideRunnable;
                // Removing before re-posting keeps at most one copy of the stored runnable queued
                // on this handler, so each run restarts the 3000 ms wait instead of stacking
                // timers.
                h.removeCallbacks(r); h.postDelayed(r, 3000);
                break;
            }
            case 1: {
                // Actions 1, 2 and 3 repeat action 0's wrap-around and single pending repost,
                // using this activity's own pager, adapter, handler and stored runnable.
                MainActivity act = (MainActivity) target;
                int next = act.viewPager2.getCurrentItem() + 1;
                if (next >= act.adapter.getItemCount()) next = 0;
                act.viewPager2.setCurrentItem(next);
                Handler h = act.handler; Runnable r = act.fetchRunnable;
                h.removeCallbacks(r); h.postDelayed(r, 3000);
                break;
            }
            case 2: {
                NoDetailViewActivity act = (NoDetailViewActivity) target;
                int next = act.viewPager.getCurrentItem() + 1;
                if (next >= act.pagerAdapter.getItemCount()) next = 0;
                act.viewPager.setCurrentItem(next);
                Handler h = act.handler; Runnable r = act.accountListener;
                h.removeCallbacks(r); h.postDelayed(r, 3000);
                break;
            }
            case 3: {
                TopDetailViewActivity act = (TopDetailViewActivity) target;
                int next = act.viewPager.getCurrentItem() + 1;
                if (next >= act.pagerAdapter.getItemCount()) next = 0;
                act.viewPager.setCurrentItem(next);
                Handler h = act.handler; Runnable r = act.accountMenuListener;
                h.removeCallbacks(r); h.postDelayed(r, 3000);
                break;
            }
            case 4: {
                logging.Logger.debug("WirelessDevicesAdapter", "mShowActivatePairingModeReminderPrompt>");
                DeviceListAdapter adapter = (DeviceListAdapter) target;
                // Progress is shown only on the adapter's active row view; with none set, the
                // action only logs.
                if (adapter.activeView != null) adapter.showProgress(adapter.activeView);
                break;
            }
            case 5: {
                ViewPager vp = (ViewPager) target;
                // ViewPager's end of a scroll: its layout pass repopulates the pages.
                vp.requestLayout(); break;
            }
            case 6: {
                // The target is a DialogActionListener whose data carries the click listener,
                // which leads to the owning settings fragment and its device.
                DeviceActionClickListener listener = (DeviceActionClickListener)
                        ((DialogActionListener) target).data;
                DeviceSettingsFragment frag = listener.owner;
                ProductConfig pc = frag.device;
                SXFIDeviceManager mgr = SXFIDeviceManager.getInstance();

                // Only BLE devices stop the current active-device event first, and only when one
                // is running, personalizing or busy. USB devices post straight away.
                if(pc.transport == SXFIProductTransport.BLE &&
                        (mgr.isActiveDeviceEventRunning() || mgr.personalizing || mgr.busy)) {
                    mgr.stopCurrentActiveCtDeviceEvent();
                }
                // The DeviceCallbackTask, built with the fragment's forget listener, the device
                // and code 10, runs later on the manager's handler, after any BLE stop above has
                // been requested.
                mgr.handler.post(new DeviceCallbackTask(mgr, frag.forgetListener, pc, 10));
                break;
            }
            case 7: {
                DeviceSettingsFragment frag = (DeviceSettingsFragment) target;
                // Only the USB variant of the fragment fills these rows; for any other deviceType
                // the action does nothing.
                if(frag.deviceType.equals("DeviceSettingsFragment_USB")) {
                    frag.firmwareLabel.setText(frag.getString(R.string.label_device_serial,
                            SXFIDeviceManager.getInstance().usbCtDevice.getDeviceName()));
                    // The label shows the connected USB device's name through the serial string
                    // format, and the address text is cleared before its row fades in.
                    MiscUtils.showOrHideWithFade(true, frag.firmwareLabel, frag.firmwareRow);
                    frag.addressText.setText("");
                    MiscUtils.showOrHideWithFade(true, frag.addressText, frag.addressRow);
                }
                break;
            }
            case 8: {
                DeviceSettingsFragment frag = (DeviceSettingsFragment)
                        ((SxfiEventDispatcher) target).target;
                break;
            }
            case 9: {
                ManageMyDevicesFragment frag =
                        (ManageMyDevicesFragment) ((DeviceListener) target).owner;
                // Reaches the fragment through the DeviceListener's owner and redraws the whole
                // device list.
                frag.deviceAdapter.notifyDataSetChanged();
                break;
            }
            // Flushes the dispatcher held by the upload controller core target.
            case 10: {
                ((UploadControllerCore) target).dispatcher.flush(); break;
            }
            case 11: {
                // Binds the upload service to the measurement service component, building the
                // ComponentName from the context held by the service's runtime.
                AppMeasurementUploadService service = ((AppMeasurementServiceConnection) target).uploadService;
                Context context = ((AppMeasurementRuntime) service.runtime).context;
                AppMeasurementUploadService.bindComponent(service, new ComponentName(
                        context, "com.google.android.gms.measurement.AppMeasurementService"));
                break;
            }
            case 12: {
                AppMeasurementUploadService service =
                        ((AppMeasurementServiceConnection) ((DeferredTask) target).payload).uploadService;
                TaskExecutor executor = ((AppMeasurementRuntime) service.runtime).executor;
                // checkActive is called on the runtime's executor before a ServiceTaskRunner with
                // code 2 is handed to it.
                AppMeasurementRuntime.checkActive(executor);
                executor.execute(new ServiceTaskRunner(service, 2));
                break;
            }
            case 13: {
                BackgroundEventTask task = (BackgroundEventTask) target;
                // The task carries the controller, whose tracker and runtime are used here, plus
                // the timestamp at which the app went to the background.
                ForegroundTracker tracker = (ForegroundTracker) task.controller.tracker;
                tracker.ensureInitialized();
                AppMeasurementRuntime rt = (AppMeasurementRuntime) tracker.runtime;

                AppMeasurementRuntime.checkActive(rt.logger);
                rt.logger.debugLog.log("Application going to the background");

                AppMeasurementRuntime.checkInitialized(rt.session);
                // The session flag is set and the tracker is marked as in the background before
                // any upload work is queued.
                rt.session.sessionActive.set(true);
                tracker.ensureInitialized();
                tracker.inBackground = true;

                MeasurementConfig cfg = rt.config;
                // When the config reports disabled, the scheduler is called with the background
                // timestamp and only then is its alarm cancelled.
                if (!cfg.isEnabled()) {
                    long ts = task.timestamp;
                    UploadAlarmScheduler alarm = tracker.scheduler;
                    alarm.schedule(false, false, ts);
                    alarm.alarm.cancel();
                }
                AppMeasurementRuntime.checkActive(rt.logger);
                rt.logger.verbose.log(task.timestampBox, "Application backgrounded at: timestamp_millis");

                AppMeasurementRuntime.checkInitializedUpload(rt.lastUpload);
                // Pending work on the last-upload component is flushed before the service client
                // is fetched through that component's runtime.
                rt.lastUpload.ensureInitialized();
                rt.lastUpload.flushPending();

                AppMeasurementRuntime up = (AppMeasurementRuntime) rt.lastUpload.runtime;
                AppMeasurementUploadService service = up.getServiceClient();
                service.ensureInitialized();
                service.flushPending();

                // A connected service older than version 242600 gets no batch
                boolean skipBatch = false;
                // The version check runs only when the service is available, so an unavailable
                // service still gets a batch below.
                if (service.isAvailable()) {
                    AppConfigStore ac = ((AppMeasurementRuntime) service.runtime).appConfig;
                    AppMeasurementRuntime.checkInitialized(ac);
                    if (ac.getVersion() < 242600) {
                        skipBatch = true;
                    }
                }
                if (!skipBatch) {
                    // The client is fetched, initialized and flushed again before batch(true) is
                    // taken, and that batch is posted as an UploadTask with code 2.
                    service = up.getServiceClient();
                    service.ensureInitialized();
                    service.flushPending();
                    UploadBatch batch = service.batch(true);
                    service.post(new UploadTask(service, batch, 2));
                }
                if (cfg.isFlagEnabled(null, AppMeasurementConstants.SGTM_BATCH_UPLOAD)) {
                    // Batch upload waits 1000 ms by default; if the app config does not allow this
                    // package, the configured minimum latency for the package is used instead.
                    long delay = 1000L;
                    AppConfigStore ac = rt.appConfig;
                    AppMeasurementRuntime.checkInitialized(ac);
                    if (!ac.isPackageAllowed(rt.context.getPackageName(), cfg.packageName)) {
                        delay = cfg.getLatency(rt.context.getPackageName(),
                                AppMeasurementConstants.UPLOAD_MIN_LATENCY);
                    }
                    AppMeasurementRuntime.checkActive(rt.logger);
                    rt.logger.batchLog.log(delay, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    AppMeasurementRuntime.checkService(rt.uploadService);
                    // The chosen delay is logged first and then handed to the upload service's
                    // scheduler.
                    rt.uploadService.schedule(delay);
                }
                break;
            }
            case 14: {
                MeasurementAppController ctrl = (MeasurementAppController) target;
                // The store, trigger URI manager, connection, bootstrap and receiver are each
                // built and started, and only then stored on the controller.
                ctrl.worker().ensureInitialized();

                ctrl.listener = new ServiceLauncher(ctrl);
                UploadStore us = new UploadStore(ctrl);
                us.start();
                ctrl.store = us;
                MeasurementConfig cfg = ctrl.getConfig();
                Preconditions.checkNotNull(ctrl.context);
                cfg.context = ctrl.context;
                TriggerUriManager tum = new TriggerUriManager(ctrl);
                tum.start();
                ctrl.triggerUris = tum;
                ConnectionHelper conn = new ConnectionHelper(ctrl);
                conn.start();
                ctrl.connection = conn;
                UploadComponentBootstrap boot = new UploadComponentBootstrap(ctrl, 1);
                boot.start();
                ctrl.bootstrap = boot;
                EventReceiver recv = new EventReceiver(ctrl);
                recv.start();
                ctrl.receiver = recv;
                ctrl.controllerCore = new UploadControllerCore(ctrl);
                // When componentA and componentB differ, an error is logged, but initialization
                // still goes on.
                if (ctrl.componentA != ctrl.componentB) {
                    Logger lg = ctrl.logger();
                    lg.error.log(ctrl.componentA, ctrl.componentB, "Not all upload components initialized");
                }
                // The initialized flag is set after every component exists, so the store commit
                // and the cleanup below run with the controller already marked initialized.
                ctrl.initialized.set(true);
                ctrl.logger().batchLog.log("UploadController is now fully initialized");
                ctrl.worker().ensureInitialized();
                MeasurementAppController.checkStore(ctrl.store);
                ctrl.store.commit();

                UploadStore us2 = ctrl.store;
                MeasurementAppController.checkStore(us2);
                us2.ensureInitialized();
                us2.flushPending();
                // Stale trigger URI cleanup runs only when the store has a database and the
                // maximum age is not zero.
                if (us2.hasDatabase()) {
                    long window = (Long) AppMeasurementConstants.TRIGGER_URI_MAX_AGE.get(null);
                    if (window != 0L) {
                        SQLiteDatabase db = us2.openDatabase();
                        AppMeasurementRuntime rt = (AppMeasurementRuntime) us2.runtime;
                        // Deletes rows whose timestamp is more than the max age from now in either
                        // direction: with a max age of 1000 and now at 50000, rows at 48999 or
                        // 51001 go, while rows from 49000 to 51000 stay.
                        int deleted = db.delete(
                                "trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{
                                        String.valueOf(System.currentTimeMillis()),
                                        String.valueOf(AppMeasurementConstants.TRIGGER_URI_MAX_AGE.get(null)),
                                });
                        // The count is logged only when at least one row was removed.
                        if (deleted > 0) {
                            AppMeasurementRuntime.checkActive(rt.logger);
                            rt.logger.batchLog.log(deleted, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A stored value of 0 is replaced with the current wall-clock time, and any
                // non-zero value is kept.
                if (ctrl.triggerUris.store.get() == 0L) {
                    LastUploadTimestamp ts = ctrl.triggerUris.store;
                    ctrl.clock();
                    ts.set(System.currentTimeMillis());
                }
                // The controller flush runs last, after the store, cleanup and timestamp are in
                // place.
                ctrl.flush();
                break;
            }
            case 15: {
                AppMeasurementRuntime rt = (AppMeasurementRuntime) target;
                AppConfigStore ac = rt.appConfig;
                AppMeasurementRuntime.checkInitialized(ac);
                ac.ensureInitialized();
                // Only an eligibility value of exactly 1 registers a trigger; any other value logs
                // a warning and starts nothing.
                if (ac.getEligibility() == 1L) {
                    AppMeasurementRuntime.checkInitializedUpload(rt.lastUpload);
                    rt.lastUpload.ensureInitialized();
                    // A runner already attached to the last-upload component is cancelled before a
                    // new TriggerUriTask with code 3 starts on its own thread.
                    if (rt.lastUpload.taskRunner != null) {
                        rt.lastUpload.taskRunner.cancel();
                    }
                    AppMeasurementRuntime.checkInitializedUpload(rt.lastUpload);
                    TriggerUriTask task = new TriggerUriTask(rt.lastUpload, 3);
                    new Thread(task).start();
                } else {
                    AppMeasurementRuntime.checkActive(rt.logger);
                    rt.logger.warn.log("registerTrigger called but app not eligible");
                }
                break;
            }
            case 16: {
                AppMeasurementRuntime rt = (AppMeasurementRuntime)
                        ((MultiplexedReceiver) target).target;
                AppMeasurementRuntime.checkService(rt.uploadService);
                // The target is a MultiplexedReceiver whose target is the runtime, and the upload
                // is scheduled with the value of the UPLOAD_DELAY constant.
                rt.uploadService.schedule((Long) AppMeasurementConstants.UPLOAD_DELAY.get(null));
                break;
            }
            case 17: {
                // Here target is a String, which is forwarded in a DeferredTask with action 4 to
                // the handler of the shared fragment instance.
                ManageMyDevicesFragment mgr = ManageMyDevicesFragment.getInstance();
                mgr.handler.post(new DeferredTask(4, mgr, (String) target, false));
                break;
            }
            case 18: {
                DiagnosticManager mgr = DiagnosticManager.getInstance3();
                // Moves to the next stage and wraps, because the last ordinal plus one equals the
                // array length: with three stages, ordinal 2 gives 3 % 3 = 0.
                int idx = (ActionResolver.ordinal(mgr.stage) + 1) % ActionResolver.values(3).length;
                mgr.stage = ActionResolver.values(3)[idx];
                logging.Logger.debug("DiagnosticManager",
                        "performNextDiagnosticStage> update stage to ".concat(EnumMappings.toStatusName(mgr.stage)));

                switch (ActionResolver.ordinal(mgr.stage)) {
                    // Stage 0 turns logging off.
                    case 0:
                        mgr.stopLogging();
                        break;
                    // Stage 1 starts a fresh capture: the cached log is cleared, and both app and
                    // SDK debug logging are switched on.
                    case 1: {
                        mgr.cachedLog = "";
                        logging.Logger.debugEnabled = true;
                        SXFIDiagnosticMgr.getInstance().registerDiagnosticListener(mgr.logListener);
                        SXFIDiagnosticMgr.getInstance().enableDiagnosticLogCollection(true);
                        ListenerRegistry registry = ListenerRegistry.getInstance();
                        DiagnosticListener listener = mgr.callbackAdapter;
                        // Adding under the list's lock after a contains check keeps the callback
                        // adapter registered at most once; a second attempt only logs a warning.
                        synchronized (registry.listeners) {
                            if (!registry.listeners.contains(listener)) {
                                registry.listeners.add(listener);
                            } else {
                                SdkLog.warn("SXFIDevDiagnosticMgr",
                                        "registerDiagnosticListener> client is already registered before.");
                            }
                        }
                        ListenerRegistry.getInstance();
                        SdkLog.enabled = true;
                        break;
                    }
                    case 2:
                        // Stage 2 submits whatever text cachedLog holds at that point.
                        mgr.submitDiagnosticLogs(mgr.cachedLog); break;
                    default: break;
                }

                // The stage is read after the switch, so the log line and the posted UI update
                // both show the stage just entered.
                int st = mgr.stage;
                logging.Logger.debug("DiagnosticsFragment", "mLoggingBtnTextViewClickListener> updatedStage: "
                        .concat(EnumMappings.toStatusName(st)));
                DiagnosticsFragment frag = (DiagnosticsFragment) ((ViewClickListener2) target).target;
                // In this action, target must be a ViewClickListener2. The UI update runs on the
                // fragment's uiHandler.
                frag.uiHandler.post(new PostedAction(this, st, 2));
                break;
            }
            case 19: {
                WakeLockHelper wl = (WakeLockHelper) target;
                Object lock;
                synchronized (lock = wl.lock) {
                    // On timeout, a lock that is still held is released once under wl.lock; if it
                    // remains held after that, the count is forced to 1 and refresh is called.
                    if (wl.isHeld()) {
                        Log.e("WakeLock", wl.timeoutId + " ** IS FORCE-RELEASED ON TIMEOUT **");
                        wl.release();
                        if (wl.isHeld()) {
                            wl.count = 1;
                            wl.refresh();
                        }
                    }
                }
                break;
            }
            case 20: {
                long pos;
                long dur;
                try {
                    // If reading the playback manager throws, the branch ends without re-posting,
                    // which stops the progress loop.
                    pos = PlaybackManager.getInstance().playbackPosition;
                    dur = PlaybackManager.getInstance().songDuration;
                } catch (Exception e) { e.printStackTrace(); break; }
                MiniPlayerFragment host = (MiniPlayerFragment) target;
                try {
                    // Maps the position onto a 0 to 500 scale: 30000 of 120000 gives 30000 * 500 /
                    // 120000 = 125; a zero duration skips the update but the task is still
                    // re-posted after 500 ms.
                    if (dur > 0) host.seekBar.setProgress((int) (pos * 500L / PlaybackManager.getInstance().songDuration));
                    host.handler.postDelayed(host.updateProgressTask, 500L);
                } catch (Exception e) { e.printStackTrace(); }
                break;
            }
            case 21: {
                ScanQRCodeFragment frag = (ScanQRCodeFragment) target;
                // The overlay is made visible before the scan animation starts on it.
                frag.overlayImage.setVisibility(View.VISIBLE);
                frag.overlayImage.startAnimation(frag.scanAnimation);
                break;
            }
            case 22: {
                ScanQRLoginAcknowledgmentFragment frag = (ScanQRLoginAcknowledgmentFragment) target;
                // Finishes the activity that hosts the acknowledgment fragment.
                frag.getActivity().finish();
                break;
            }
            case 23: {
                BottomSheetController ctrl = (BottomSheetController) target;
                // flag is cleared before the settling check, so it is reset whatever state the
                // sheet is in.
                ctrl.flag = false;
                BottomSheetBehavior sheet = (BottomSheetBehavior) ctrl.sheet;
                // Only a settling sheet gets the target state, and other states are left as they
                // are (the drag helper behind it is private to Material).
                if (sheet.getState() == BottomSheetBehavior.STATE_SETTLING) {
                    sheet.setState(ctrl.target);
                }
                break;
            }
            case 24: {
                ScrollState state = (ScrollState) target;
                // Only an active state does anything; a freshly started one has its animator reset
                // to start now, with no end time and progress 0.5.
                if (state.active) {
                    if (state.started) {
                        state.started = false;
                        ScrollAnimator anim = state.animator;
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        anim.startTime = now; anim.endTime = -1L;
                        anim.currentTime = now; anim.progress = 0.5f;
                    }
                    ScrollAnimator anim = state.animator;
                    // The animation counts as expired only once an end time is set and the current
                    // time passes that end time by more than the duration.
                    boolean expired = (anim.endTime > 0L)
                            && (AnimationUtils.currentAnimationTimeMillis() > anim.endTime + anim.duration);
                    // Either expiry or isDone() returning false clears active and ends the loop;
                    // otherwise one frame of scrolling is applied.
                    if (expired || !state.isDone()) {
                        state.active = false;
                    } else {
                        View v = state.view;
                        // A one-time ACTION_CANCEL is sent to the view, so any touch gesture in
                        // progress ends before the list is scrolled by code.
                        if (state.cancelTouch) {
                            state.cancelTouch = false;
                            long t = SystemClock.uptimeMillis();
                            MotionEvent cancel = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            v.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        ScrollAnimator a = state.animator;
                        if (a.currentTime == 0L) throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float p = a.interpolate(now);
                        // The factor -4p² + 4p is 0 at p 0 and 1 and peaks at 1 when p is 0.5;
                        // with p 0.25 it is 0.75, so 16 ms since the last frame and a distance of
                        // 2 give 24, truncated to int before scrolling.
                        float d = (-4 * p * p + 4 * p) * (now - a.currentTime) * a.distance;
                        a.currentTime = now;
                        state.list.scrollListBy((int) d);
                        // Re-posting this runnable on the view's next animation frame repeats the
                        // step until active is cleared.
                        ViewCompat.postOnAnimation(v, this);
                    }
                }
                break;
            }
            case 25: {
                OtpFragment host = (OtpFragment) target;
                // secondsLeft is only read here: above zero, resend stays disabled and the tick is
                // re-posted in 1000 ms; at zero or below, resend is enabled and the tick is
                // removed.
                int timer = host.userData.secondsLeft;
                Runnable tick = host.resendRunnable;
                Handler h = host.handler;
                if (timer <= 0) {
                    host.setResendEnabled(true);
                    h.removeCallbacks(tick);
                } else {
                    host.setResendEnabled(false);
                    h.removeCallbacks(tick);
                    h.postDelayed(tick, 1000);
                }
                break;
            }
            case 26: {
                // Resumes the BarcodeView held as the dispatcher's target.
                TaskDispatcher disp = (TaskDispatcher) target;
                ((BarcodeView) disp.target).resume();
                break;
            }
            case 27: {
                CameraWrapper cw = (CameraWrapper) target;
                CameraPreviewCallback cb = cw.callback;
                // enabled is cleared on the callback before release() is called on it.
                cb.enabled = false;
                cb.release();
                break;
            }
            case 28: {
                // The runner's owner must be a CameraInstance and its arg a PreviewCallback.
                TaskRunner runner = (TaskRunner) target;
                CameraInstance camera = (CameraInstance) runner.owner;
                // zxing's one-shot preview request (its camera manager is private); the camera
                // instance's public request does the same on its camera thread.
                camera.requestPreview((PreviewCallback) runner.arg);
                break;
            }
            default: {
                // Any id not handled above, negatives included, reaches this branch and stops the
                // ScrollHelper target with 0.
                ScrollHelper helper = (ScrollHelper) target;
                helper.stop(0);
                break;
            }
        }
    }
}
