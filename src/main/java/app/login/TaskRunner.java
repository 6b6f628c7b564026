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

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;
import com.fennolor.apps.superxfiplayer.utils.ItemSwipeCallback;
import com.journeyapps.barcodescanner.CaptureActivity;

import app.albums.SongListAdapter;
import app.ble.BleConnection;
import app.ble.BluzTransceiver;
import app.ble2.BluzDeviceBase;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import app.dallevo.ConnectionListener;
import app.dispatch.ListenerTask;
import app.scan.ResultCallback;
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

/**
 * One Runnable whose job is picked by kind. The type and meaning of owner and arg change per kind,
 * so each case casts them itself. A kind without its own case runs the batching worker loop.
 */
public final class TaskRunner
    implements Runnable
{

    /**
     * Not final. Kind 1 stores the task it is running here, and the batching loop swaps in the
     * next task, so the value changes while the runner is live.
     */
    public Object arg;
    public final int kind;
    public final Object owner;

    /**
     * Runs queued tasks until the queue is empty. State 4 marks the executor as running, 1 as idle.
     */
    public void drainQueue() {
        // The state check and the counter bump happen only once per drain, on the first pass
        // through the loop.
        boolean started = false;
        boolean interrupted = false;
        try {
            while (true) {
                ArrayDeque arraydeque = ((P4.k_2) owner).b;
                synchronized (arraydeque) {
                    if (!started) {
                        P4.k_2 executor = (P4.k_2) owner;
                        // Another drain has already marked the executor running, so this one
                        // leaves instead of running tasks from the same queue in parallel.
                        if (executor.c == 4) {
                            return;
                        }
                        executor.d += 1L;
                        executor.c = 4;
                        started = true;
                    }
                    // An empty poll and the switch to idle happen under one hold of the deque
                    // lock. Other code locking the deque never sees an empty queue still marked
                    // running.
                    arg = (Runnable) ((P4.k_2) owner).b.poll();
                    if (arg == null) {
                        ((P4.k_2) owner).c = 1;
                        return;
                    }
                }
                // Clears the interrupt flag before each task so one task's interrupt does not
                // reach the next. The flag is remembered and restored on exit.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) arg).run();
                } catch (RuntimeException runtimeexception) {
                    // Runtime exceptions are logged and the loop moves on. An Error leaves the
                    // loop and is handled by kind 1 in run.
                    P4.k_2.f.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) arg, runtimeexception);
                } finally {
                    // Cleared after each task so toString reports the executor state instead of a
                    // finished task.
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
                AppSessionState appSessionState = (AppSessionState) owner;
                instance.processQRCodeOperation((SXFIQRCodeOperation) arg, appSessionState.qrCodeListener);
                return;
            }

            default: {
                // Hands the worker back to the dispatcher once 16 tasks ran and it asks for that
                int processed = 0;
                while (true) {
                    try {
                        ((Runnable) arg).run();
                    } catch (Throwable throwable) {
                        // A failing task is reported, and the loop still fetches the next one.
                        u6.s_2.f(d6.k_2.a, throwable);
                    }
                    z6.g_2 executorworker = (z6.g_2) owner;
                    // Returns when the worker has nothing more to hand out.
                    Runnable next = executorworker.x();
                    if (next == null) {
                        return;
                    }
                    arg = next;
                    // The count is never reset, so after the 16th task every further task asks the
                    // queue whether to yield. With 20 tasks and no yield, the checks happen after
                    // tasks 16 to 19.
                    if (++processed < 16)
                        continue;
                    u6.o_2 executorqueue = executorworker.c;
                    if (executorqueue.v(executorworker)) {
                        // The runner is handed over with arg already holding the next task, so no
                        // task is dropped when yielding.
                        executorqueue.g(executorworker, this);
                        return;
                    }
                }
            }

            case 3: {
                V5.d_2 camera = (V5.d_2) owner;
                // The preview request is posted only while the camera is open; otherwise it is
                // logged and dropped.
                if (!camera.f) {
                    Log.d("d", "Camera is closed, not requesting preview");
                } else {
                    camera.a.c(new DeferredActionRunnable(28, this));
                }
                return;
            }

            case 4:
                n2.m_2.n((a7.q_2) arg).g(a.a_2.f((Exception) owner));
                return;

            case 9:
                // Priority 10 is Android's background level, which keeps this waiting loop below
                // UI work.
                android.os.Process.setThreadPriority(10);
                // Stays alive while a scan or connection is in progress. Each wake-up of the
                // device map posts a true flag; an interrupt posts false and the loop carries on.
                while (true) {
                    BluetoothProfileHolder holder = (BluetoothProfileHolder) owner;
                    if (!holder.scanning && !holder.connecting) {
                        return;
                    }
                    ConcurrentHashMap deviceMap = holder.bondedDevices;
                    // wait needs the device map's monitor, so it is called inside this block.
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
                // Every listener gets the same byte array.
                for (ConnectionListener listener : (Set<ConnectionListener>) ((BtDevice) owner).listeners) {
                    listener.onReadData((byte[]) arg);
                }
                return;

            case 14: {
                android.os.Process.setThreadPriority(10);
                UsbDeviceManager manager = (UsbDeviceManager) owner;
                // The listener task is posted before the scan, which then runs on this background
                // thread.
                manager.handler.post(new ListenerTask(21, (DeviceListener) arg));
                manager.scanDevices();
                return;
            }

            case 1:
                try {
                    drainQueue();
                    return;
                } catch (Error error) {
                    synchronized (((P4.k_2) owner).b) {
                        ((P4.k_2) owner).c = 1;
                    }
                    throw error;
                }

            case 13: {
                FrameCounter framecounter = (FrameCounter) owner;
                // Counted before the write, so the fifth call writes its frame and then cancels
                // and clears the repeating send task.
                framecounter.sentFrames++;
                framecounter.device.writeFrame((byte[]) arg);
                if (framecounter.sentFrames >= 5) {
                    framecounter.device.sendTask.cancel(true);
                    framecounter.device.sendTask = null;
                }
                return;
            }

            case 11: {
                j3.j_2 connection = (j3.j_2) arg;
                IBinder binder = (IBinder) owner;
                // All connection state changes happen under the connection lock.
                synchronized (connection) {
                    if (binder == null) {
                        connection.a("Null service connection");
                    } else {
                        try {
                            // If wrapping the binder fails, the connection is failed and left
                            // without state 2 and without the follow-up task.
                            connection.c = new U1.k_2(binder);
                        } catch (RemoteException remoteexception) {
                            connection.a(remoteexception.getMessage());
                            return;
                        }
                        connection.a = 2;
                        ((ScheduledExecutorService) connection.f.d).execute(new j3.i(connection, 0));
                    }
                }
                return;
            }

            case 8: {
                f1.b_2 task = (f1.b_2) owner;
                // With the flag set, any network call on this thread kills the process.
                if (task.d) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath()
                            .build());
                }
                try {
                    ((Runnable) arg).run();
                } catch (Throwable throwable) {
                    task.c.getClass();
                    // Throwables from the task are swallowed. They are logged only when the tag
                    // allows error level.
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", throwable);
                    }
                }
                return;
            }

            case 12: {
                j3.j_2 connection = (j3.j_2) arg;
                int requestId = ((j3.k_2) owner).a;
                synchronized (connection) {
                    j3.k_2 request = (j3.k_2) connection.e.get(requestId);
                    // Only a request still pending is timed out. It is removed before being
                    // failed, so a later lookup for that id finds nothing.
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.e.remove(requestId);
                        request.b(new g5.r_2("Timed out waiting for response", null));
                        connection.c();
                    }
                }
                return;
            }

            case 5: {
                BluzTransceiver transceiver = (BluzTransceiver) owner;
                try {
                    BleConnection connection = (BleConnection) transceiver.deviceName;
                    BleConnection connection1 = (BleConnection) transceiver.deviceName;
                    // The connection is reset both before and after the write.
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
                // Fades the view out over three seconds. The callback gets this runner so it can
                // reach the view in arg and the popup in owner.
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setAnimationListener(new AnimationCallback(1, this));
                animation.setDuration(3000L);
                ((View) arg).startAnimation(animation);
                return;
            }

            case 7:
                ((DeviceListener) arg).onDeviceAdded((BluzDeviceBase) owner);
                return;

            case 15: {
                U6.l_2 callbacks = (U6.l_2) owner;
                m3.m_2 apiclientinfo = (m3.m_2) ((m3.e_2) callbacks.g).j.get((m3.a_2) callbacks.e);
                if (apiclientinfo != null) {
                    k3.b_2 result = (k3.b_2) arg;
                    // Status 0 is success; any other result is passed straight to the client info.
                    if (result.b == 0) {
                        callbacks.c = true;
                        l3.b_2 connectionclient = (l3.b_2) callbacks.d;
                        // This branch connects only once an accessor has been stored, which the
                        // sign-in result in kind 16 does.
                        if (connectionclient.l()) {
                            if (callbacks.c) {
                                n3.i accountaccessor = (n3.i) callbacks.f_2;
                                if (accountaccessor != null)
                                    connectionclient.d(accountaccessor, (Set) callbacks.b);
                            }
                        } else {
                            try {
                                // Otherwise connects with no accessor. A SecurityException fails
                                // the connection and reports a new result with code 10.
                                connectionclient.d(null, connectionclient.c());
                            } catch (SecurityException securityexception) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", securityexception);
                                connectionclient.e("Failed to get service from broker.");
                                apiclientinfo.o(new k3.b_2(10), null);
                            }
                        }
                    } else {
                        apiclientinfo.o(result, null);
                    }
                }
                return;
            }

            case 16: {
                J3.e_2 payload = (J3.e_2) arg;
                k3.b_2 connectionresult = payload.b;
                m3.s_2 coordinator = (m3.s_2) owner;
                // The outer result is checked first, then the one inside the sign-in response. A
                // failure of either is reported and still reaches h.k().
                if (connectionresult.b == 0) {
                    n3.r_2 signinresponse = payload.c;
                    n3.y_2.g(signinresponse);
                    k3.b_2 connectionresult1 = signinresponse.c;
                    if (connectionresult1.b != 0) {
                        String s4 = String.valueOf(connectionresult1);
                        Exception exception2 = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(s4),
                                exception2);
                        coordinator.i.o(connectionresult1);
                        coordinator.h.k();
                        return;
                    }
                    U6.l_2 callbacks = coordinator.i;
                    IBinder ibinder = signinresponse.b;
                    n3.i accountaccessor = null;
                    if (ibinder != null) {
                        int interfaceMarker = n3.a_2.c;
                        // Uses the local interface when the binder lives in this process;
                        // otherwise wraps the binder as a proxy.
                        IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (iinterface instanceof n3.i)
                            accountaccessor = (n3.i) iinterface;
                        else
                            accountaccessor = new n3.L_2(ibinder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
                    }
                    Set set;
                    // Both an accessor and the coordinator's set are needed. Missing either
                    // reports a result with code 4.
                    if (accountaccessor != null && (set = coordinator.f) != null) {
                        callbacks.f_2 = accountaccessor;
                        callbacks.b = set;
                        // Connects right away only if the success flag from kind 15 is already
                        // set. Otherwise kind 15 connects later using the stored values.
                        if (callbacks.c)
                            ((l3.b_2) callbacks.d).d(accountaccessor, set);
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        callbacks.o(new k3.b_2(4));
                    }
                } else {
                    coordinator.i.o(connectionresult);
                }
                // Reached by every path except the early return above, which makes the same call
                // itself.
                coordinator.h.k();
                return;
            }

            case 17: {
                o0.a_2 requesttask = (o0.a_2) owner;
                Object result = arg;
                // The result goes to f unless it belongs to the loader's current i_2 task. Only
                // that task's result goes through b, and only while d is false.
                if (requesttask.c.get()) {
                    o0.b_2 loader = requesttask.e;
                    loader.f(result);
                    // When this was the loader's j task, j is cleared. If g is set, d runs or f is
                    // flagged, depending on c.
                    if (loader.j == requesttask) {
                        if (loader.g) {
                            if (loader.c)
                                loader.d();
                            else
                                loader.f = true;
                        }
                        SystemClock.uptimeMillis();
                        loader.j = null;
                        loader.c();
                    }
                } else {
                    o0.b_2 loader = requesttask.e;
                    if (loader.i_2 != requesttask) {
                        loader.f(result);
                        if (loader.j == requesttask) {
                            if (loader.g) {
                                if (loader.c)
                                    loader.d();
                                else
                                    loader.f = true;
                            }
                            SystemClock.uptimeMillis();
                            loader.j = null;
                            loader.c();
                        }
                    } else if (loader.d) {
                        loader.f(result);
                    } else {
                        loader.g = false;
                        SystemClock.uptimeMillis();
                        loader.i_2 = null;
                        loader.b(result);
                    }
                }
                // State 3 is set on every path.
                requesttask.b = 3;
                return;
            }

            case 18: {
                y0.s_2 touchHelper = (y0.s_2) owner;
                RecyclerView recyclerView = touchHelper.q;
                // Removal is retried by re-posting this runner until the list is attached, no item
                // animation runs, and every other recover animation has ended. Retrying stops if
                // this animation ended or the holder lost its position (-1).
                if (recyclerView != null && recyclerView.B) {
                    y0.p_2 swipeanimation = (y0.p_2) arg;
                    if (!swipeanimation.k) {
                        y0.e0_2 viewHolder = swipeanimation.e;
                        if (viewHolder.b() != -1) {
                            y0.J itemAnimator = touchHelper.q.getItemAnimator();
                            if (itemAnimator == null || !itemAnimator.f()) {
                                ArrayList arraylist = touchHelper.p;
                                int size = arraylist.size();
                                int index = 0;
                                while (true) {
                                    if (index >= size) {
                                        ItemSwipeCallback callback = touchHelper.m;
                                        int position = viewHolder.c();
                                        SongListAdapter adapter = callback.adapter;
                                        // The adapter list and the one-item removal notice use the
                                        // same position, so they stay in step.
                                        adapter.items.remove(position);
                                        adapter.notifyItemRangeRemoved(position, 1);
                                        return;
                                    }
                                    if (!((y0.p_2) arraylist.get(index)).l) {
                                        break;
                                    }
                                    index++;
                                }
                            }
                            touchHelper.q.post(this);
                        }
                    }
                }
                return;
            }

            case 2: {
                U5.j_2 captureHandler = (U5.j_2) ((ResultCallback) owner).target;
                boolean returnImage = captureHandler.d;
                U5.b_2 scanresultwrapper = (U5.b_2) arg;
                CaptureActivity activity = captureHandler.a;
                String imagePath = null;
                // The scan image is saved as a JPEG at quality 100 in the cache directory. If that
                // fails, only a warning is logged and the result goes out without an image path.
                if (returnImage) {
                    Bitmap bitmap = scanresultwrapper.a();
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
                intent.putExtra("SCAN_RESULT", scanresultwrapper.a.a);
                t5.n_2 scanResult = scanresultwrapper.a;
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult.d.toString());
                byte[] abyte1 = scanResult.b;
                // Raw bytes are added only when there is at least one.
                if (abyte1 != null && abyte1.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", abyte1);
                }
                Map map = scanResult.e;
                if (map != null) {
                    t5.o_2 resultmetadatatype = t5.o_2.UPC_EAN_EXTENSION;
                    if (map.containsKey(resultmetadatatype)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", map.get(resultmetadatatype).toString());
                    }
                    Number number = (Number) map.get(t5.o_2.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    String s19 = (String) map.get(t5.o_2.ERROR_CORRECTION_LEVEL);
                    if (s19 != null)
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", s19);
                    Iterable iterable = (Iterable) map.get(t5.o_2.BYTE_SEGMENTS);
                    if (iterable != null) {
                        int k2 = 0;
                        // Segments are numbered from 0, so two segments give keys ending in _0 and
                        // _1.
                        for (byte[] abyte2 : (Iterable<byte[]>) iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + k2, abyte2);
                            k2++;
                        }
                    }
                }
                if (imagePath != null)
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                // -1 is Activity.RESULT_OK.
                activity.setResult(-1, intent);
                captureHandler.a();
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
        default:
            return super.toString();

        case 1: {
            Runnable runnable = (Runnable) arg;
            String s;
            if (runnable != null) {
                s = "SequentialExecutorWorker{running=" + runnable + "}";
            } else {
                int state = ((P4.k_2) owner).c;
                // States 1 to 4 read IDLE, QUEUING, QUEUED and RUNNING; any other value prints
                // null.
                s = (new StringBuilder("SequentialExecutorWorker{state=")).append(state == 1 ? "IDLE" : state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING").append("}").toString();
            }
            return s;
        }
        }
    }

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
     * Kind 1 starts with no task; drainQueue fills arg for each task.
     */
    public TaskRunner(P4.k_2 executor) {
        this.kind = 1;
        this.owner = executor;
    }
}
