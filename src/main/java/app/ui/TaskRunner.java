/*
 * One Runnable class serves many callers, each posting it to a handler, executor or thread. It
 * covers seek bar drags, countdown ticks, fragment and LiveData housekeeping, a blocking Bluetooth
 * packet read loop, Bluetooth and USB state changes, RPC timeouts and Google API client events.
 * Most kinds run once and return. Kind 11 re-posts its own runnable every second, and kind 9 keeps
 * the calling thread until reading stops.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import app.ble.BleConnection;
import app.ble.BluzTransceiver;
import app.dallevo.ConnectionListener;
import app.usb.FrameCounter;
import app.usb.UsbDeviceTransport;
import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.tasks.TaskCompletionSource;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView.SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.apps.superxfiplayer.widgets.SlideSeekBarView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.ActionBar;

import app.usb.ProbeState;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import app.ble2.BleDevice;
import bluz.MainHandler;
import sxfi.device.DeviceListener;

/**
 * Runnable whose work is chosen by kind. The target must have the type that kind casts to. Kind 9
 * returns only once enabled is false.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public TaskRunner(Object playbackController, AlertDialog.Builder alertDialogBuilder) {
        this.kind = 28;
        this.target = alertDialogBuilder;
    }

    @Override
    public final void run() {
        // 5 is the right-edge gravity used by kind 12.
        int i = 5;
        int i2 = 0;
        switch (this.kind) {
            case 0:
                SlideSeekBarView slideSeekBarView = (SlideSeekBarView) this.target;
                // The bar is marked as touched and its parent is told not to take over the
                // gesture, and both happen before the listener hears that the drag began.
                slideSeekBarView.touching = true;
                ViewParent parent = slideSeekBarView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                slideSeekBarView.redraw();
                slideSeekBarView.invalidate();
                ProgressController progressController = slideSeekBarView.progressListener;
                if (progressController != null) {
                    progressController.beginDrag();
                    return;
                }
                return;
            case 1:
                try {
                    // ComponentActivity's fallback back press.
                    ((androidx.activity.ComponentActivity) this.target).onBackPressed();
                    return;
                } catch (IllegalStateException e) {
                    // A back press that arrives after state is saved, or after the fragment host
                    // is gone, is dropped by exact message match; any other exception is thrown
                    // again.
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
                // Fragment's end of an exit animation: the container ends the view's transition.
                View animatedView = (View) this.target;
                ((android.view.ViewGroup) animatedView.getParent()).endViewTransition(animatedView);
                return;
            case 3:
                DialogFragment dialogFragment = (DialogFragment) this.target;
                // onDismiss receives whatever getDialog returns, which may be null.
                dialogFragment.onDismiss(dialogFragment.getDialog());
                return;
            case 4:
                Fragment fragment = (Fragment) this.target;
                // Fragment's postponed-transition timeout starts the enter transition.
                fragment.startPostponedEnterTransition();
                return;
            // Runs queued fragment transactions at once; FragmentManager requires the main thread
            // for this.
            case 5:
                ((FragmentManager) this.target).executePendingTransactions();
                return;
            case 6:
                // LiveData's posted value is delivered on the main thread (its pending value is
                // private there); the current value is dispatched again.
                MutableLiveData liveData = (MutableLiveData) this.target;
                // Setting the current value again notifies every active observer, even though the
                // value is unchanged.
                liveData.setValue(liveData.getValue());
                return;
            case 7:
                // FragmentStateAdapter's end of its grace period: a data-set change lets it drop
                // fragments no longer shown.
                androidx.viewpager2.adapter.FragmentStateAdapter fragmentAdapter = (androidx.viewpager2.adapter.FragmentStateAdapter) this.target;
                fragmentAdapter.notifyDataSetChanged();
                return;
            case 8:
                // Glide's active-resource reference queue loop is private to Glide, which runs it
                // on its own thread.
                return;
            case 9:
                // Each pass reads one packet. A read error clears enabled, and the loop then ends
                // at its next check; otherwise only another thread clearing enabled stops it.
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
                            // If the first byte is not 1, the second is not read. A bad head costs
                            // only the bytes read so far, and the next pass looks for a head at
                            // the following byte.
                            validHead = bleConnection.readByte() == 1 && bleConnection.readByte() == 254;
                            if (validHead) {
                                bleConnection.readShort();
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            bluzTransceiver.enabled = false;
                            validHead = false;
                        }
                        if (!validHead) {
                            Log.i("BluzTransceiver", "pollThread run: not valid head");
                            // continue goes back to the enabled check, so a read error in the head
                            // also ends the loop.
                            continue;
                        }
                        short k = bleConnection.readShort();
                        // The key's high byte picks the packet family: 16640 is 0x4100 and 20992
                        // is 0x5200, so a key of 0x4123 masks to 0x4100.
                        short s = (short) (k & 65280);
                        if (s == 16640 || s == 20992) {
                            byte[] bArr = new byte[4];
                            bleConnection.readBytes(2, bArr);
                            // The length is two little-endian bytes; bytes 0x20 then 0x00 give 32.
                            short s2 = (short) (((bArr[1] & 255) << 8) + (bArr[0] & 255));
                            bleConnection.readBytes(4, bArr);
                            // arg1 and arg2 are little-endian ints read into the same 4-byte
                            // buffer, one after the other.
                            int arg1 = java.nio.ByteBuffer.wrap(bArr).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0);
                            bleConnection.readBytes(4, bArr);
                            int arg2 = java.nio.ByteBuffer.wrap(bArr).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0);
                            if (s == 20992) {
                                // For the 0x52 family, the header fields are read and the rest of
                                // the packet is left to the transceiver to drop.
                                bluzTransceiver.discardPayload();
                            } else {
                                if (k != 20736 && k != 16640) {
                                    Log.v("BluzTransceiver", "key:" + ((int) k));
                                    Log.v("BluzTransceiver", "length:" + ((int) s2));
                                    Log.v("BluzTransceiver", "arg1:" + arg1);
                                    Log.v("BluzTransceiver", "arg2:" + arg2);
                                }
                                byte[] bArr2 = new byte[0];
                                // The length counts a 16-byte header, so a length of 32 leaves a
                                // 16-byte payload; 16 or less, or a negative value, gives an empty
                                // array.
                                short payloadLength = (short) (s2 - 16);
                                if (payloadLength > 0) {
                                    bArr2 = new byte[payloadLength];
                                    for (int i3 = 0; i3 < payloadLength; i3++) {
                                        bArr2[i3] = (byte) bleConnection.readByte();
                                    }
                                }
                                // The packet goes on only if userInfo holds a handler; otherwise
                                // it is read and dropped.
                                MainHandler mainHandler = (MainHandler) bluzTransceiver.userInfo;
                                if (mainHandler != null) {
                                    mainHandler.handlePacket(k, arg1, bArr2, arg2);
                                }
                            }
                        } else {
                            // Other families are logged, and the next pass looks for a head again
                            // straight after the key.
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
                // Glide's RequestManager adds itself to its lifecycle on the main thread; starting it
                // is the public entry point.
                ((com.bumptech.glide.RequestManager) this.target).onStart();
                return;
            case 11:
                ResendCodeTimer resendCodeTimer = (ResendCodeTimer) this.target;
                // Each tick takes one second off and re-posts itself. From 3 it posts at 2, 1 and
                // 0, and the tick that finds 0 ends the countdown without posting.
                int i4 = resendCodeTimer.secondsLeft;
                TaskRunner taskRunner = resendCodeTimer.tickRunnable;
                Handler handler = resendCodeTimer.handler;
                if (i4 <= 0) {
                    resendCodeTimer.countingDown = false;
                    handler.removeCallbacks(taskRunner);
                    return;
                }
                resendCodeTimer.secondsLeft = i4 - 1;
                // Removing before posting keeps just one tick pending, even if the timer was
                // started more than once.
                handler.removeCallbacks(taskRunner);
                handler.postDelayed(taskRunner, 1000L);
                return;
            case 12:
                // Let the drawer at the touched edge peek out and cancel touches on the other children.
                // DrawerLayout's edge peek is private to it; its public call opens the drawer at
                // the touched edge (3 left, 5 right).
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                drawerLayout.openDrawer(drawerLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? i : 3);
                return;
            // Tells the device listener that enumeration has started; kind 21 does the same.
            case 13:
                ((DeviceListener) this.target).onEnumDeviceStarted(true);
                return;
            case 14:
                ((BleDevice) this.target).updateState(1);
                return;
            case 15:
                // AppCompat's toolbar action bar rebuilds its menu through the public invalidate.
                ((ActionBar) this.target).invalidateOptionsMenu();
                return;
            case 16:
                // Under the lock it cancels the pending timeout, clears busy and waiting, and
                // wakes every thread waiting on the lock so it sees the cleared flags.
                synchronized (((BluetoothProfileHolder) this.target).lock) {
                    Handler handler2 = ((BluetoothProfileHolder) this.target).handler;
                    handler2.removeCallbacks(((BluetoothProfileHolder) this.target).timeoutRunnable);
                    ((BluetoothProfileHolder) this.target).busy = false;
                    ((BluetoothProfileHolder) this.target).waiting = false;
                    ((BluetoothProfileHolder) this.target).lock.notifyAll();
                }
                return;
            case 17:
                // Every registered listener is told of the disconnect, in the set's iteration
                // order.
                for (ConnectionListener connectionListener : (Set<ConnectionListener>) ((BtDevice) this.target).listeners) {
                    connectionListener.onDisconnectStatus();
                }
                return;
            case 18:
                IOException iOException = new IOException("TIMEOUT");
                // trySetException fails once the task is complete, so a response that came first
                // wins and nothing is logged.
                if (((TaskCompletionSource) this.target).trySetException(iOException)) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 19:
                UsbDeviceTransport usbDeviceTransport = ((FrameCounter) this.target).transport;
                // Moves to state 4 and stops polling; scheduledTask is null afterwards.
                usbDeviceTransport.enterMode(4);
                // cancel(true) also interrupts the polling task if it is running at the moment.
                usbDeviceTransport.scheduledTask.cancel(true);
                usbDeviceTransport.scheduledTask = null;
                return;
            case 20:
                ProbeState probeState = (ProbeState) this.target;
                UsbDeviceTransport usbDeviceTransport2 = (UsbDeviceTransport) probeState.owner;
                // Until the transport reaches mode 4, the probe bytes are sent again. Once it is
                // in mode 4, it enters that mode again and cancels the probe's future, so no
                // further probes run.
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
                // A view's deferred drawable-state refresh.
                ((View) this.target).refreshDrawableState();
                return;
            case 23:
                SearchAutoComplete searchText = (SearchAutoComplete) this.target;
                // Shows the soft keyboard (the pending-request flag is private to AppCompat).
                ((InputMethodManager) searchText.getContext().getSystemService("input_method")).showSoftInput(searchText, 0);
                return;
            case 24:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 25:
                ((GoogleApiClient) this.target).reconnect();
                return;
            case 26:
                Api.Client connectionClient = (Api.Client) this.target;
                // The reason given is the client's class name followed by the sign-out text.
                connectionClient.disconnect(connectionClient.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            // A SIGN_IN_REQUIRED result makes the listener treat the connection as failed until
            // the user signs in.
            case 27:
                ((GoogleApiClient.OnConnectionFailedListener) this.target).onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                return;
            case 28:
                throw null;
            default:
                // Default kind: clicks the text field's end icon as if tapped, then jumps its
                // drawables to their final state without animating.
                View view2 = ((TextInputLayout) this.target).findViewById(com.google.android.material.R.id.text_input_end_icon);
                view2.performClick();
                view2.jumpDrawablesToCurrentState();
                return;
        }
    }
}
