// Stand-in for the maker's map library (com.britelin.digi.views.overlay.compass.InternalCompassOrientationProvider):
// the device heading from the orientation sensor.
package com.britelin.digi.views.overlay.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class InternalCompassOrientationProvider {
    private final SensorManager sensorManager;
    private volatile float azimuth;
    private SensorEventListener listener;

    public InternalCompassOrientationProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts listening; onChange runs after each new heading. False if the device has no such sensor. */
    @SuppressWarnings("deprecation")
    public boolean startOrientationProvider(final Runnable onChange) {
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) : null;
        if (sensor == null) return false;
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                azimuth = event.values[0];
                onChange.run();
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        return sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /** Stops listening. */
    public void stopOrientationProvider() {
        if (listener != null) sensorManager.unregisterListener(listener);
        listener = null;
    }

    /** Degrees clockwise from north. */
    public float getLastKnownOrientation() {
        return azimuth;
    }
}
