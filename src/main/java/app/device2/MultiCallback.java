/*
 * Packs many unrelated Android callbacks into one class. Each instance stores an int kind and an
 * Object target, and every callback casts target to the type it needs: an equalizer fragment, a
 * device wrapper, an activity, a foreground tracker, a file cache and others. If the target has
 * another type, the cast throws ClassCastException. Among the methods, onItemClick and
 * onHeadphoneSelectionChanged branch on kind; the rest rely on the caller having built the
 * instance with the right target. refreshSession and checkForeground detect an expired session and
 * set a pending flag, and startSession logs the new session's events and clears that flag.
 */
package app.device2;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ConfirmDialogListener;

import app.measurement.AccountMgrFactory;
import app.measurement.Accounts;
import app.measurement.AppMeasurementRuntime;
import app.measurement.ForegroundTracker;
import app.measurement.MeasurementComponent;
import app.measurement.SessionStore;

import sxfi.device.SXFIDeviceManager;

import app.equalizer.EqPresets;
import app.equalizer.EqualizerFragment;

import app.login.SearchListFragment;

import app.hpeq.HeadphoneSelectionFragment;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;


import app.ui.ProgressController;


import tasks.AdRotationTask;
import tasks.DeviceCommand;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;

import app.sdk.AppUtils;
import app.util2.MiscUtils;
import app.image.MessageFormatter;

import headprofile.ui.HeadProfileFragment;

import logging.Logger;

import firmware.DeviceEntry;
import app.transfer.TransferTask;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;


import events.EventsDbHelper;


import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * One object can be registered for any of these interfaces. Only the method that matches the
 * interface the caller registered it for will find a target of the type it casts to.
 */
public class MultiCallback extends app.events.DeviceEventListener implements app.hpeq.SearchResultsHost,
		OnGetDataCompleteListener,
		ProgressController,
		app.listeners.ItemTypeProvider,
		OnApplyWindowInsetsListener,
		BarcodeCallback,
		Observer,
		androidx.activity.result.ActivityResultCallback {
	// selects which of the merged callbacks this instance serves
	public final int kind;
	/**
	 * Public and not final, so callers can replace it after construction; the boolean constructor
	 * leaves it null.
	 */
	public Object target;

	/**
	 * Stores kind and receiver exactly as given, with no type check; the check happens later at
	 * the cast in whichever callback runs.
	 */
	public MultiCallback(int kind,Object receiver) {
		this.kind = kind;
		this.target = receiver;
	}

	/**
	 * Only kind is kept here, so target stays null until assigned from outside.
	 */
	public MultiCallback(int kind,boolean receiver) {
		this.kind = kind;
	}

	/**
	 * The component argument is not stored. parseComposition and get() both cast target back to
	 * TaskDispatcher, so this constructor suits those two methods.
	 */
	public MultiCallback(TaskDispatcher fileCache, MeasurementComponent component) {
		this.kind = 0;
		this.target = fileCache;
	}

	/**
	 * Kind 21 gets a metadata builder (used by putText), kind 28 a deque, and any other kind a
	 * media controller callback.
	 */
	public MultiCallback(int kind) {
		this.kind = kind;
		switch (kind){
			case 21:
				// empty MediaMetadata
                this.target = new MediaMetadataCompat.Builder();
                break;
			// Starts empty; no method in this class adds to or reads the deque.
			case 28:
				this.target = new ArrayDeque<>();
				break;
			default:
				// The media controller callback builds its framework callback around itself.
				this.target = new android.support.v4.media.session.MediaControllerCompat.Callback() {
				};
		}

	}

    /**
     * Throws whatever MessageFormatter.unexpectedElement builds from the iterator, which still
     * points before the first element. An empty list returns normally, and a null list throws
     * NullPointerException at iterator().
     */
    public static void assertEmpty(List list) {
        Iterator it = list.iterator();
        if (it.hasNext()) throw MessageFormatter.unexpectedElement(it);
    }

    /** userName 的第一个字符有效*/
	public static MultiCallback fromString(String userName) {
		// The condition holds only for a string of exactly one character, since it must be
		// non-empty and at most one long. For example, "a" becomes forChar('a'), while null, ""
		// and "ab" all fall back to Accounts.UNINITIALIZED.
		return new MultiCallback(6
				,!TextUtils.isEmpty(userName) && userName.length() <= 1
						? AccountMgrFactory.forChar(userName.charAt(0))
						: Accounts.UNINITIALIZED);
	}

	/**
	 * Kind 25, holding a mutable flag set from live; none of the methods here read it.
	 */
	public MultiCallback(boolean live) {
		this.kind = 25;
		this.target = new AtomicBoolean(live);
	}

	/**
	 * Must run off the main thread, which assertNotMainThread enforces. If the store reports the
	 * session expired at timestampMillis, it sets the pending-session flag and flushes app state.
	 * It then records the activity time and starts a session whenever the flag is set.
	 */
	public void refreshSession(long timestampMillis) {
		var monitor = (ForegroundTracker) target;
		monitor.ensureInitialized();
		monitor.assertNotMainThread();
		var runtime = (AppMeasurementRuntime) monitor.runtime;
		var activeSession = runtime.sessionStore;
		AppMeasurementRuntime.ensureSessionStore(activeSession);

		if (activeSession.checkSessionExpired(timestampMillis)) {
			// The store is fetched from the runtime again and checked before the flag is written,
			// rather than reusing the earlier reference.
			activeSession = runtime.sessionStore;
			AppMeasurementRuntime.ensureSessionStore(activeSession);
			activeSession.sessionState.setValue(true);
			runtime.getAppState().flushState();
		}

		AppMeasurementRuntime.ensureSessionStore(activeSession);
		// Recorded on every call, whether or not a new session follows.
		activeSession.activityTracker.record(timestampMillis);

		// The flag can also be true from an earlier call whose startSession returned early because
		// measurement was disabled; that early return leaves the flag set, so the session starts
		// here once measurement is enabled.
		if (activeSession.sessionState.getValue()) {
			startSession(timestampMillis);
		}
	}

	/**
	 * Returns with no changes when measurement is disabled. Otherwise it records activity and logs
	 * the _sid event, stores the session id and clears the pending flag. It then logs _s carrying
	 * _sid, and logs _ssr when a referrer is known.
	 */
	public void startSession(long timestampMillis) {
		var monitor = (ForegroundTracker) target;
		monitor.ensureInitialized();
		var runtime = (AppMeasurementRuntime) monitor.runtime;
        if (!runtime.isMeasurementEnabled()) {
            return;
        }
        SessionStore activeSession = runtime.sessionStore;
        AppMeasurementRuntime.ensureSessionStore(activeSession);
        activeSession.activityTracker.record(timestampMillis);

        // _sid code.
        long uptimeMillis = SystemClock.elapsedRealtime();
        app.measurement.Logger logger = runtime.logger;
        AppMeasurementRuntime.ensureLogger(logger);
        logger.sink.logValue(uptimeMillis, "Session started, time");
        // Integer division truncates to whole seconds; for example, 12345678 ms gives a session id
        // of 12345.
        Long sessionIsn = timestampMillis / 1000L;
        var databaseHelper = runtime.databaseHelper;
        AppMeasurementRuntime.ensureDatabaseHelper(databaseHelper);
        databaseHelper.logSessionEvent(timestampMillis, sessionIsn, "auto", "_sid");
        activeSession = runtime.sessionStore;
        AppMeasurementRuntime.ensureSessionStore(activeSession);
        activeSession.sessionIdHolder.record(timestampMillis / 1000L);

        // Clearing the flag here lets refreshSession start no further session until an expiry
        // check sets the flag again.
        activeSession.sessionState.setValue(false);

        var chainEvent = new Bundle();
        chainEvent.putLong("_sid", sessionIsn);
        AppMeasurementRuntime.ensureDatabaseHelper(databaseHelper);
        databaseHelper.logEventWithParams(timestampMillis, chainEvent, "auto", "_s");

        // _ssr code.
        String sourceReferrer = activeSession.referrerHolder.getReferrer();
        // TextUtils.isEmpty is true for both null and "", so neither produces an _ssr event.
        if (!TextUtils.isEmpty(sourceReferrer)) {
            var ev = new Bundle();
            ev.putString("_ffr", sourceReferrer);
            AppMeasurementRuntime.ensureDatabaseHelper(databaseHelper);
            databaseHelper.logEventWithParams(timestampMillis, ev, "auto", "_ssr");
        }
    }

	/**
	 * Wraps the client in an AdRotationTask and registers a kind-23 TaskDispatcher holding that
	 * task with the client. It returns the same task, so the caller and the client share one
	 * instance.
	 */
	public Object createChannel(DeviceCommand client) {
		AdRotationTask rotationTask = new AdRotationTask(client);
		client.register(new TaskDispatcher(23, rotationTask));
		return rotationTask;
	}

	/**
	 * Clears the graph's band selection and redraws it. If the current effect carries a preset's
	 * name but its gains no longer match that preset, the effect is renamed to the fixed resource
	 * name and the spinner is reselected. It then logs and saves. A null name, a name equal to
	 * that resource, a preset with no gains, or gains that still match all keep the name.
	 */
	@Override
	public void release() {
		var host = (EqualizerFragment) this.target;
		if (host.graphView != null) {
			host.graphView.redrawGraph();
			host.graphView.invalidate();

			// The reverse of dismiss, which selects band 1 with bass on; -1 with bass off means no
			// band is selected.
			host.graphView.selectedBand = -1;
			host.graphView.bassSelected = false;

			host.graphView.redrawGraph();
			host.graphView.invalidate();
		}
		String str = host.currentEffect.name;
		if (str != null &&
				!str.equalsIgnoreCase(EqPresets.getNameByResId(host.getActivity(), 2131886250))) {
			float[] gains = EqPresets.getGains(host.getActivity(), EqPresets.indexOfName(host.getActivity(), host.currentEffect.name));
			if (gains != null && !Arrays.equals(gains, host.currentEffect.gains)) {
				host.currentEffect.name = EqPresets.getNameByResId(host.getActivity(), 2131886250);
				if (host.presetSpinner != null) {
					// The adapter is set again before setSelection, so the spinner shows the
					// renamed entry at the index looked up by its new name.
					host.presetSpinner.setAdapter(host.presetAdapter);
					host.presetSpinner.setSelection(EqPresets.indexOfName(host.getActivity(), host.currentEffect.name));
				}
			}
		}
		// Logging and saving happen on every call, including when no rename took place or the name
		// is null.
		AppUtils.logEqualizerChange("Bass", host.currentEffect.name);
		EqualizerFragment.saveEffect(host);
	}

	/**
	 * Returns null for every view type.
	 */
	public Object createEmptyHolder(int viewType) {
		return null;
	}

	/**
	 * The scan result is not read; each delivered result only pauses the capture.
	 */
	@Override
	public void barcodeResult(BarcodeResult scanResultWrapper) {
		// The capture manager's own callback (preview pause, beep, result) is private to zxing;
		// its public entry point is pausing the capture.
		((CaptureManager) this.target).onPause();
	}

	/**
	 * Drops any queued messages 1 and 2 and posts message 2 one second later. Repeated calls
	 * within that second keep pushing it back, so it fires 1000 ms after the last call. beginDrag
	 * cancels it by clearing message 2.
	 */
	@Override
	public void flush() {
		var host = (EqualizerFragment) target;

		if (host.graphHandler != null) {
			host.graphHandler.removeMessages(1);
			host.graphHandler.removeMessages(2);
			host.graphHandler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	/**
	 * Calls the bar's package-private inset handler by reflection and returns what it returns. If
	 * the method is absent in the library on the classpath, or the call fails, the
	 * IllegalStateException propagates out of inset dispatch instead of returning insets.
	 */
	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		AppBarLayout appBarLayout = (AppBarLayout) this.target;
		// The bar keeps its insets (and its draw flag and layout) in its own handler, which is
		// package-private (a dispatch to the bar would come back to this listener).
		try {
			java.lang.reflect.Method onWindowInsetChanged = AppBarLayout.class.getDeclaredMethod("onWindowInsetChanged", WindowInsetsCompat.class);
			onWindowInsetChanged.setAccessible(true);
			return (WindowInsetsCompat) onWindowInsetChanged.invoke(appBarLayout, insets);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Acts only while the device manager is personalizing or busy. It then reverts the equalizer
	 * to its saved state and blinks the snackbar; the instanceof test also skips a null activity
	 * when the fragment is detached. In any other state the call does nothing.
	 */
	@Override
	public void refresh() {
        	var host = (EqualizerFragment) this.target;
		    var hostActivity = host.getActivity();
		    if (SXFIDeviceManager.getInstance().personalizing || SXFIDeviceManager.getInstance().busy) {
    			host.revertToSaved(false);
    			if (hostActivity instanceof BaseActivity) {
    				((BaseActivity) hostActivity).blinkSnackbar();
    			}
    		}
	}

	/**
	 * Expects target to be a TaskDispatcher whose own target is a Context. Each call builds a new
	 * EventsDbHelper with the current schemaVersion and the fixed database name, so callers do not
	 * share one helper through this method.
	 */
	public Object get() {
		var  context = (Context) ((TaskDispatcher) target).target;
        var  versionCode = EventsDbHelper.schemaVersion;
        return   new EventsDbHelper(versionCode,context,"com.google.android.datatransport.events");
	}

	/**
	 * Only logs a warning naming this object; the casts still throw ClassCastException if input or
	 * target has another type.
	 */
	@Override
	public void onActivityResult(Object input) {
		var result = (androidx.activity.result.ActivityResult) input;
		var fm = (FragmentManager) this.target;
		// The manager's queue of launched fragments is private to androidx.fragment, which delivers
		// results to its fragments through its own launcher.
		Log.w("FragmentManager", "No Activities were started for result for " + this);
	}

	/**
	 * Kind 9 serves the music search list and kind 10 the headphone list; every other kind is
	 * treated as the head profile list.
	 */
	@Override
	public void onItemClick(View view, int position) {
        switch (this.kind) {
			// Clearing focus first takes the cursor out of the search field. The query logged is
			// the fragment's pendingQuery, not the clicked row; with no analytics instance the
			// event is skipped.
			case 9: // "music_search"
				var searchListFragment = (SearchListFragment) this.target;
					searchListFragment.searchView.clearFocus();
					String str = searchListFragment.pendingQuery;
					if (Common.getAnalytics() != null) {
						var logEventBundle = MessageFormatter.buildBundle("search_term", str);
						Common.getAnalytics().logEvent("music_search", logEventBundle);
					}
					return;
			case 10: {
				HeadphoneSelectionFragment headphoneFragment = (HeadphoneSelectionFragment) this.target;
				View editText = headphoneFragment.searchField;
				if (editText != null) {
					editText.clearFocus();
				}
				// The key "input_method" is the value of Context.INPUT_METHOD_SERVICE. The window
				// token comes from the clicked view, which shares a window with the search field.
				InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// If the row has no view with that id, findViewById returns null and the
				// NullPointerException is caught and printed. Only the analytics event is lost,
				// and the method still returns normally.
				try {
					TextView textView = view.findViewById(2131296692);
					String deviceName = textView.getText().toString();
					if (Common.getAnalytics() != null) {
						Bundle selectHeadphoneBundle = new Bundle();
						selectHeadphoneBundle.putString("device", deviceName);
						Common.getAnalytics().logEvent("select_headphone", selectHeadphoneBundle);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return;
			}

			// Refreshes the whole adapter rather than one position, then logs headmap_select with
			// no parameters.
			default:
				HeadProfileFragment headProfileFragment = (HeadProfileFragment) this.target;
				headProfileFragment.adapter.notifyDataSetChanged();
				if (Common.getAnalytics() != null) {
					Common.getAnalytics().logEvent("headmap_select", null);
				}
		}
	}

	/**
	 * Throws ClassCastException unless target is a java.lang.reflect.Type.
	 */
	public Type getType() {
		return (Type) target;
	}

	public void onItemsChanged(List items) {

	}

	/**
	 * A null input is ignored. When the fragment shows as a dialog, its view becomes the dialog's
	 * content. The throw stops a view that already has a parent from also going into the dialog,
	 * and nothing is set when the dialog is null.
	 */
	@Override
	public void onChanged(Object input) {
        if (input == null) {
            return;
        }
        final DialogFragment dlgFrg = (DialogFragment) target;
        if (dlgFrg.getShowsDialog()) {
            final View dialogView = dlgFrg.requireView();
            if (dialogView.getParent() != null) {
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            if (dlgFrg.getDialog() != null) {
                // Level 3 is Log.DEBUG, so the message is built only when debug logging is on for
                // that tag.
                if (Log.isLoggable("FragmentManager", 3)) {
                    Log.d(
                            "FragmentManager",
                            "DialogFragment " + this + " setting the content view on " + dlgFrg.getDialog());
                }
                dlgFrg.getDialog().setContentView(dialogView);
            }
      }
	}

	/**
	 * Saves the starting gains before changing the selection, then selects band 1 with bass on and
	 * redraws before and after that change.
	 */
	@Override
	public void dismiss() {
		var host = (EqualizerFragment) this.target;
		if (host.graphView != null) {
			host.graphView.saveStartGains();
			host.graphView.redrawGraph();
			host.graphView.invalidate();

			host.graphView.selectedBand = 1;
			host.graphView.bassSelected = true;

			host.graphView.redrawGraph();
			host.graphView.invalidate();
		}
    }

	/**
	 * Clamps to [-9, 9]; for example, 12.5 becomes 9.0 and -10 becomes -9.0. A value equal to the
	 * stored bass gain changes nothing but the label.
	 */
	@Override
	public void setProgress(float f) {
        if (f > 9.0f) {
            f = 9.0f;
        }
        if (f < -9.0f) {
            f = -9.0f;
        }
        EqualizerFragment eqFrg = (EqualizerFragment) this.target;
        if (f != eqFrg.currentEffect.bassGain) {
            // Revert is enabled only when going from no unsaved changes to unsaved ones, so later
            // drags do not call it again.
            if (!eqFrg.hasUnsavedChanges) {
                eqFrg.setRevertEnabled(true);
            }
            eqFrg.hasUnsavedChanges = true;
            eqFrg.currentEffect.bassGain = f;

            if (eqFrg.graphView != null) {
                eqFrg.graphView.setBassGain(f, true, true);
				float[] gains = eqFrg.graphView.getEQGains();
				// clone gives the effect its own array, so later edits to the graph's gains do not
				// alter the stored effect.
				eqFrg.currentEffect.gains = gains.clone();
            }
        }
        // Always shows the stored gain with one decimal in the default locale; -9 is shown as
        // "-9.0", or "-9,0" in locales that use a comma.
        eqFrg.bassValueText.setText(String.format(Locale.getDefault(), "%.1f", new Object[]{Float.valueOf(eqFrg.currentEffect.bassGain)}));
	}

	/**
	 * Command 100 clears formatName and queues a type-5 transfer for a non-empty list. That
	 * transfer starts only when eventFlag is 1 and activeEvent is 2 or 4; with a null or empty
	 * list nothing is queued. Command 106 acts only when formatName is set. Any other command logs
	 * a failure and, for event 2, sends head profile 1.
	 */
	@Override
	public void onGetData(int command, byte[] data, List list) {
        CtDeviceWrapper2 ctDeviceWrapper = (CtDeviceWrapper2) this.target;
        if (command == 100) {
            ctDeviceWrapper.formatName = null;
            if (list != null && !list.isEmpty()) {
                Logger.getInstance().log("CtDeviceWrapper> onGetDataCompleteListener> hpList length: " + list.size());
                ctDeviceWrapper.addTransferTask(new TransferTask(5, null, list));
				if (ctDeviceWrapper.eventFlag != 1){
					return;
				}
				if(ctDeviceWrapper.activeEvent != 4 && ctDeviceWrapper.activeEvent != 2) {
					return;
				}
                ctDeviceWrapper.startTransferTask();
            }
		} else if (command == 106) {
            // With formatName null, command 106 does nothing here.
            if (ctDeviceWrapper.formatName != null) {
                Logger.getInstance().log("CtDeviceWrapper> onGetDataCompleteListener> no other hcp format to fallback");
                Logger.getInstance().log("CtDeviceWrapper> onGetDataCompleteListener> Fail to get the headphone Data, status: " + command);
                // Looked up by the wrapper's address; when no config matches, the flag step is
                // skipped and the event-specific step below still runs.
                ProductConfig config = SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(ctDeviceWrapper.address);
                if (config != null) {
                    config.personalized = true;
                }
                // Event 2 falls back to sending head profile 1, event 4 reports personalization as
                // failed, and any other event only logs.
                int event = ctDeviceWrapper.activeEvent;
                if (event == 2) {
                    ctDeviceWrapper.sendHeadProfileToDevice(1);
                } else if (event == 4) {
                    ctDeviceWrapper.handlePersonalizationResult(false);
                }
            }
		} else {
            Logger.getInstance().log("CtDeviceWrapper> onGetDataCompleteListener> Fail to get the headphone Data, status: " + command);
            if (ctDeviceWrapper.activeEvent == 2) {
                ctDeviceWrapper.sendHeadProfileToDevice(1);
            }
        }
	}

	/**
	 * Clears queued messages 1 and 2 and sends message 1 at once, which cancels the delayed
	 * message 2 that flush may have posted.
	 */
	@Override
	public void beginDrag() {
		var host = (EqualizerFragment) this.target;
		if (!(host.overlayMessageShown)) {
			EqualizerFragment.hideOverlayMessage(host);
		}
		if (host.graphHandler != null) {
			host.graphHandler.removeMessages(1);
			host.graphHandler.removeMessages(2);
			host.graphHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Returns null for every view type.
	 */
	public Object findHolder(int viewType) {
		return null;
	}

    /**
     * Picks zip, gzip or plain JSON from the content type or the URL path; a null type counts as
     * JSON. With a cacheKey, it writes the stream to a cache file through the dispatcher and
     * parses that file under the URL key. Without one, it parses the stream directly with no key.
     */
    public LottieResult<LottieComposition> parseComposition(Context context, String url, InputStream inputStream,
                                String contentType, String cacheKey) throws IOException {
        if (contentType == null) contentType = "application/json";

        BtManager btManager;
        final LottieResult<LottieComposition> composition;
        TaskDispatcher fileCache = (TaskDispatcher) this.target;
        // Zip is tested first, so a ".tgs" URL served with a zip content type is parsed as zip.
        // The query is cut off before the extension test, so "a.lottie?v=1" counts as ".lottie".
        if (contentType.contains("application/zip")
                || contentType.contains("application/x-zip")
                || contentType.contains("application/x-zip-compressed")
                || url.split("\\?")[0].endsWith(".lottie")){
            com.airbnb.lottie.utils.Logger.debug("Handling " + contentType + " response.");
            btManager = BtManager.ZIP;
            if (cacheKey != null) {
                File file = fileCache.writeCacheFile(url, inputStream, btManager);
                composition = LottieCompositionFactory.fromZipStreamSync(new ZipInputStream(new FileInputStream(file)),
                        url);
            } else {
                composition = LottieCompositionFactory.fromZipStreamSync(new ZipInputStream(inputStream), null);
            }
        } else if (contentType.contains("application/gzip") || contentType.contains("application/x-gzip")
                || url.split("\\?")[0].endsWith(".tgs")) {
            com.airbnb.lottie.utils.Logger.debug("Handling " + contentType + " response.");
            btManager = BtManager.GZIP;
            if (cacheKey != null) {
                // Cache the input stream.
                File file = fileCache.writeCacheFile(url, inputStream, btManager);
                composition = LottieCompositionFactory.fromJsonInputStreamSync(new GZIPInputStream(new FileInputStream(file)),
                        url);
            } else {
                composition = LottieCompositionFactory.fromJsonInputStreamSync(new GZIPInputStream(inputStream), null);
            }
        } else {
            com.airbnb.lottie.utils.Logger.debug("Handling " + contentType + " response.");
            btManager = BtManager.JSON;
            if (cacheKey != null) {
                File file = fileCache.writeCacheFile(url, inputStream, btManager);
                composition = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(file.getAbsolutePath()), url);
            } else {
                composition = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, null);
            }
        }

        // The cache file is renamed only after a successful parse. A failed parse leaves the file
        // under its ".temp" name.
        if (cacheKey != null && composition.getValue() != null) {
            String filename = TaskDispatcher.cacheFileName(url, btManager, true);
            File temp = new File(fileCache.getCacheDirectory(), filename);
            String absolutePath = temp.getAbsolutePath();
            final String extension = ".temp";
            // Removes every ".temp" occurrence from the path; a path ending in "x.json.temp" ends
            // in "x.json".
            absolutePath = absolutePath.replace(extension, "");
            File file2 = new File(absolutePath);
            boolean renamed = temp.renameTo(file2);
            file2.toString();
            com.airbnb.lottie.utils.Logger.debug("Handling " + contentType + " response.");
            if (!renamed) {
                com.airbnb.lottie.utils.Logger.warning("Unable to rename cache file " + temp.getAbsolutePath() + " to " + file2.getAbsolutePath() + ".");
            }
        }

        return composition;
    }

    /**
     * Any kind other than 0, not only 2, takes the NowPlayingActivity cast.
     */
    public void onHeadphoneSelectionChanged() {
        // Kind 0 is MainActivity's listener (the drawer shows the active device), kind 2 NowPlayingActivity's.
        if (this.kind == 0) {
            ((com.fennolor.apps.superxfiplayer.activities.MainActivity) this.target).refreshNavigationMenu();
            return;
        }
        ((NowPlayingActivity) this.target).updateDeviceInfo();
    }

   	/**
   	 * On success this only logs. On failure it dismisses the progress dialog before showing the
   	 * error dialog, so the two dialogs are not shown together.
   	 */
   	public void onFwDownloadCompleted(boolean success) {
        Logger.logInfo("BaseActivity", "onFWDownloadCompleted>", true);
        if (!success) {
            BaseActivity activity = (BaseActivity) this.target;
            activity.dismissProgressDialog();
            BaseActivity.showErrorDialog(activity, activity.getString(2131886295), activity.getString(2131886293));
        }
    }

	/**
	 * The name is null when no device is active. On failure the progress dialog is dismissed, but
	 * the error dialog appears only if the name is known. On success with a name, the progress
	 * text is updated; on success without one, only the log and warning remain.
	 */
	public void onFwTransferCompleted(boolean success) {
        Logger.logInfo("BaseActivity", "onFWTransferCompleted>", true);
        CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
        String name = null;
        if (activeDevice != null) {
            name = activeDevice.getDeviceName();
        } else {
            Logger.logWarning("BaseActivity", "onFWTransferCompleted> device might be disconnected");
        }
        BaseActivity activity = (BaseActivity) this.target;
        if (!success) {
            activity.dismissProgressDialog();
            if (name != null) {
                BaseActivity.showErrorDialog(activity, activity.getString(2131886295), activity.getString(2131886307, name));
            }
        } else if (name != null) {
            activity.progressPercent.setText(activity.getString(2131886302, name));
        }
    }

	/**
	 * A null info logs a warning and, when a restart is pending and a device is active, shows a
	 * single-button dialog with the device name. A non-null info needs an active device. The
	 * update dialog path runs when a start is pending, no device entry matches, or the entry is
	 * already notified; otherwise setup continues if the firmware check has not finished.
	 */
	public void onFwUpdateAvailable(SXFIFirmwareInfo firmwareInfo) {
        WebView webView;
        Logger.logInfo("BaseActivity", "onFWUpdateAvailable>", true);
        BaseActivity activity =    (BaseActivity) this.target;
        activity.dismissLoadingDialog();

        CtDeviceWrapper2 activeDeviceWrapper = SXFIDeviceManager.getInstance().activeDevice;
        if (firmwareInfo != null) {
            if (activeDeviceWrapper == null) {
                Logger.logWarning("BaseActivity", "onFWUpdateAvailable> device might be disconnected");
                return;
            }
            DeviceEntry activeDeviceInfo = SXFIDeviceManager.getInstance().findDeviceInfo(
                        firmwareInfo.getReadableVerCode(), activeDeviceWrapper.address, activeDeviceWrapper.transport);

            if ((activity.pendingStart)
                    || activeDeviceInfo == null
                    || activeDeviceInfo.notified) {
                // Returns while an earlier device dialog is still showing, so repeat calls do not
                // stack dialogs; firmwareInfo is not stored in that case.
                Dialog dialog2 = activity.deviceDialog;
                if ((dialog2 != null && dialog2.isShowing()))
                    return;

                activity.firmwareInfo = firmwareInfo;
                boolean isFirmwareLatestVer = false;
                // The cached version is read under a key made of the fixed prefix plus the
                // device's cacheKey. For example, a cached "1.2" with a readable code of "1.2"
                // counts as latest, and a missing entry never does.
                Common common = (Common) Common.appContext;
                String deviceUniqueId = activeDeviceWrapper.cacheKey;
                String sharedPreferences = firmwareInfo.getReadableVerCode();
                StringBuilder sb = new StringBuilder();
                sb.append("PenguinPreference_CachedVendorInfosUpdate").append(deviceUniqueId);
                String str = common.preferences.getString(sb.toString(), null);
                if (str != null) {
                    isFirmwareLatestVer = str.equals(sharedPreferences);
                }
                // no firmware to fetch and this version is already cached for the device
                if (!firmwareInfo.isFWAvailable() && isFirmwareLatestVer) {
                    // Setup continues once; if the check is already done, the call just returns.
                    if (!activeDeviceWrapper.fwCheckDone) {
                        activeDeviceWrapper.continueSetupAfterFWUpdateCheck();
                        return;
                    }
                    return;
                }

                /** else -> shows UPDATE dialog for available or presence firmware Version, */
                View inflate = activity.getLayoutInflater().inflate(2131492985, null);

                // title >> title
                TextView title = (TextView) inflate.findViewById(2131296646);
                title.setText(activeDeviceWrapper.getDeviceName());

                // title >> message
                TextView message = (TextView) inflate.findViewById(2131296647);
                message.setText(activity.getString(2131886296, firmwareInfo.getReadableVerCode(), activeDeviceWrapper.getDeviceName()));

                // title >> btn
                Button btnUpdate = (Button) inflate.findViewById(2131296649);
                // Both button labels depend on whether new firmware is available, so the same
                // layout serves an update offer or a notice about the present version.
                int btnUpdateText = (firmwareInfo.isFWAvailable()) ? 2131886299 : 2131886300;
                btnUpdate.setText(btnUpdateText);
                btnUpdate.setOnClickListener(activity.actionClick);

                Button btnCheck = (Button) inflate.findViewById(2131296648);
                int btnCheckText = (firmwareInfo.isFWAvailable()) ? 2131886297 : 2131886301;
                btnCheck.setText(btnCheckText);
                btnCheck.setOnClickListener(activity.altActionClick);

                // Kept on the activity; the showing-dialog check near the top reads this field on
                // later calls.
                activity.deviceDialog = MiscUtils.showDialogWithView(activity, inflate);
                SXFIDeviceManager instance3 = SXFIDeviceManager.getInstance();
                String readableVerCode = firmwareInfo.getReadableVerCode();
                String address2 = activeDeviceWrapper.address;
                SXFIProductTransport transport2 = activeDeviceWrapper.transport;
                // sync internal dialog shown firmware Version
                DeviceEntry deviceInfo = instance3.findDeviceInfo(readableVerCode, address2, transport2);
                // The entry is marked notified once the dialog is shown; that flag is read by the
                // condition that chooses the dialog path.
                if (deviceInfo != null) {
                    deviceInfo.notified = true;
                }

                // The release note is chosen in the system locale's language. Base64 with the
                // "base64" encoding passes the HTML to loadData without '#' or '%' being treated
                // as URL escapes.
                String releaseNote = firmwareInfo.getReleaseNote(activity, Resources.getSystem().getConfiguration().locale.getLanguage());
                if (releaseNote != null) {
                    String encodedHtml = Base64.encodeToString(releaseNote.getBytes(), 1);

                    webView = activity.deviceDialog.findViewById(2131297034);
                    if (webView != null) {
                        // A non-empty note makes the view visible, sizes it from the encoded
                        // string, and makes it transparent with software rendering. An empty one
                        // hides it, and a null note leaves the view as the layout set it.
                        if (encodedHtml != null && !encodedHtml.isEmpty()) {
                            webView.setVisibility(0);
                            webView.loadData(encodedHtml, "text/html", "base64");
							webView.getLayoutParams().height = MiscUtils.calculateListHeight(encodedHtml);
                            webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                            return;
                        }
                        webView.setVisibility(8);
                    }
                }
            }
            else if (!activeDeviceWrapper.fwCheckDone) {
                activeDeviceWrapper.continueSetupAfterFWUpdateCheck();
            }
        }
        else {
            Logger.logWarning("BaseActivity", "onFWUpdateAvailable> no available firmware");
            if (activity.pendingRestart) {
                if (activeDeviceWrapper != null) {
                    Object[] objArr = new Object[1];
                    objArr[0] = activeDeviceWrapper.getDeviceName();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle(2131886304);
                    String dialogMessage = activity.getString(2131886303, objArr);
                    builder.setMessage(dialogMessage);
                    builder.setCancelable(true);
                    builder.setPositiveButton(2131886288, new ConfirmDialogListener(0));
                    builder.show();
                }
            }
        }
    }

    /**
     * Handles no command; it returns false for every input.
     */
    public boolean onCommand(int what, int count, Bundle data) {
        return false;
    }

    /**
     * Keys registered with a type other than text are rejected; unregistered keys are accepted.
     * Target must be the metadata builder made for kind 21.
     */
    public void putText(String key, String value) {
        // The builder rejects keys registered with a type other than text.
        ((MediaMetadataCompat.Builder) target).putText(key, value);
    }

    /**
     * Uses wall-clock time and, unlike refreshSession, has no off-main-thread assertion. On expiry
     * it sets the pending flag, but a session starts here only if the process is in the
     * foreground. Otherwise the flag stays set, and the next refreshSession starts the session.
     */
    public void checkForeground() {
        var monitor = (ForegroundTracker) target;
        monitor.ensureInitialized();

        var runtime = (AppMeasurementRuntime) monitor.runtime;
        SessionStore activeSession = runtime.sessionStore;
        AppMeasurementRuntime.ensureSessionStore(activeSession);

        long now = System.currentTimeMillis();
        if (activeSession.checkSessionExpired(now)) {
            activeSession = runtime.sessionStore;
            AppMeasurementRuntime.ensureSessionStore(activeSession);
            activeSession.sessionState.setValue(true);

           var currentProcessInfo = new ActivityManager.RunningAppProcessInfo();
           // Fills the given object with the calling process's state; importance FOREGROUND means
           // a visible activity or service is in the foreground.
           ActivityManager.getMyMemoryState(currentProcessInfo);
            if (currentProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				var logger = runtime.logger;
				AppMeasurementRuntime.ensureLogger(logger);
				logger.sink.log("Detected application was in foreground");
                startSession(System.currentTimeMillis());
            }
        }
    }
}
