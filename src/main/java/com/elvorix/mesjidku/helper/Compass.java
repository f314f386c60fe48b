/*
 * Combines the latest accelerometer and magnetometer readings into a rotation matrix and turns the
 * first orientation angle into a heading for one listener. start registers whichever of the two
 * sensors exist and stop unregisters them, while the started flag makes repeated calls do nothing.
 * Each event updates its own copy of the reading. A heading is emitted only once both kinds have
 * arrived and a matrix can be built from them.
 */
package com.elvorix.mesjidku.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the azimuth (degrees from north, 0 to 360) from the accelerometer and the magnetic
 * field sensor. start and stop may be called more than once.
 */
public class Compass implements SensorEventListener {

    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    private CompassListener listener;
    private SensorManager sensorManager;
    private Sensor gsensor;
    private Sensor msensor;
    private boolean started = false;

    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    private float[] rotation = new float[9];
    private float[] orientation = new float[3];

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Either sensor may be null on a device that lacks it; start then skips it, and with one
        // missing no heading is produced because that has-flag never becomes true.
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (gsensor != null) {
            sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (msensor != null) {
            sensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        // unregisterListener(this) removes both sensors at once. The has-flags and last readings
        // are kept, so after a restart the first event of either kind can already produce a
        // heading.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the first three values are copied, into arrays that keep the last reading
            // between events.
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            hasGeomagnetic = true;
        }

        if (hasGravity && hasGeomagnetic
                && SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            float azimuth = (float) Math.toDegrees(orientation[0]);
            // The angle in degrees lies between -180 and 180; adding 360 and taking the remainder
            // maps it to 0..360, so -90 becomes 270 and 45 stays 45.
            azimuth = (azimuth + 360) % 360;
            if (listener != null) {
                listener.onNewAzimuth(azimuth);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
