/*
 * Keeps the latest accelerometer and magnetic field readings, turns them into a rotation matrix
 * and reports its azimuth in degrees. start registers this object for both sensors, but only when
 * the device has both, and stop unregisters it. No heading is reported until each sensor has
 * delivered at least one reading.
 */
package com.fentenix.pas.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass heading from the accelerometer and the magnetic field sensor, in degrees from north
 * (0 to 360), handed to the listener while started.
 */
public class OrientationSensor implements SensorEventListener {

	public interface OrientationListener {
		void onOrientationChanged(float direction);
	}

	private final SensorManager sensorManager;
	private OrientationListener listener;
	private float[] gravity;
	private float[] geomagnetic;
	/**
	 * NaN makes the first comparison false, so the first heading is always reported.
	 */
	private float lastDirection = Float.NaN;

	public OrientationSensor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOrientationListener(OrientationListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (sensorManager == null) {
			return;
		}
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accelerometer != null && magnetic != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values are copied so later events cannot change the stored reading.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		if (gravity == null || geomagnetic == null) {
			return;
		}
		float[] rotation = new float[9];
		// getRotationMatrix returns false when the readings give no usable matrix, such as in free
		// fall, and that event is skipped.
		if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		float[] orientation = new float[3];
		SensorManager.getOrientation(rotation, orientation);
		// The azimuth runs from -π to π radians; adding 360 and taking the remainder maps -90° to
		// 270° and keeps 45° at 45°.
		float direction = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
		// Turns under a degree are not reported.
		if (listener != null && !(Math.abs(direction - lastDirection) < 1f)) {
			lastDirection = direction;
			listener.onOrientationChanged(direction);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
