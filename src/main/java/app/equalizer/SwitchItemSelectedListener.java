/*
 * Handles item selection for one of three widgets, chosen by type. On the preset spinner, choosing
 * a preset other than the current one copies its gains into the fragment's effect and graph, sets
 * bass and treble from the graph, saves the result as last used and sends the gains to
 * PlaybackManager. While a registered device is personalizing or busy, the spinner choice is not
 * applied and a snackbar blinks. The popup case selects the row again, and the search case copies
 * the suggestion text into the query field.
 */
package app.equalizer;

import app.ui.callbacks.BaseActivity;

import sxfi.device.SXFIDeviceManager;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import app.ui.SearchInputView;

import app.playback.PlaybackManager;

import app.sdk.AppUtils;

import logging.Logger;

import java.util.Locale;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Type 0 handles the preset spinner of an EqualizerFragment, type 1 a ListPopupWindow, and any other value a
 * SearchInputView.
 */
public final class SwitchItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Fixes which branch runs and the type target is cast to, so a target of the wrong type throws
     * a ClassCastException on the first selection.
     */
    public final int type;
    public final Object target;

    public SwitchItemSelectedListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    private final void onNothingSelectedInPresets(AdapterView parent) {
    }

    private final void onNothingSelectedInPopup(AdapterView parent) {
    }

    private final void onNothingSelectedInSearch(AdapterView parent) {
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (type) {
            case 0: {
                // This text is only logged; the comparison below uses the EqPresets name at the
                // same position.
                String selItemStr = parent.getItemAtPosition(position).toString();
                Logger.debug("EqualizerFragment", "[onItemSelected] " + selItemStr);

                SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                EqualizerFragment fragment = (EqualizerFragment) this.target;
                if (!deviceManager.myDevices.isEmpty() && (deviceManager.personalizing || deviceManager.busy)) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).blinkSnackbar();
                    }

                    break;
                }

                String selectedName = EqPresets.getNameAt(fragment.getActivity(), position);
                // The comparison ignores case, so choosing the current preset again changes
                // nothing and triggers no save or playback update.
                if (selectedName != null && !selectedName.equalsIgnoreCase(fragment.currentEffect.name)) {
                    // Revert is enabled only when the state changes from no unsaved changes to
                    // unsaved changes.
                    if (!fragment.hasUnsavedChanges) {
                        fragment.setRevertEnabled(true);
                    }
                    fragment.hasUnsavedChanges = true;

                    float[] gains = EqPresets.getGains(fragment.getActivity(), position);
                    // The effect and the graph each get their own clone, so editing a band in one
                    // does not change the other or the array returned by getGains.
                    fragment.currentEffect.gains = gains.clone();
                    fragment.currentEffect.name = selectedName;

                    if (fragment.graphView != null) {
                        fragment.graphView.focusedBand = -1;
                        fragment.graphView.gains = gains.clone();
                        fragment.graphView.redrawGraph();
                        fragment.graphView.invalidate();
                    }

                    // The graph's sync gains are clamped to the range -9 to 9, so 10.5 becomes 9.0
                    // and -12 becomes -9.0. Without the graph or a seek bar, the effect's bass or
                    // treble stays unchanged and the text shows the old value.
                    final float maxGain = 9.0F;
                    final float minGain = -9.0F;

                    if (fragment.bassSeekBar != null && fragment.graphView != null) {
                        float gain = fragment.graphView.getBassSyncGain();
                        if(gain > maxGain) {
                            gain = maxGain;
                        }
                        if(gain < minGain) {
                            gain = minGain;
                        }
                        fragment.currentEffect.bassGain = gain;
                        fragment.bassSeekBar.setProgress(gain);
                    }

                    if (fragment.bassValueText != null) {
                        // Shown with one decimal in the default locale, so 2.46 appears as 2.5.
                        fragment.bassValueText.setText(String.format(Locale.getDefault(), "%.1f", fragment.currentEffect.bassGain));
                    }

                    if (fragment.trebleSeekBar != null && fragment.graphView != null) {
                        float gain = fragment.graphView.getTrebleSyncGain();
                        if (gain > maxGain) {
                            gain = maxGain;
                        }
                        if (gain < minGain) {
                            gain = minGain;
                        }
                        fragment.currentEffect.trebleGain = gain;
                        fragment.trebleSeekBar.setProgress(gain);
                    }

                    if (fragment.trebleValueText != null) {
                        fragment.trebleValueText.setText(String.format(Locale.getDefault(), "%.1f", fragment.currentEffect.trebleGain));
                    }

                    // The timestamp is set before saving, so the last-used record carries it.
                    fragment.currentEffect.lastUpdated = System.currentTimeMillis();

                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        // The effect is saved only while the fragment is attached to an activity;
                        // playback is updated either way.
                        EQUtils.setLastUsedEffect(activity, fragment.currentEffect);
                    }

                    PlaybackManager.getInstance().setGEQGains(fragment.currentEffect.gains, true, false);
                    // The flag is cleared after the save and playback update; the revert button
                    // enabled above stays enabled.
                    fragment.hasUnsavedChanges = false;

                    AppUtils.logEqualizerChange("Presets", selectedName);
                }
                break;
            }
            case 1: {
                // Position -1 means no selection and is skipped.
                if (position != -1) {
                    ListPopupWindow popupWindow = (ListPopupWindow) target;
                    if (popupWindow.getListView() != null) {
                        // setSelection shows the list selection again.
                        popupWindow.setSelection(position);
                    }
                }
                break;
            }
            default: {
                SearchInputView searchView = (SearchInputView) this.target;
                // The selected suggestion's text goes into the query field without submitting it.
                CursorAdapter suggestions = searchView.getSuggestionsAdapter();
                // moveToPosition returns false when the position is out of range, and the query is
                // then left unchanged.
                if (suggestions != null && suggestions.getCursor() != null && suggestions.getCursor().moveToPosition(position)) {
                    searchView.setQuery(suggestions.convertToString(suggestions.getCursor()), false);
                }
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        switch (type) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
