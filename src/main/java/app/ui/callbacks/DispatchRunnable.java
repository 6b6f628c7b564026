/*
 * A single Runnable whose behavior is picked by the integer kind given at construction, with
 * target holding the object that behavior works on. run() switches on kind and casts target to the
 * type that case expects, so a kind paired with the wrong target type fails with a
 * ClassCastException when it runs. Kinds 0 to 28 each have their own case, and any other value
 * falls to the default, which treats target as a CommandIntent. Kind 23 is the only case that goes
 * through a helper method. The emoji metadata load, the NTP query and the web socket read loop
 * block, so those kinds should be posted to a worker thread rather than the main thread.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import app.anim.AnimationRenderer;
import app.anim.Cleanable;
import app.clicks.ClickEvent;
import app.clicks.ClickHandler;
import androidx.core.content.ContextCompat;
import app.controller.DispatchController;
import app.detection.DetectionData;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.devicesettings.DeviceCallbackTask;
import app.devicesettings.ManageMyDevicesFragment;
import app.dialog.DialogController;
import app.dispatch.DispatchAdapter;
import app.device2.MultiCallback;
import app.equalizer.EqualizerFragment;
import app.executor.Dispatcher;
import androidx.core.provider.FontsContractCompat.FontInfo;
import app.device.model.TypedWrapper;
import app.login.LoginFragment;
import app.ntp.NetworkNTPTimeManager;
import app.prefs.PreferenceQueue;
import app.receiver.ReceiverState;
import app.receiver.ReceiverTask;
import app.render.ResultSink;
import app.sdk.AppUtils;
import app.sdk.InitCallback;
import app.sdk.StringUtils;
import app.streams.StreamHandler;
import androidx.core.graphics.TypefaceCompat;
import app.ui.ValueChangedListener;
import app.util.CommandIntent;
import logging.Logger;
import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.activities.AdsFullscreenActivity;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.fennolor.apps.superxfiplayer.firebase.NtpPacket;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.widgets.EQGraphView;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.facebook.appevents.suggestedevents.ViewObserver;
import com.facebook.internal.FeatureManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

public final class DispatchRunnable implements Runnable {
   /**
    * Selects the branch in run(); values 0 to 28 have dedicated cases and every other value uses
    * the default branch.
    */
   public final int kind;
   /**
    * Cast by run() to a different type per kind; it is never checked for null before use.
    */
   public final Object target;

   public DispatchRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Fetches the emoji font, builds a MetadataRepo from its typeface and memory-mapped file, and
    * reports the result to the loader's callback under the loader's lock d. Any failure, including
    * a non-OK fetch status, goes to onFailure, and loader.a() runs after either outcome.
    */
   private final void loadEmojiMetadata() {
      androidx.emoji2.text.o_2 loader = (androidx.emoji2.text.o_2) this.target;
      synchronized (loader.d) {
         // With no callback registered there is nobody to notify, so the fetch and mapping are
         // skipped entirely.
         if (loader.h == null) {
            return;
         }
      }

      try {
         FontInfo font = loader.c();
         int statusCode = font.getResultCode();
         if (statusCode == 2) {
            synchronized (loader.d) {
            }
         }

         // Thrown inside the outer try, so the catch below reports it through onFailure like any
         // other error.
         if (statusCode != 0) {
            throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
         }

         androidx.emoji2.text.MetadataRepo metadataRepo;
         try {
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            Context context = loader.a;
            FontInfo[] fonts = {font};
            Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, 0);
            MappedByteBuffer buffer = AppUtils.mapUriToBuffer(context, font.getUri());
            // The repo needs both the typeface and the mapped buffer, so one missing input aborts
            // the load.
            if (buffer == null || typeface == null) {
               throw new RuntimeException("Unable to open file.");
            }

            try {
               Trace.beginSection("EmojiCompat.MetadataRepo.create");
               metadataRepo = androidx.emoji2.text.MetadataRepo.create(typeface, buffer);
            } finally {
               Trace.endSection();
            }
         } finally {
            Trace.endSection();
         }

         synchronized (loader.d) {
            // Read again under the lock rather than reusing the earlier check, because the
            // loader's callback field can change between the two locked sections.
            InitCallback callback = loader.h;
            if (callback != null) {
               callback.onSuccess(metadataRepo);
            }
         }

         loader.a();
      } catch (Throwable error) {
         synchronized (loader.d) {
            InitCallback callback = loader.h;
            if (callback != null) {
               callback.onFailure(error);
            }
         }

         loader.a();
      }
   }

   @Override
   public final void run() {
      // Each case returns at its end, so exactly one branch runs per call.
      switch (this.kind) {
         case 0: {
            AdsFullscreenActivity adsActivity = (AdsFullscreenActivity) this.target;
            // Removes the queued slide runnable first so it cannot fire against the finished
            // activity.
            adsActivity.autoSlideHandler.removeCallbacks(adsActivity.slideRunnable);
            adsActivity.finish();
            return;
         }
         case 1: {
            // This target is a wrapper, and the activity is read from its inner target field.
            BaseActivity baseActivity = (BaseActivity) ((MultiCallback) this.target).target;
            // keepProgress is cleared before dismissing, so the dismiss is not held back by a
            // stale keep flag.
            baseActivity.keepProgress = false;
            baseActivity.dismissProgressDialog();
            return;
         }
         case 2: {
            Activity activity = (Activity) this.target;
            // Recreating an activity that is already finishing is skipped.
            if (activity.isFinishing()) {
               return;
            }

            // From API 28 the plain recreate is used directly; older levels go through AndroidX's
            // relaunch with the lifecycle hook.
            androidx.core.app.ActivityCompat.recreate(activity);
            return;
         }
         case 3: {
            // Facebook app events' suggested-events view scan (texts of 1 to 300 characters).
            ViewObserver.Companion.startTrackingActivity((Activity) this.target);

            return;
         }
         case 4:
            ((CtDeviceWrapper2) this.target).checkAndHandleEndEvent(true);
            return;
         case 5:
            ReceiverTask.handle((ReceiverTask) this.target);
            return;
         case 6: {
            ReceiverState state = (ReceiverState) this.target;
            // The feature-flag lookup result is forwarded as is to the listener.
            boolean enabled = FeatureManager.isEnabled(state.key);
            state.listener.onCompleted(enabled);
            return;
         }
         case 7: {
            ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) this.target;
            Logger.info("ManageMyDevicesFragment", "scroll to bottom of my device list and blink");
            // Without an adapter or a selected device there is nothing to scroll to or highlight.
            if (fragment.deviceAdapter != null) {
               ProductConfig selected = fragment.deviceAdapter.selectedFirmware;
               if (selected != null) {
                  SXFIProductTransport usb = SXFIProductTransport.USB;
                  SXFIProductTransport transport = selected.transport;
                  // USB devices scroll to the list's top edge and BLE devices to its bottom; any
                  // other transport skips the scroll but is still highlighted.
                  if (transport == usb) {
                     fragment.scrollView.smoothScrollTo(0, fragment.deviceRecycler.getTop());
                  } else if (transport == SXFIProductTransport.BLE) {
                     fragment.scrollView.smoothScrollTo(0, fragment.deviceRecycler.getBottom());
                  }

                  if (fragment.deviceAdapter != null) {
                     int position = SXFIDeviceManager.getInstance().getPosInMyDevicesList(selected.uniqueId);
                     // A position of -1 means the device is not in the list, so no row is
                     // highlighted.
                     if (position > -1) {
                        View child = fragment.deviceRecycler.getChildAt(position);
                        androidx.fragment.app.FragmentActivity hostActivity = fragment.getActivity();
                        if (hostActivity != null) {
                           ColorDrawable restoreDrawable = new ColorDrawable(ContextCompat.getColor(hostActivity, 2131099891));
                           ColorDrawable highlightDrawable = new ColorDrawable(ContextCompat.getColor(hostActivity, 2131099893));
                           // The row gets the highlight color now, and after 4000 ms the posted
                           // task receives the restore drawable; updateInProgress is set before
                           // posting so the adapter sees the update in progress.
                           child.setBackground(highlightDrawable);
                           fragment.deviceAdapter.updateInProgress = true;
                           fragment.handler.postDelayed(new DeviceCallbackTask(fragment, child, restoreDrawable, 0), 4000L);
                        }
                     }
                  }
               }
            }

            return;
         }
         case 8:
            StreamHandler.handle((ByteArrayInputStream) this.target);
            return;
         case 9: {
            AnimationRenderer renderer = (AnimationRenderer) this.target;
            Semaphore semaphore = renderer.semaphore;
            ResultSink sink = renderer.sink;
            // With no sink there is nowhere to send the data, so the semaphore is never touched.
            if (sink != null) {
               try {
                  semaphore.acquire();
               } catch (InterruptedException ignored) {
                  // Restores the interrupt flag and skips the submit; release is not called
                  // because the permit was never acquired.
                  Thread.currentThread().interrupt();
                  return;
               }

               try {
                  sink.submit(renderer.composition.getData());
               } finally {
                  // The finally returns the permit even when submit throws, so later runs are not
                  // blocked.
                  semaphore.release();
               }
            }

            return;
         }
         case 10:
            ((Cleanable) this.target).cleanup();
            return;
         case 11:
            ((LoginFragment) this.target).retryCount = 0;
            return;
         case 12: {
            View[] views = (View[]) this.target;
            int count = views.length;

            for (int i = 0; i < count; ++i) {
               // Gone, not invisible, so the hidden views also give up their layout space.
               views[i].setVisibility(View.GONE);
            }

            return;
         }
         case 13: {
            DialogController controller = (DialogController) this.target;
            controller.refresh();
            return;
         }
         case 14: {
            ((NetworkNTPTimeManager) this.target).getClass();
            Logger.info("NetworkNTPTimeManager", "NTPTimeNetworkTask> execute>");
            NtpPacket ntpPacket = new NtpPacket();
            DatagramSocket socket = null;
            long ntpTime;
            try {
               socket = new DatagramSocket();
               // receive throws after 2000 ms with no reply, which lands in the catch and yields
               // the failure value.
               socket.setSoTimeout(2000);
               InetAddress address = InetAddress.getByName(NetworkNTPTimeManager.host);
               byte[] buffer = new byte[48];
               // The same 48-byte buffer is used for the request and the reply, so the reply
               // overwrites the request.
               DatagramPacket request = new DatagramPacket(buffer, 48, address, NetworkNTPTimeManager.port);
               // NTP version 3, client mode
               buffer[0] = 27;
               long requestTime = System.currentTimeMillis();
               long requestTicks = SystemClock.elapsedRealtime();
               // The send time is written into the request, and the server echoes it back as the
               // originate timestamp read at offset 24.
               NtpPacket.writeTimestamp(buffer, requestTime);
               socket.send(request);
               socket.receive(new DatagramPacket(buffer, 48));
               // The arrival time is the send time plus the elapsed-realtime round trip, so a
               // wall-clock change during the exchange does not skew it.
               long responseTime = SystemClock.elapsedRealtime() - requestTicks + requestTime;
               long originateTime = NtpPacket.readTimestampMillis(24, buffer);
               long receiveTime = NtpPacket.readTimestampMillis(32, buffer);
               long transmitTime = NtpPacket.readTimestampMillis(40, buffer);
               // The result is the arrival time plus half of the two one-way offsets; with send
               // 1000, server receive 1600, server transmit 1610 and arrival 1020, that is 1020 +
               // (590 + 600) / 2 = 1615.
               ntpPacket.timeMillis = responseTime + (transmitTime - responseTime + (receiveTime - originateTime)) / 2L;
               ntpTime = ntpPacket.timeMillis;
            } catch (Exception error) {
               Logger.warn("c", "request time failed: " + error);
               // Zero doubles as the failure marker checked below.
               ntpTime = 0L;
            } finally {
               if (socket != null) {
                  socket.close();
               }
            }

            // On failure the cached difference is left unchanged.
            if (ntpTime == 0L) {
               Logger.warn("NetworkNTPTimeManager", "query NTP time failed!");
            } else {
               long deviceTime = new Date().getTime();
               Date deviceDate = new Date(deviceTime);
               // The device time goes through the ads date format and is parsed back, and the NTP
               // time is compared against that parsed value for the stored difference.
               long deviceTimeUtc = NetworkNTPTimeManager.parseUtcDateTime(AdsManager.getDateFormat().format(deviceDate));
               long timeDifference = ntpTime - deviceTime;
               long timeDifferenceUtc = ntpTime - deviceTimeUtc;
               Logger.info("NetworkNTPTimeManager",
                     StringUtils.logAndStart("NetworkNTPTimeManager",
                     StringUtils.logAndStart("NetworkNTPTimeManager",
                     StringUtils.logAndStart("NetworkNTPTimeManager",
                     StringUtils.logAndStart("NetworkNTPTimeManager", "timeDifference >" + timeDifference, new boolean[0],
                     "timeDifferenceUTC >").append(timeDifferenceUtc).toString(), new boolean[0], "ntpTime >")
                     .append(NetworkNTPTimeManager.formatUtcDateTime(ntpTime)).toString(), new boolean[0], "deviceTime >")
                     .append(NetworkNTPTimeManager.formatUtcDateTime(deviceTime)).toString(), new boolean[0],
                     "deviceTimeInUTC >").append(NetworkNTPTimeManager.formatUtcDateTime(deviceTimeUtc)).toString());
               SharedPreferences.Editor editor = ((Common) Common.appContext).preferences.edit();
               editor.putLong("PenguinPreference_CachedNetworkTimeDifference", timeDifferenceUtc);
               // apply writes to disk asynchronously but updates the in-memory preferences at
               // once, so the read just below already sees the new difference.
               editor.apply();
               long currentTime = new Date().getTime();
               Date currentDate = new Date(currentTime);
               long currentTimeUtc = NetworkNTPTimeManager.parseUtcDateTime(AdsManager.getDateFormat().format(currentDate));
               // The corrected time is the stored difference added to a freshly formatted and
               // parsed device time.
               long correctedUtcTime = ((Common) Common.appContext).preferences.getLong("PenguinPreference_CachedNetworkTimeDifference", 0L)
                     + currentTimeUtc;
               Logger.info("NetworkNTPTimeManager",
                     StringUtils.logAndStart("NetworkNTPTimeManager",
                     "correctedUTCTime >" + NetworkNTPTimeManager.formatUtcDateTime(deviceTimeUtc + timeDifference), new boolean[0],
                     "getCorrectedUTCDateTime >").append(NetworkNTPTimeManager.formatUtcDateTime(correctedUtcTime)).toString());
            }

            return;
         }
         case 15: {
            // okhttp's connection-pool cleanup (idle connections past the keep-alive are evicted);
            // the pool's public entry point does the eviction.
            ((okhttp3.ConnectionPool) this.target).evictAll();
            return;
         }
         case 16:
            ((CarouselLayoutManager) this.target).t0();
            return;
         case 17: {
            EQGraphView graph = (EQGraphView) this.target;
            // touchDown is set and the parent is told not to intercept touches, so an enclosing
            // scroll view does not take over the drag.
            graph.touchDown = true;
            ViewParent parent = graph.getParent();
            if (parent != null) {
               parent.requestDisallowInterceptTouchEvent(true);
            }

            graph.redrawGraph();
            graph.invalidate();
            ValueChangedListener listener = graph.listener;
            if (listener != null) {
               // The listener is assumed to be a TypedWrapper whose delegate is the
               // EqualizerFragment; any other listener type fails the cast.
               EqualizerFragment equalizer = (EqualizerFragment) ((TypedWrapper) listener).delegate;
               Handler graphHandler = equalizer.graphHandler;
               if (graphHandler != null) {
                  // Pending what-1 and what-2 messages are dropped before what 1 is sent again, so
                  // one what-1 message is queued at a time.
                  graphHandler.removeMessages(1);
                  equalizer.graphHandler.removeMessages(2);
                  equalizer.graphHandler.sendEmptyMessage(1);
               }
            }

            return;
         }
         case 18: {
            okhttp3.internal.ws.RealWebSocket loop = (okhttp3.internal.ws.RealWebSocket) this.target;
            try {
               // Reads frames until the socket closes. The first IOException fails the web socket.
               loop.loopReader();
            } catch (IOException error) {
               // The web socket is failed with no HTTP response, and the error is not rethrown.
               loop.failWebSocket(error, null);
               return;
            }

            return;
         }
         case 19: {
            DispatchController controller = (DispatchController) this.target;
            controller.getClass();
            // The controller's work is handed to its dispatcher as a DispatchAdapter of kind 15
            // rather than run on this thread.
            DispatchAdapter adapter = new DispatchAdapter(15, controller);
            ((Dispatcher) controller.dispatcher).dispatch(adapter);
            return;
         }
         case 20:
            ((androidx.fragment.app.FragmentActivity) this.target).invalidateOptionsMenu();
            return;
         case 21: {
            androidx.activity.i holder = (androidx.activity.i) this.target;
            Runnable pending = holder.b;
            // The stored runnable runs at most once, because the field is cleared after it runs.
            if (pending != null) {
               pending.run();
               holder.b = null;
            }

            return;
         }
         case 22:
            androidx.activity.k_2.b((androidx.activity.k_2) this.target);
            return;
         case 23:
            loadEmojiMetadata();
            return;
         case 24: {
            androidx.lifecycle.C_2 owner = (androidx.lifecycle.C_2) this.target;
            int resumedCount = owner.b;
            androidx.lifecycle.LifecycleRegistry registry = owner.f;
            // A zero counter b sets flag c and dispatches ON_PAUSE first, so ON_STOP below can
            // follow in the same run.
            if (resumedCount == 0) {
               owner.c = true;
               registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
            }

            // ON_STOP needs both a zero counter a and the flag c, then sets d after dispatching.
            if (owner.a == 0 && owner.c) {
               registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
               owner.d = true;
            }

            return;
         }
         case 25:
            ((View) this.target).requestLayout();
            return;
         case 26: {
            View view = (View) this.target;
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT, a soft request the system may decline.
            ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
            return;
         }
         case 27: {
            DetectionData data = (DetectionData) this.target;
            ClickHandler handler = (ClickHandler) data.handler;
            // Events whose handler was cleared are dropped; the handler is called with true as its
            // third argument.
            if (handler != null) {
               handler.handle((ClickEvent) data.event, (View) data.view, true);
            }

            return;
         }
         case 28: {
            PreferenceQueue queue = (PreferenceQueue) this.target;
            // Locking the deque keeps entries from changing while they are joined and committed.
            synchronized ((ArrayDeque) queue.queue) {
               SharedPreferences.Editor editor = ((SharedPreferences) queue.prefs).edit();
               String key = (String) queue.key;
               StringBuilder builder = new StringBuilder();

               for (String entry : (ArrayDeque<String>) queue.queue) {
                  builder.append(entry);
                  // Every entry is followed by the separator, the last one included; entries a and
                  // b with ";" store "a;b;", and an empty queue stores an empty string.
                  builder.append((String) queue.separator);
               }

               // commit writes synchronously, so the write finishes before the lock is released.
               editor.putString(key, builder.toString()).commit();
            }

            return;
         }
         default: {
            CommandIntent command = (CommandIntent) this.target;
            Log.w("FirebaseMessaging", "Service took too long to process intent: " + command.intent.getAction() + " finishing.");
            // trySetResult completes the task only if it is not already complete, so a late finish
            // does not throw.
            command.taskSource.trySetResult(null);
            return;
         }
      }
   }
}
