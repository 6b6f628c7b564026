package app.tracking;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

/**
 * Light sensor listener of the capture screen: below 10 lux the low-light overlay and bulb icon are
 * shown, above it they are hidden.
 */
public final class LightSensorListener implements SensorEventListener {
    public static final float LOW_LIGHT_LUX = 10.0f;
    public final EarMappingActivity activity;

    public LightSensorListener(EarMappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
            return;
        }
        int visibility = event.values[0] < LOW_LIGHT_LUX ? View.VISIBLE : View.GONE;
        activity.setViewsVisibilityOnUi(visibility, activity.overlayImage, activity.torchImage);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
