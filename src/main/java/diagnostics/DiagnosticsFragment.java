/*
 * Shows the diagnostic stage as a status, a description and a button label, and lets the user act
 * through a click listener on the submit button. onResume registers this fragment's reference in
 * the manager's listener set and then shows the manager's current stage, and onPause removes the
 * reference; both work under the set's lock. updateStage picks the three text resources for a
 * stage and, for the first two stage indexes, dismisses the host activity's loading dialog.
 */
package diagnostics;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.sdk.AppUtils;

import app.util.ActionResolver;

import logging.Logger;

public class DiagnosticsFragment extends Fragment {
    public TextView statusText;
    public TextView descriptionText;
    public LinearLayout submitButton;
    public TextView actionText;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public final ViewClickListener2 clickListener = new ViewClickListener2(7, this);
    /**
     * One reference object per fragment, so the same instance is added in onResume and removed in
     * onPause.
     */
    public final DiagnosticsFragmentRef diagnosticListener = new DiagnosticsFragmentRef(this);

    /**
     * Needs onCreateView to have run, because the three text views are written unconditionally.
     */
    public final void updateStage(int stage) {
        FragmentActivity activity = getActivity();
        BaseActivity hostActivity;
        // The host is optional. Without an BaseActivity no dialog is dismissed.
        if (!(activity instanceof BaseActivity)) {
            hostActivity = null;
        } else {
            hostActivity = (BaseActivity)activity;
        }

        int statusTextId = -1;
        int btnTextId = -1;
        int descTextId = -1;

        // ActionResolver.ordinal turns the stage into an index. Index 2 keeps the loading dialog
        // showing and changes only the status text, sharing the description and button text with
        // index 1.
        switch (ActionResolver.ordinal(stage)) {
            case 0:
                if (hostActivity != null) {
                    hostActivity.dismissLoadingDialog();
                }

                statusTextId = 2131886467;
                descTextId = 2131886466;
                btnTextId = 2131886465;
                break;
            case 1:
                if (hostActivity != null) {
                    hostActivity.dismissLoadingDialog();
                }

                statusTextId = 2131886462;
                descTextId = 2131886461;
                btnTextId = 2131886468;
                break;
            case 2:
                statusTextId = 2131886469;
                descTextId = 2131886461;
                btnTextId = 2131886468;
                break;
        }

        statusText.setText(statusTextId);
        descriptionText.setText(descTextId);
        actionText.setText(btnTextId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up from the inflated layout are stored in fields that updateStage uses
        // later.
        View view = inflater.inflate(2131492945, container, false);
        this.statusText = view.findViewById(2131296528);
        this.descriptionText = view.findViewById(2131296526);
        this.submitButton = view.findViewById(2131296775);
        this.actionText = view.findViewById(2131296776);
        LinearLayout button = this.submitButton;
        button.setOnClickListener(this.clickListener);
        return view;
    }

    @Override
    public final void onPause() {
        DiagnosticManager manager = DiagnosticManager.getInstance3();
        DiagnosticsFragmentRef listener = this.diagnosticListener;
        synchronized (manager.listeners) {
            // Pausing without a prior registration only logs a warning.
            if (!manager.listeners.contains(listener)) {
                Logger.warn("DiagnosticManager", "unregisterDiagnosticListener> Clients is never registered.");
            } else {
                manager.listeners.remove(listener);
            }
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppUtils.logScreenView(getActivity(), "DiagnosticsView");
        DiagnosticManager manager = DiagnosticManager.getInstance3();
        DiagnosticsFragmentRef listener = this.diagnosticListener;
        synchronized (manager.listeners) {
            // A second registration of the same reference is logged and ignored, so the set holds
            // it at most once.
            if (!manager.listeners.contains(listener)) {
                manager.listeners.add(listener);
            } else {
                Logger.warn("DiagnosticManager", "registerDiagnosticListener> client is already registered before.");
            }
        }
        // The text is refreshed from the manager's stage on every resume, so changes made while
        // paused are shown.
        updateStage(DiagnosticManager.getInstance3().stage);
    }
}
