/*
 * Shares one SensorEventListener across channels, with one channel per sensor type holding the
 * latest values and the MatrixListeners for that type. start adds a listener to its channel and
 * registers that sensor. Sensor events copy their values into the matching channel, and
 * deliverValues then passes each channel's fresh values to its listeners once. pause unregisters
 * the sensors but keeps the listeners so resume can register them again; stop also drops the
 * listeners.
 */
package sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

import app.scene.RenderLoop.MatrixListener;

public class SensorDispatcher {
	private boolean started = false;
	private boolean registered = false;
	private boolean gravityAvailable = true;

	private SensorManager sensorManager;
	private SensorEventListener listener;
	private ArrayList<SensorChannel> channels = new ArrayList<SensorChannel>();

	private void registerChannel(SensorChannel channel) {

		if (registered == false) {
			registered = true;
		}

		// Exceptions are caught and ignored. Because the flag is set before the call, such a
		// channel counts as registered until unregisterAll resets it.
		try {
			if (channel.registered == false) {
				switch (channel.type) {
					case Sensor.TYPE_ACCELEROMETER:
						channel.registered = true;
						sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
						break;

					case Sensor.TYPE_GYROSCOPE:
						channel.registered = true;
						sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
						break;
					case Sensor.TYPE_GRAVITY:
						channel.registered = true;
						sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME);
						break;
					case Sensor.TYPE_ROTATION_VECTOR:
						channel.registered = true;
						sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {

		}
	}

	private void unregisterAll(boolean clearValues) {
		// clearValues forces the unregister even when nothing is marked registered; when true it
		// also empties each channel's listener list, though not its values.
		if (registered == true || clearValues == true) {
			sensorManager.unregisterListener(listener);
			registered = false;
			for (int i = 0; i < channels.size(); i++) {
				SensorChannel channel = channels.get(i);
				channel.registered = false;
				if (clearValues == true) {
					channel.clear();
				}
			}
		}
	}

	private void dispatchRequest(MatrixListener matrixListener) {
		// Without a gravity sensor the listener's slot is rewritten to the accelerometer, so it
		// stays on that channel from then on.
		if (matrixListener.slot == Sensor.TYPE_GRAVITY && gravityAvailable == false) {
			matrixListener.slot = Sensor.TYPE_ACCELEROMETER;
		}
		SensorDispatcher.SensorChannel channel = getChannel(matrixListener.slot);
		channel.addListener(matrixListener);
		registerChannel(channel);
	}

	private void registerAllChannels() {
		for (int i = 0; i < channels.size(); i++) {
			registerChannel(channels.get(i));
		}
	}

	public SensorDispatcher(SensorManager sensorManager) {
		super();
		this.sensorManager = sensorManager;

		if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) == null) {
			gravityAvailable = false;
		}

		listener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				// getChannel creates a channel for any unseen type, so every event finds one.
				getChannel(event.sensor.getType()).setValues(event.values);
			}
		};
	}

	public SensorChannel getChannel(int type) {
		for (int i = 0; i < channels.size(); i++) {
			SensorChannel channel = channels.get(i);
			if (channel.type == type) {
				return channel;
			}
		}

		SensorChannel channel = new SensorChannel(type);
		channels.add(channel);
		return channel;
	}

	public void stop() {
		if (started == true) {
			started = false;
			unregisterAll(true);
		}
	}

	public void start(MatrixListener matrixListener) {
		if (started == false) {
			started = true;
		}
		dispatchRequest(matrixListener);
	}

	public void pause() {
		if (started == true) {
			unregisterAll(false);
		}
	}

	public void resume() {
		if (started == true) {
			registerAllChannels();
		}
	}

	public void deliverValues() {
		// Nothing is delivered while paused or stopped, since both leave registered false.
		if (this.registered == true) {
			for (int i = 0; i < channels.size(); i++) {
				channels.get(i).notifyListeners();
			}
		}
	}

	public static class SensorChannel {
		protected int type;
		protected boolean registered;
		/**
		 * At most four values are kept. setValues copies the smaller of the event's length and 4,
		 * e.g. five rotation values keep the first four; slots past a shorter event's length keep
		 * their earlier values.
		 */
		private float values[] = new float[4];
		private boolean hasValues = false;

		ArrayList<MatrixListener> listeners = new ArrayList<MatrixListener>();

		public SensorChannel(int sensorType) {
			super();
			this.type = sensorType;
		}

		public void clear() {
			listeners.clear();
		}

		public void addListener(MatrixListener runnable) {
			if (listeners.contains(runnable) == false) {
				listeners.add(runnable);
			}
		}

		public void setValues(float[] values) {
			hasValues = true;
			int l = values.length >  this.values.length ? this.values.length : values.length;
			for (int i = 0; i < l; i++) {
				this.values[i] = values[i];
			}
		}

		public void notifyListeners() {
			// hasValues ensures each batch is delivered once; listeners receive this shared array
			// itself.
			if (hasValues == true) {
				hasValues = false;
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onMatrixChanged(values);
				}
			}
		}
	}
}
