/*
 * Screen for editing a graphic-equalizer effect, where bass and treble sliders, a band graph, a
 * preset spinner and a revert button all show one EqPreset held in currentEffect. onCreateView
 * looks up the views. onActivityCreated wires their listeners, loads the last used effect and
 * keeps a copy in savedEffect as the revert point, and applyEffect pushes any effect into every
 * view. onResume registers the device and GEQ callbacks and onPause removes them and uploads the
 * current effect; saveEffect persists and sends currentEffect only while hasUnsavedChanges is set.
 */
package app.equalizer;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.TaggedDelegate;

import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import app.device.CtDeviceWrapper2;
import app.device.model.TypedWrapper;
import app.device2.MultiCallback;
import app.dispatch.DispatchAdapter;
import app.enums.EnumMappings;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;
import app.sdk.StringUtils;

import logging.Logger;
import observers.PreDrawListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.widgets.EQGraphView;
import com.fennolor.apps.superxfiplayer.widgets.SlideSeekBarView;

import java.util.ArrayList;
import java.util.Locale;

public class EqualizerFragment extends Fragment {

    public View rootView = null;
    public EQGraphView graphView = null;
    public Spinner presetSpinner = null;
    public PresetAdapter presetAdapter = null;
    public SlideSeekBarView bassSeekBar = null;
    public SlideSeekBarView trebleSeekBar = null;
    public TextView revertButton = null;
    public ImageView overlayMessageView = null;
    public TextView overlayMessageText = null;
    public TextView bassValueText = null;
    public TextView trebleValueText = null;
    /**
     * True once the first-use overlay has been dismissed; hideOverlayMessage stores it in shared
     * preferences and onActivityCreated reads it back on the next visit.
     */
    public boolean overlayMessageShown = false;
    /**
     * saveEffect does its work only while this is true, and it clears the flag on every call.
     */
    public boolean hasUnsavedChanges = false;

    /**
     * Created in onCreateView around graphView; onDestroy removes its pending messages 0 and 1.
     */
    public OverlayFadeHandler graphHandler;
    /**
     * The effect being edited and shown; replaced by the last used effect in onActivityCreated and
     * by a fresh copy of savedEffect in revertToSaved.
     */
    public EqPreset currentEffect = null;
    /**
     * Snapshot copied from currentEffect in onActivityCreated; revertToSaved copies out of it, so
     * edits to currentEffect never reach this object.
     */
    public EqPreset savedEffect = null;
    /**
     * Added in onResume and removed in onPause, so it follows the fragment's foreground periods.
     */
    public final DeviceStateListener geqStateCallback =
            new DeviceStateListener(7, /* equalizerFragment= */ this);

    public EqualizerFragment() {
    }

    /**
     * Static helper that takes the fragment explicitly. With unsaved changes it stores
     * currentEffect as custom effect 0, makes it the EqPresetHolder current, stamps lastUpdated,
     * stores it as the last used effect and sends its gains to the device without a forced upload.
     * Both storage calls are skipped when the fragment has no activity. The timestamp is set after
     * the custom-effect write but before setLastUsedEffect, so only the last-used record carries
     * the save time.
     */
    public static void saveEffect(EqualizerFragment fragment) {
        Logger.log("EqualizerFragment", "save()> ", true);
        if (fragment.hasUnsavedChanges) {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                EQUtils.setCustomEffect(activity, 0, fragment.currentEffect);
            }
            EqPresetHolder.setCurrent(fragment.currentEffect);
            fragment.currentEffect.lastUpdated = System.currentTimeMillis();
            if (activity != null) {
                EQUtils.setLastUsedEffect(activity, fragment.currentEffect);
            }
            PlaybackManager.getInstance().setGEQGains(
                    fragment.currentEffect.gains, /* isSendToDevice= */true, /* forceUpload= */false);
        }
        // Cleared even when nothing was saved, so a second call in a row does nothing.
        fragment.hasUnsavedChanges = false;
    }

    /**
     * Hides the first-use overlay and records that in shared preferences, so onActivityCreated
     * keeps it hidden on later visits. The graph path gets a color different from the one
     * onActivityCreated sets while the overlay is visible.
     */
    public static void hideOverlayMessage(EqualizerFragment fragment) {
        fragment.overlayMessageView.setVisibility(View.GONE);
        fragment.overlayMessageText.setVisibility(View.GONE);
        fragment.overlayMessageShown = true;
        SharedPreferences preferences = ((Common) Common.appContext).getSharedPreferences("PenguinPreferencesFile", 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("PenguinPreference_Equalizer_OverlayMessage", true);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
        EQGraphView i0 = fragment.graphView;
        if (i0 != null) {
            i0.setGraphPathColor(fragment.getResources().getColor(2131099838));
        }
    }

    /**
     * Installed as the EqEffectManager callback in onResume and cleared in onPause.
     */
    public final DispatchAdapter deviceCallback = new DispatchAdapter(
            4, /* equalizerFragment= */ this);

    /**
     * Registered on the USB device wrapper in onResume when a device is connected, and
     * unregistered in onPause.
     */
    public final SxfiEventDispatcher geqSetCallback = new SxfiEventDispatcher(7, /* equalizerFragment= */ this);
    /**
     * Registered with SXFIDeviceManager as the GEQ listener while the fragment is resumed.
     */
    public final FragmentHolder geqListener =
            new FragmentHolder(/* equalizerFragment= */ this);

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("EqualizerFragment", "[onCreateView]");
        rootView = inflater.inflate(2131492948, container, false);
        graphView = rootView.findViewById(R.id.graphView);
        presetSpinner = rootView.findViewById(R.id.equalizer_preset_spinner);
        bassSeekBar = rootView.findViewById(R.id.seek_bar);
        trebleSeekBar = rootView.findViewById(R.id.seek_bar_treble);
        revertButton = rootView.findViewById(R.id.revert_settings_button);
        overlayMessageView = rootView.findViewById(R.id.overlay_message_image);
        overlayMessageText = rootView.findViewById(R.id.overlay_message_text_view);
        bassValueText = rootView.findViewById(R.id.value_bass);
        trebleValueText = rootView.findViewById(R.id.value_treble);
        // The handler is bound to graphView, so it has to be created after the view lookup above.
        graphHandler = new OverlayFadeHandler(graphView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // graphHandler is null if onCreateView never ran; removing messages 0 and 1 stops queued
        // ones from reaching the graph after destruction.
        if (graphHandler != null) {
            for (int i = 0; i < 2; i++) {
                graphHandler.removeMessages(i);
            }
        }
        rootView = null;
        Logger.debug("EqualizerFragment", "[onDestroy]", true);
        super.onDestroy();
    }

    /**
     * Undoes each registration made in onResume and uploads currentEffect to the effect manager.
     * For a connected BLE device the gains are also sent with forceUpload true, where saveEffect
     * passes false.
     */
    @Override
    public void onPause() {
        EqEffectManager.getInstance().callback = null;
        EqEffectManager.getInstance().uploadAppData(currentEffect);
        SXFIDeviceManager.getInstance().unregisterGEQListener(geqListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(geqStateCallback);
        if (DeviceManager.getInstance().hasConnectedDevice()) {
            CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            if (usbCtDevice != null) {
                usbCtDevice.unregisterCtDeviceInfoListener(geqSetCallback);
            }
            if (SXFIDeviceManager.getInstance().hasBleDevice()) {
                PlaybackManager.getInstance().setGEQGains(currentEffect.gains, true, true);
            }
        }

        super.onPause();
    }

    /**
     * Each resume re-adds the listeners that onPause removed, so the registrations stay paired
     * over repeated pause and resume cycles. The USB info listener is added only if a device is
     * already connected and the USB wrapper exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logScreenView(getActivity(), "EqualizerView");
        EqEffectManager.getInstance().callback = deviceCallback;
        SXFIDeviceManager.getInstance().registerGEQListener(geqListener);
        DeviceManager.getInstance().registerDeviceInfoListener(geqStateCallback);
        if (DeviceManager.getInstance().hasConnectedDevice()) {
            CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            if (usbCtDevice != null) {
                usbCtDevice.registerCtDeviceInfoListener(
                        geqSetCallback);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug("EqualizerFragment", "[onActivityCreated]", true);
        super.onActivityCreated(savedInstanceState);
        // Defaults to false, so on a first visit the overlay is shown and made touchable.
        SharedPreferences preferences = ((Common) Common.appContext).preferences;
        overlayMessageShown = preferences.getBoolean("PenguinPreference_Equalizer_OverlayMessage", false);
        if (overlayMessageShown) {
            overlayMessageView.setVisibility(View.GONE);
            overlayMessageText.setVisibility(View.GONE);
        } else {
            overlayMessageView.setVisibility(View.VISIBLE);
            overlayMessageText.setVisibility(View.VISIBLE);
            overlayMessageView.setOnTouchListener(new SwitchTouchListener(0, this));
        }
        if (bassSeekBar != null) {
            bassSeekBar.setOnSeekBarChangeListener(new MultiCallback(8, /* equalizerFragment= */ this));
            // Both sliders span -9 to 9; redraw and invalidate run after the range change so the
            // new bounds are drawn.
            bassSeekBar.maxValue = 9;
            bassSeekBar.minValue = -9;
            bassSeekBar.redraw();
            bassSeekBar.invalidate();
            bassSeekBar.setColor(getResources().getColor(2131099708));
            bassSeekBar.setSecondaryColor(getResources().getColor(2131099709));
        }

        if (trebleSeekBar != null) {
            trebleSeekBar.setOnSeekBarChangeListener(new TaggedDelegate(9, /* equalizerFragment= */ this));
            trebleSeekBar.maxValue = 9;
            trebleSeekBar.minValue = -9;
            trebleSeekBar.redraw();
            trebleSeekBar.invalidate();
            trebleSeekBar.setColor(getResources().getColor(2131100719));
            trebleSeekBar.setSecondaryColor(getResources().getColor(2131100720));
        }

        if (graphView != null) {
            // While the overlay is up, the graph path uses a separate color, which
            // hideOverlayMessage replaces.
            if (!overlayMessageShown) {
                graphView.setGraphPathColor(getResources().getColor(2131099839));
            }
            graphView.setValueChangedListener(new TypedWrapper(11, /* equalizerFragment= */ this));
        }

        if (presetSpinner != null) {
            presetSpinner.setOnTouchListener(new SwitchTouchListener(1, this));
            final FragmentActivity host = requireActivity();
            ArrayList<String> presetNames = new ArrayList<>();
            // Labels are resolved in list order, so spinner position i shows the name from nameIds
            // entry i.
            for (Integer nameResId : (ArrayList<Integer>) EqPresets.nameIds) {
                presetNames.add(host.getString(nameResId.intValue()));
            }
            presetAdapter = new PresetAdapter(this,
                    host, presetNames);
            presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            presetSpinner.setAdapter(presetAdapter);
            presetSpinner.setOnItemSelectedListener(new SwitchItemSelectedListener(/* tyepId= */ 0, this));
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new PreDrawListener(
                            1, /* equalizerFragment= */ this));
        }
        final FragmentActivity host = getActivity();
        if (revertButton != null) {
            revertButton.setOnClickListener(new RevertClickListener(this, host));
        }

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            currentEffect = EQUtils.getLastUsedEffect(activity);
        }
        // savedEffect is copied only after loading, which makes the loaded effect the revert
        // target.
        applyEffect(currentEffect);
        savedEffect = EQUtils.copyEffectData(currentEffect);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
     */
    public final void setRevertEnabled(boolean z) {
        View n0 = revertButton;
        if (n0 != null) {
            n0.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
            revertButton.setEnabled(z);
        }
    }

    /**
     * Pushes one effect into each view that exists, null-checking each because any of them may be
     * missing. It does not change currentEffect or hasUnsavedChanges and sends nothing to the
     * device.
     */
    public final void applyEffect(EqPreset effect) {
        Logger.log("EqualizerFragment", "setValues()> effect: " + effect, true);
        final SlideSeekBarView l0 = bassSeekBar;
        if (l0 != null) {
            l0.setProgress(effect.bassGain);
        }

        final SlideSeekBarView m0 = trebleSeekBar;
        if (m0 != null) {
            m0.setProgress(effect.trebleGain);
        }

        final TextView q0 = bassValueText;
        if (q0 != null) {
            // One decimal in the default locale, so a gain of 2.5 shows as 2.5, or as 2,5 in
            // locales with a decimal comma.
            q0.setText(String.format(Locale.getDefault(), "%.1f", effect.bassGain));
        }

        final TextView r0 = trebleValueText;
        if (r0 != null) {
            r0.setText(String.format(Locale.getDefault(), "%.1f", effect.trebleGain));
        }

        final EQGraphView i0 = graphView;
        if (i0 != null) {
            i0.setBassGain(effect.bassGain, false, false);
            graphView.setTrebleGain(effect.trebleGain, false, false);
            // A selectedBand of -1 clears any band selection, and the graph gets its own clone of
            // the gains, so graph edits do not write into the effect's array.
            graphView.selectedBand = -1;
            graphView.gains = effect.gains.clone();
            graphView.redrawGraph();
            graphView.invalidate();
        }

        final Spinner j0 = presetSpinner;
        if (j0 != null) {
            // The adapter is set again before selecting, and the position comes from matching
            // effect.name against the preset names.
            j0.setAdapter(presetAdapter);
            presetSpinner.setSelection(EqPresets.indexOfName(getActivity(), effect.name));
        }
    }

    /**
     * Returns early with nothing changed when there is no snapshot. Otherwise it shows a fresh
     * copy of savedEffect, leaving the snapshot intact for later reverts, stamps the copy, stores
     * it as the last used effect and sends its gains, with z deciding whether they go to the
     * device. It ends by hiding the revert button.
     */
    public final void revertToSaved(boolean z) {
        Logger.log("EqualizerFragment", EnumMappings.appendBoolean(
                "performRevertEQ> isSendToDevice: ", z), true);
        if (savedEffect == null) {
            return;
        }
        final FragmentActivity host = getActivity();
        currentEffect = EQUtils.copyEffectData(savedEffect);
        applyEffect(currentEffect);
        currentEffect.lastUpdated = System.currentTimeMillis();
        if (host != null) {
            EQUtils.setLastUsedEffect(host, currentEffect);
        }
        PlaybackManager.getInstance().setGEQGains(currentEffect.gains, z, false);
        setRevertEnabled(false);
    }

    /**
     * Does nothing unless the host is a BaseActivity and a device name is given; the name is used
     * only in the log line.
     */
    public final void showGEQNotSupportedSnackbar(String deviceName) {
        Logger.log("EqualizerFragment", StringUtils.concat("showGEQNotSupportedSnackbar> deviceName: ", deviceName));
        FragmentActivity host = getActivity();
        if (!(host instanceof BaseActivity) || deviceName == null) {
            return;
        }
        ((BaseActivity) host).showGEQNotSupportedSnackbar();
    }
}
