/*
 * Packs many unrelated jobs into one Runnable, where kind picks the job and decides what owner and
 * arg must be. The jobs cover a serial executor worker, coroutine dispatch and resumption, camera
 * preview, Bluetooth and USB device watching, data fan-out, messenger IPC binding and timeouts,
 * BLE writes, a popup fade, Play services connection steps, loader delivery, list swipes and
 * barcode results. Casts happen only inside run and toString, so a wrong owner or arg surfaces as
 * ClassCastException when the task runs. Kind and owner are fixed at construction, but arg is
 * mutable: for kind 1 it is rewritten with the task currently running so that toString can report
 * it.
 */
package app.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;
import com.fennolor.apps.superxfiplayer.utils.ItemSwipeCallback;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.firebase.concurrent.SequentialExecutor;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import app.albums.SongListAdapter;
import app.ble.BleConnection;
import app.ble.BluzTransceiver;
import app.ble2.BluzDeviceBase;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import app.dallevo.ConnectionListener;
import app.ipc.MessengerConnection;
import app.ipc.MessengerRequest;
import app.ipc.MessengerWrapper;
import app.ipc.RequestFailedException;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.FlagDispatch;
import app.usb.FrameCounter;
import app.usb.UsbDeviceManager;
import sxfi.device.DeviceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class TaskRunner
    implements Runnable
{

    public Object arg;
    public final int kind;
    public final Object owner;

    /**
     * Runs queued tasks until the queue is empty. State 4 marks the executor as running, 1 as idle.
     */
    public void drainQueue() {
        // The started flag makes this drain claim the executor only once: the run count rises by
        // one and the state becomes running on the first pass, however many tasks follow.
        boolean started = false;
        boolean interrupted = false;
        try {
            while (true) {
                ArrayDeque arraydeque = ((SequentialExecutor) owner).queue;
                synchronized (arraydeque) {
                    if (!started) {
                        SequentialExecutor executor = (SequentialExecutor) owner;
                        // Another worker already owns the queue, so this one returns without
                        // taking a task.
                        if (executor.workerRunningState == 4) {
                            return;
                        }
                        executor.workerRunCount += 1L;
                        executor.workerRunningState = 4;
                        started = true;
                    }
                    // Polling and switching to idle on an empty queue happen in one lock hold.
                    // Code that enqueues under the same lock therefore sees either a worker still
                    // running or the idle state, never a gap between the two.
                    arg = (Runnable) ((SequentialExecutor) owner).queue.poll();
                    if (arg == null) {
                        ((SequentialExecutor) owner).workerRunningState = 1;
                        return;
                    }
                }
                // Thread.interrupted clears the flag before each task, so a task does not start
                // already interrupted. The flags are ORed together and restored once in the outer
                // finally.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) arg).run();
                } catch (RuntimeException runtimeexception) {
                    // A RuntimeException is logged and the loop moves on to the next task. An
                    // Error escapes to run, which resets the state.
                    SequentialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) arg, runtimeexception);
                } finally {
                    // Clearing arg lets toString fall back to reporting the executor state between
                    // tasks.
                    arg = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SXFIAccountMgr instance = SXFIAccountMgr.getInstance();
                ScanQRCodeFragment appSessionState = (ScanQRCodeFragment) owner;
                // Hands the QR operation in arg to the account manager singleton, together with
                // the fragment's camera permission listener.
                instance.processQRCodeOperation((SXFIQRCodeOperation) arg, appSessionState.cameraPermissionListener);
                return;
            }

            default: {
                // kotlinx.coroutines' limited-parallelism worker loop (internal to the library):
                // the dispatcher in owner runs the task in arg in turn with its other tasks, and
                // reports a failing task itself.
                ((CoroutineDispatcher) owner).dispatch(EmptyCoroutineContext.INSTANCE, (Runnable) arg);
                return;
            }

            case 3: {
                CameraInstance camera = (CameraInstance) owner;
                // A closed camera only logs. An open one runs the deferred action inline on this
                // thread, with this task passed to it.
                if (!camera.isOpen()) {
                    Log.d("d", "Camera is closed, not requesting preview");
                } else {
                    new DeferredActionRunnable(28, this).run();
                }
                return;
            }

            case 4:
                // Resumes the continuation through its interceptor, so the failure built from the
                // exception in owner is delivered through the continuation's dispatcher.
                kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted((Continuation) arg).resumeWith(kotlin.ResultKt.createFailure((Exception) owner));
                return;

            case 9:
                // Larger values mean lower scheduling priority on Android, so this watch loop
                // gives way to foreground work.
                android.os.Process.setThreadPriority(10);
                while (true) {
                    BluetoothProfileHolder holder = (BluetoothProfileHolder) owner;
                    // The loop exits only when both scanning and connecting are false, which is
                    // checked after each wake-up. An interrupt posts a false flag and goes round
                    // again rather than ending the loop.
                    if (!holder.scanning && !holder.connecting) {
                        return;
                    }
                    ConcurrentHashMap deviceMap = holder.bondedDevices;
                    // wait requires holding the map's monitor, hence the synchronized block. Each
                    // notify on the map posts a true flag to the listener through the handler.
                    synchronized (deviceMap) {
                        try {
                            ((BluetoothProfileHolder) owner).bondedDevices.wait();
                            ((BluetoothProfileHolder) owner).handler.post(new FlagDispatch((DeviceListener) arg, true, 5));
                        } catch (InterruptedException interruptedexception) {
                            interruptedexception.printStackTrace();
                            ((BluetoothProfileHolder) owner).handler.post(new FlagDispatch((DeviceListener) arg, false, 5));
                        }
                    }
                }

            case 10:
                // Every registered listener receives the same byte array reference, so a listener
                // that changes it changes what later listeners read.
                for (ConnectionListener listener : (Set<ConnectionListener>) ((BtDevice) owner).listeners) {
                    listener.onReadData((byte[]) arg);
                }
                return;

            case 14: {
                android.os.Process.setThreadPriority(10);
                UsbDeviceManager manager = (UsbDeviceManager) owner;
                // The listener notification is posted before scanning starts on this thread, so it
                // is already queued even if scanDevices blocks or throws.
                manager.handler.post(new app.ui.TaskRunner(21, (DeviceListener) arg));
                manager.scanDevices();
                return;
            }

            case 1:
                try {
                    drainQueue();
                    return;
                } catch (Error error) {
                    synchronized (((SequentialExecutor) owner).queue) {
                        ((SequentialExecutor) owner).workerRunningState = 1;
                    }
                    // Before rethrowing, the state was set to idle under the queue lock. Without
                    // that, a worker killed by an Error would leave the state at running, and
                    // every later drain would return at once.
                    throw error;
                }

            case 13: {
                FrameCounter framecounter = (FrameCounter) owner;
                // The count rises before each transfer and the check comes after it, so the run
                // that reaches 5 still sends its frame. If counting starts at 0, five frames go
                // out before the scheduled task is cancelled and cleared.
                framecounter.sentFrames++;
                framecounter.owner.transfer((byte[]) arg);
                if (framecounter.sentFrames >= 5) {
                    framecounter.owner.scheduledTask.cancel(true);
                    framecounter.owner.scheduledTask = null;
                }
                return;
            }

            case 11: {
                MessengerConnection connection = (MessengerConnection) arg;
                IBinder binder = (IBinder) owner;
                synchronized (connection) {
                    // Every change happens while holding the connection's monitor, the same lock
                    // the kind 12 timeout job takes.
                    if (binder == null) {
                        connection.fail("Null service connection");
                    } else {
                        try {
                            // If wrapping the binder throws, the connection is failed and the
                            // request sender is never scheduled.
                            connection.messenger = new MessengerWrapper(binder);
                        } catch (RemoteException remoteexception) {
                            connection.fail(remoteexception.getMessage());
                            return;
                        }
                        // The state becomes 2 and pending requests are sent on the connection's
                        // executor only after the messenger is set.
                        connection.state = 2;
                        ((ScheduledExecutorService) connection.executor).execute(connection.sendRequests);
                    }
                }
                return;
            }

            case 8: {
                // Glide's executor thread body (its thread factory is package-private): owner is
                // the strategy Glide hands a task's uncaught throwable to, LOG by default.
                GlideExecutor.UncaughtThrowableStrategy strategy = (GlideExecutor.UncaughtThrowableStrategy) owner;
                // Every Throwable, Errors included, is caught here and passed to the strategy,
                // which decides what happens next.
                try {
                    ((Runnable) arg).run();
                } catch (Throwable throwable) {
                    strategy.handle(throwable);
                }
                return;
            }

            case 12: {
                MessengerConnection connection = (MessengerConnection) arg;
                int requestId = ((MessengerRequest) owner).requestId;
                synchronized (connection) {
                    // The timeout acts only if the request id is still pending. A request no
                    // longer in the pending map is left alone.
                    MessengerRequest request = (MessengerRequest) connection.pending.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        // Removal comes before fail and unbindIfFinished, so the unbind check
                        // already sees this request gone. For example, with one pending request
                        // the map is empty when the check runs.
                        connection.pending.remove(requestId);
                        request.fail(new RequestFailedException("Timed out waiting for response", null));
                        connection.unbindIfFinished();
                    }
                }
                return;
            }

            case 5: {
                BluzTransceiver transceiver = (BluzTransceiver) owner;
                try {
                    // Both locals read the same field, so the reset, write and reset all act on
                    // one connection.
                    BleConnection connection = (BleConnection) transceiver.deviceName;
                    BleConnection connection1 = (BleConnection) transceiver.deviceName;
                    connection.reset();
                    connection1.write((byte[]) arg);
                    connection1.reset();
                    return;
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                    // busy (profileType for a link transceiver) is cleared only when the write fails.
                    transceiver.profileType = 0;
                    exception1.printStackTrace();
                }
                return;
            }

            case 6: {
                // Fades the view from fully opaque to transparent over 3000 ms. The kind 1
                // AnimationCallback receives this task, so owner must be the PopupWindow it
                // dismisses and arg the view whose activation it checks.
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setAnimationListener(new AnimationCallback(1, this));
                animation.setDuration(3000L);
                ((View) arg).startAnimation(animation);
                return;
            }

            // Reports owner, the device, to the listener in arg on whichever thread runs this
            // task.
            case 7:
                ((DeviceListener) arg).onDeviceAdded((BluzDeviceBase) owner);
                return;

            case 15: {
                // play-services-base's connect step (its API manager is internal): owner is the
                // API client and arg the connection result; the client's public calls do the work.
                Api.Client connectionclient = (Api.Client) owner;
                ConnectionResult result = (ConnectionResult) arg;
                // Status 0 is success; any other result leaves the client unconnected.
                if (result.getErrorCode() == 0 && !connectionclient.requiresSignIn()) {
                    try {
                        // Connects with no accessor. A SecurityException fails the connection.
                        connectionclient.getRemoteService(null, connectionclient.getScopesForConnectionlessNonSignIn());
                    } catch (SecurityException securityexception) {
                        Log.e("GoogleApiManager", "Failed to get service from broker. ", securityexception);
                        connectionclient.disconnect("Failed to get service from broker.");
                    }
                }
                return;
            }

            case 16: {
                // play-services-base's sign-in step (its sign-in coordinator is internal): the
                // account accessor binder in arg goes to the API client in owner.
                Api.Client callbacks = (Api.Client) owner;
                IBinder ibinder = (IBinder) arg;
                IAccountAccessor accountaccessor = null;
                if (ibinder != null) {
                    accountaccessor = IAccountAccessor.Stub.asInterface(ibinder);
                }
                if (accountaccessor != null) {
                    callbacks.getRemoteService(accountaccessor, callbacks.getScopesForConnectionlessNonSignIn());
                } else {
                    Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                    callbacks.disconnect("Received null response from onSignInSuccess");
                }
                return;
            }

            case 17: {
                // androidx.loader's finish step of a load task (the task is internal to
                // AsyncTaskLoader): the result in arg goes to the loader in owner, or is handed
                // back as cancelled when the loader was abandoned.
                AsyncTaskLoader loader = (AsyncTaskLoader) owner;
                Object result = arg;
                if (loader.isAbandoned()) {
                    loader.onCanceled(result);
                } else {
                    loader.deliverResult(result);
                }
                return;
            }

            case 18: {
                // ItemTouchHelper's step after a swipe, which the real helper runs itself once the
                // list is idle: the swiped holder in arg goes to the swipe callback in owner.
                ItemSwipeCallback callback = (ItemSwipeCallback) owner;
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) arg;
                callback.onSwiped(viewHolder, ItemTouchHelper.START);
                return;
            }

            case 2: {
                // zxing's capture manager keeps its fields private: owner is the capture activity,
                // and the image flag is read from the scan intent as the manager reads it.
                CaptureActivity activity = (CaptureActivity) owner;
                boolean returnImage = activity.getIntent().getBooleanExtra("BARCODE_IMAGE_ENABLED", false);
                BarcodeResult scanresultwrapper = (BarcodeResult) arg;
                String imagePath = null;
                // The image file is written only when the scan intent asked for it, as JPEG at
                // quality 100 in the app's cache directory. An IOException is logged, and the
                // result is then returned without an image path.
                if (returnImage) {
                    Bitmap bitmap = scanresultwrapper.getBitmap();
                    try {
                        File file = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
                        fileoutputstream.close();
                        imagePath = file.getAbsolutePath();
                    } catch (IOException ioexception) {
                        Log.w("j", "Unable to create temporary file and store bitmap! " + ioexception);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(0x80000);
                intent.putExtra("SCAN_RESULT", scanresultwrapper.getText());
                Result scanResult = scanresultwrapper.getResult();
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult.getBarcodeFormat().toString());
                byte[] abyte1 = scanResult.getRawBytes();
                // Raw bytes are attached only when present and non-empty.
                if (abyte1 != null && abyte1.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", abyte1);
                }
                Map map = scanResult.getResultMetadata();
                if (map != null) {
                    ResultMetadataType resultmetadatatype = ResultMetadataType.UPC_EAN_EXTENSION;
                    if (map.containsKey(resultmetadatatype)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", map.get(resultmetadatatype).toString());
                    }
                    Number number = (Number) map.get(ResultMetadataType.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    String s19 = (String) map.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (s19 != null)
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", s19);
                    Iterable iterable = (Iterable) map.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (iterable != null) {
                        // Byte segments are numbered from 0 in iteration order, so two segments
                        // become SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                        int k2 = 0;
                        for (byte[] abyte2 : (Iterable<byte[]>) iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + k2, abyte2);
                            k2++;
                        }
                    }
                }
                if (imagePath != null)
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                // -1 is Activity.RESULT_OK. The result is set before finish so that the caller
                // receives it.
                activity.setResult(-1, intent);
                activity.finish();
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
        default:
            return super.toString();

        // The string shows the running task when arg holds one. Otherwise it shows the executor
        // state: 1 is IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING and anything else null. For example,
        // state 3 gives SequentialExecutorWorker{state=QUEUED}.
        case 1: {
            Runnable runnable = (Runnable) arg;
            String s;
            if (runnable != null) {
                s = "SequentialExecutorWorker{running=" + runnable + "}";
            } else {
                int state = ((SequentialExecutor) owner).workerRunningState;
                s = (new StringBuilder("SequentialExecutorWorker{state=")).append(state == 1 ? "IDLE" : state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING").append("}").toString();
            }
            return s;
        }
        }
    }

    /**
     * The general constructors differ only in parameter order. Callers must match kind to the
     * owner and arg types that run and toString cast to.
     */
    public TaskRunner(int variant, int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    public TaskRunner(int kind, Object arg, Object owner, boolean flag) {
        this.kind = kind;
        this.arg = arg;
        this.owner = owner;
    }

    public TaskRunner(Object owner, int kind, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Builds the serial executor's worker as kind 1 with arg null, so toString reports the
     * executor state until drainQueue takes a task.
     */
    public TaskRunner(SequentialExecutor executor) {
        this.kind = 1;
        this.owner = executor;
    }
}
