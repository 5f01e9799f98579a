/*
 * While resumed, it listens to the accelerometer and the magnetometer, recomputes the compass
 * azimuth on each reading, and adds it to the result in putExtras. The listener is registered in
 * onResume only when both sensors exist and is unregistered in onPause.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The camera of CameraActivity for evidence photos. The result also carries "mCameraFacing": the
 * compass direction, in whole degrees from north, that the phone faced when the photo was taken
 * ("" when the device has no such sensors).
 */
public class ForensicsCameraActivity extends CameraActivity implements SensorEventListener {

    private SensorManager mSensorManager;
    private float[] mGravity;
    private float[] mGeomagnetic;
    /**
     * Stays "" until both sensors have reported at least once, and keeps the last value while
     * paused.
     */
    private String mAzimuth = "";

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetic != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned because the framework may reuse an event's array for later
            // events.
            mGravity = event.values.clone();
        } else {
            mGeomagnetic = event.values.clone();
        }
        float[] r = new float[9];
        if (mGravity != null && mGeomagnetic != null && SensorManager.getRotationMatrix(r, null, mGravity, mGeomagnetic)) {
            float[] orientation = new float[3];
            float[] remapped = new float[9];
            // Remapping the Y axis to Z measures the heading of the back camera with the phone
            // held upright, not of the phone's top edge.
            SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
            SensorManager.getOrientation(remapped, orientation);
            // The azimuth comes in radians between -π and π; for example, -90° becomes (-90 + 360)
            // % 360 = 270, and 45° becomes 405 % 360 = 45.
            mAzimuth = String.valueOf((Math.round(Math.toDegrees(orientation[0])) + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void putExtras(Intent result) {
        result.putExtra("mCameraFacing", mAzimuth);
    }
}
