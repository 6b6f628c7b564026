package app.ui;

import androidx.appcompat.app.AlertDialog;
import app.ble.BleConnection;
import app.ble.BluzTransceiver;
import app.dallevo.ConnectionListener;
import app.usb.FrameCounter;
import app.usb.UsbDeviceTransport;
import app.support.ConnectionResult;

import async.tasks.TaskCompletionSource;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView$SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.J;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.x_2;

import com.bumptech.glide.o_2;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.apps.superxfiplayer.widgets.SlideSeekBarView;
import com.google.android.material.textfield.TextInputLayout;

import actionbar.NotifyTask;
import actionbar.PanelCallback;

import app.usb.ProbeState;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import widget.HeadProfileManager;

import playservices.ApiClientInfo;
import playservices.PlaybackController;
import playservices.SignInHandler;


import cache.DetectionData;
import cache.TrackedReference;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import drawer.DrawerParams;
import drawer.EdgeDragCallback;
import menu.MenuModel;
import app.ble2.BleDevice;
import client.ConnectionClient;
import bluz.MainHandler;
import sxfi.device.DeviceListener;

/**
 * Runnable whose work is chosen by kind. The target must have the type that kind casts to. Kind 8
 * never returns, and kind 9 returns only once enabled is false.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public TaskRunner(PlaybackController playbackController, AlertDialog.Builder alertDialogBuilder) {
        this.kind = 28;
        this.target = alertDialogBuilder;
    }

    @Override
    public final void run() {
        // i holds 5 so case 12 can pick the right-edge drawer. i2 is the child index used in that
        // case.
        int i = 5;
        int i2 = 0;
        switch (this.kind) {
            case 0:
                SlideSeekBarView slideSeekBarView = (SlideSeekBarView) this.target;
                slideSeekBarView.touching = true;
                ViewParent parent = slideSeekBarView.getParent();
                if (parent != null) {
                    // Stops parents from intercepting the touch, so a scrolling container cannot
                    // take over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                slideSeekBarView.redraw();
                slideSeekBarView.invalidate();
                ProgressController progressController = slideSeekBarView.progressListener;
                // The listener is optional. With none set, only the view state changes.
                if (progressController != null) {
                    progressController.beginDrag();
                    return;
                }
                return;
            case 1:
                // Only these two exact messages are swallowed. Any other exception of these types
                // is rethrown.
                try {
                    androidx.activity.j_2.f((androidx.activity.j_2) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                } catch (NullPointerException e2) {
                    if (TextUtils.equals(e2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    }
                    throw e2;
                }
            case 2:
                androidx.fragment.app.e_2 animationInfo = (androidx.fragment.app.e_2) this.target;
                animationInfo.b.endViewTransition(animationInfo.c);
                animationInfo.d.h();
                return;
            case 3:
                androidx.fragment.app.k_2 dialogFragment = (androidx.fragment.app.k_2) this.target;
                dialogFragment.k0.onDismiss(dialogFragment.s0);
                return;
            case 4:
                Fragment fragment = (Fragment) this.target;
                if (fragment.T != null) {
                    fragment.c().getClass();
                }
                return;
            case 5:
                ((J) this.target).x(true);
                return;
            case 6:
                Object obj = null;
                // The value is taken and reset under the lock. The call that uses it runs after
                // the lock is released.
                synchronized (((x_2) this.target).a) {
                    obj = ((x_2) this.target).f;
                    ((x_2) this.target).f = x_2.k;
                }
                ((x_2) this.target).i(obj);
                return;
            case 7:
                androidx.viewpager2.adapter.c_2 fragmentAdapter = (androidx.viewpager2.adapter.c_2) this.target;
                fragmentAdapter.t = false;
                fragmentAdapter.q();
                return;
            case 8:
                ((DetectionData) this.target).getClass();
                // Never returns. It blocks on the reference queue and passes each dequeued
                // reference to cleanupReference. An interrupt sets the flag again and the loop
                // goes on.
                while (true) {
                    try {
                        ((DetectionData) this.target).cleanupReference((TrackedReference) ((ReferenceQueue) ((DetectionData) this.target).referenceQueue).remove());
                    } catch (InterruptedException e3) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 9:
                // Reads packets until enabled turns false. Any exception clears it, so the next
                // pass returns.
                while (true) {
                    BluzTransceiver bluzTransceiver = (BluzTransceiver) this.target;
                    boolean enabled = bluzTransceiver.enabled;
                    BleConnection bleConnection = (BleConnection) bluzTransceiver.deviceName;
                    if (!enabled) {
                        return;
                    }
                    try {
                        // A packet starts with the head bytes 1 and 254, followed by a skipped short.
                        boolean validHead;
                        try {
                            validHead = bleConnection.readByte() == 1 && bleConnection.readByte() == 254;
                            if (validHead) {
                                bleConnection.readShort();
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            // A failed head read disables the loop, so the continue below leads to
                            // the return above.
                            bluzTransceiver.enabled = false;
                            validHead = false;
                        }
                        if (!validHead) {
                            Log.i("BluzTransceiver", "pollThread run: not valid head");
                            continue;
                        }
                        short k = bleConnection.readShort();
                        // The mask 0xFF00 keeps only the high byte of the key. Only two high-byte
                        // values are accepted; other keys are logged and skipped.
                        short s = (short) (k & 65280);
                        if (s == 16640 || s == 20992) {
                            byte[] bArr = new byte[4];
                            bleConnection.readBytes(2, bArr);
                            // The length is little-endian in the first two bytes; for example,
                            // bytes 0x30 and 0x00 give 48.
                            short s2 = (short) (((bArr[1] & 255) << 8) + (bArr[0] & 255));
                            bleConnection.readBytes(4, bArr);
                            int arg1 = com.bumptech.glide.e_2.a(0, bArr);
                            bleConnection.readBytes(4, bArr);
                            int arg2 = com.bumptech.glide.e_2.a(0, bArr);
                            // For this key group the two 4-byte fields are read, but the payload
                            // is discarded.
                            if (s == 20992) {
                                bluzTransceiver.discardPayload();
                            } else {
                                if (k != 20736 && k != 16640) {
                                    Log.v("BluzTransceiver", "key:" + ((int) k));
                                    Log.v("BluzTransceiver", "length:" + ((int) s2));
                                    Log.v("BluzTransceiver", "arg1:" + arg1);
                                    Log.v("BluzTransceiver", "arg2:" + arg2);
                                }
                                byte[] bArr2 = new byte[0];
                                // The length includes 16 bytes, so 48 leaves 32 payload bytes. A
                                // length of 16 or less gives an empty payload.
                                short payloadLength = (short) (s2 - 16);
                                if (payloadLength > 0) {
                                    bArr2 = new byte[payloadLength];
                                    for (int i3 = 0; i3 < payloadLength; i3++) {
                                        bArr2[i3] = (byte) bleConnection.readByte();
                                    }
                                }
                                MainHandler mainHandler = (MainHandler) bluzTransceiver.userInfo;
                                // Without a handler the packet is still fully read, then dropped.
                                if (mainHandler != null) {
                                    mainHandler.handlePacket(k, arg1, bArr2, arg2);
                                }
                            }
                        } else {
                            Log.e("BluzTransceiver", "key:" + ((int) k));
                            Log.i("BluzTransceiver", "pollThread run: not valid key " + ((int) k));
                        }
                    } catch (Exception e5) {
                        Log.w("BluzTransceiver", "run Exception");
                        e5.printStackTrace();
                        bluzTransceiver.enabled = false;
                    }
                }
            case 10:
                o_2 request = (o_2) this.target;
                request.c.e(request);
                return;
            case 11:
                ResendCodeTimer resendCodeTimer = (ResendCodeTimer) this.target;
                int i4 = resendCodeTimer.secondsLeft;
                TaskRunner taskRunner = resendCodeTimer.tickRunnable;
                Handler handler = resendCodeTimer.handler;
                // Counts down one step per second. Starting from 3, three more ticks are posted,
                // and the run that sees 0 stops and clears countingDown.
                if (i4 <= 0) {
                    resendCodeTimer.countingDown = false;
                    handler.removeCallbacks(taskRunner);
                    return;
                }
                resendCodeTimer.secondsLeft = i4 - 1;
                // Removing the callback before posting keeps at most one tick pending.
                handler.removeCallbacks(taskRunner);
                handler.postDelayed(taskRunner, 1000L);
                return;
            case 12:
                // Let the drawer at the touched edge peek out and cancel touches on the other children.
                EdgeDragCallback dragCallback = (EdgeDragCallback) this.target;
                int edgeSize = dragCallback.dragHelper.edgeSize;
                int gravity = dragCallback.gravity;
                // Gravity 3 is left and 5 is right, as in android.view.Gravity.
                boolean z = gravity == 3;
                DrawerLayout drawerLayout = dragCallback.drawerLayout;
                View drawer;
                int peekLeft;
                if (z) {
                    drawer = drawerLayout.f(3);
                    // The left drawer peeks at edgeSize minus its width; width 300 and edge 20
                    // give -280. The right drawer peeks at the layout width minus edgeSize.
                    peekLeft = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.f(5);
                    peekLeft = drawerLayout.getWidth() - edgeSize;
                }
                // Only a drawer that has not yet reached the peek position is slid.
                if (drawer != null && (z && drawer.getLeft() < peekLeft || !z && drawer.getLeft() > peekLeft)
                        && drawerLayout.j(drawer) == 0) {
                    DrawerParams drawerParams = (DrawerParams) drawer.getLayoutParams();
                    dragCallback.dragHelper.slideViewTo(drawer, peekLeft, drawer.getTop());
                    drawerParams.peeking = true;
                    drawerLayout.invalidate();
                    // Picks the drawer on the opposite edge: 3 when this one is right, otherwise 5
                    // from i.
                    View otherDrawer = drawerLayout.f(gravity != 3 ? 3 : i);
                    if (otherDrawer != null) {
                        drawerLayout.c(otherDrawer, true);
                    }
                    if (!drawerLayout.A) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Action 3 is ACTION_CANCEL. One event goes to every child and is recycled
                        // afterwards.
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (; i2 < childCount; i2++) {
                            drawerLayout.getChildAt(i2).dispatchTouchEvent(obtain);
                        }
                        obtain.recycle();
                        drawerLayout.A = true;
                    }
                }
                return;
            case 13:
                ((DeviceListener) this.target).onEnumDeviceStarted(true);
                return;
            case 14:
                ((BleDevice) this.target).updateState(1);
                return;
            case 15:
                NotifyTask notifyTask = (NotifyTask) this.target;
                PanelCallback panelCallback = notifyTask.windowCallback;
                Menu menu = notifyTask.getMenu();
                MenuModel menuModel = menu instanceof MenuModel ? (MenuModel) menu : null;
                if (menuModel != null) {
                    // Updates stay suspended while the menu is rebuilt. The finally block resumes
                    // them even if a callback throws.
                    menuModel.suspendUpdates();
                }
                try {
                    menu.clear();
                    // If either callback returns false, the menu is left empty.
                    if (!panelCallback.onCreatePanelMenu(0, menu) || !panelCallback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuModel != null) {
                        menuModel.resumeUpdates();
                    }
                }
            case 16:
                // Under the lock this cancels the timeout, clears both flags and wakes every
                // thread waiting on the lock.
                synchronized (((BluetoothProfileHolder) this.target).lock) {
                    Handler handler2 = ((BluetoothProfileHolder) this.target).handler;
                    handler2.removeCallbacks(((BluetoothProfileHolder) this.target).timeoutRunnable);
                    ((BluetoothProfileHolder) this.target).busy = false;
                    ((BluetoothProfileHolder) this.target).waiting = false;
                    ((BluetoothProfileHolder) this.target).lock.notifyAll();
                }
                return;
            case 17:
                for (ConnectionListener connectionListener : (Set<ConnectionListener>) ((BtDevice) this.target).listeners) {
                    connectionListener.onDisconnectStatus();
                }
                return;
            case 18:
                IOException iOException = new IOException("TIMEOUT");
                // trySetException fails if the task has already completed, so the warning is
                // logged only when this timeout set the result.
                if (((TaskCompletionSource) this.target).trySetException(iOException)) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 19:
                UsbDeviceTransport usbDeviceTransport = ((FrameCounter) this.target).transport;
                // Moves to state 4 and stops polling; scheduledTask is null afterwards.
                usbDeviceTransport.enterMode(4);
                usbDeviceTransport.scheduledTask.cancel(true);
                usbDeviceTransport.scheduledTask = null;
                return;
            case 20:
                ProbeState probeState = (ProbeState) this.target;
                UsbDeviceTransport usbDeviceTransport2 = (UsbDeviceTransport) probeState.owner;
                // Until the state is 4, each run sends the probe bytes and the schedule stays
                // active. In state 4 the schedule is cancelled.
                if (usbDeviceTransport2.mode != 4) {
                    usbDeviceTransport2.transfer(new byte[]{90, 1, 2, 0, 4});
                    return;
                }
                usbDeviceTransport2.enterMode(4);
                ((ScheduledFuture) probeState.future).cancel(true);
                return;
            case 21:
                ((DeviceListener) this.target).onEnumDeviceStarted(true);
                return;
            case 22:
                HeadProfileManager headProfileManager = (HeadProfileManager) this.target;
                headProfileManager.pendingCallback = null;
                headProfileManager.drawableStateChanged();
                return;
            case 23:
                SearchView$SearchAutoComplete searchView$SearchAutoComplete = (SearchView$SearchAutoComplete) this.target;
                // Shows the soft keyboard only when the flag is set, then clears it so the
                // keyboard is requested once.
                if (searchView$SearchAutoComplete.g) {
                    ((InputMethodManager) searchView$SearchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchView$SearchAutoComplete, 0);
                    searchView$SearchAutoComplete.g = false;
                    return;
                }
                return;
            case 24:
                ((Toolbar) this.target).v();
                return;
            case 25:
                ((ApiClientInfo) this.target).refresh();
                return;
            case 26:
                ConnectionClient connectionClient = ((ApiClientInfo) ((com.bumptech.glide.i) this.target).b).client;
                connectionClient.disconnect(connectionClient.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 27:
                ((SignInHandler) this.target).listener.onConnectionFailed(new ConnectionResult(4));
                return;
            case 28:
                throw null;
            default:
                View view2 = ((TextInputLayout) this.target).c.g;
                view2.performClick();
                // Clicks the view, then snaps its drawables to their current state so no state
                // animation plays.
                view2.jumpDrawablesToCurrentState();
                return;
        }
    }
}
