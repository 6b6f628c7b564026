/*
 * Turns a long press on the EQ graph into a band choice. Unless the device manager reports work in
 * progress, it focuses and selects the first band near the touch point, then redraws the graph.
 */
package app.ui;

import sxfi.device.SXFIDeviceManager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fennolor.apps.superxfiplayer.widgets.EQGraphView;

public final class EqGraphGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final EQGraphView graph;

    public EqGraphGestureListener(EQGraphView graph) {
        this.graph = graph;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        super.onLongPress(motionEvent);
        SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
        // The press is ignored only while at least one device is listed and the manager is busy or
        // personalizing; with an empty device list it is always handled.
        if (!(sXFIDeviceManager.myDevices.isEmpty()) && (sXFIDeviceManager.busy || sXFIDeviceManager.personalizing)) {
            return;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        EQGraphView eQGraphView = this.graph;
        // Cleared first so that a press away from every band leaves no band focused.
        eQGraphView.focusedBand = -1;
        for (int i2 = 0; i2 < eQGraphView.bands.length; i2++) {
            String[] strArr = EQGraphView.frequencyLabels;
            // Bands 1 and 8 can never be picked; among the rest, the lowest index near the touch
            // wins.
            if (i2 != 1 && i2 != 8 && eQGraphView.isNearBand(x, y, i2)) {
                eQGraphView.focusedBand = i2;
                eQGraphView.focusedBandSelected = true;
                break;
            }
        }
        // Redrawn even when no band was hit, so an earlier focus highlight goes away.
        eQGraphView.redrawGraph();
        eQGraphView.invalidate();
    }
}
