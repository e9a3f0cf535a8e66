/*
 * Creates a SensorDispatcher from the context's sensor service on the first start, then reuses it.
 * start, stop, pause, resume and deliverValues are all forwarded to it. Every call except start
 * does nothing until a dispatcher exists.
 */
package sensor;

import android.content.Context;
import android.hardware.SensorManager;

import app.scene.RenderLoop.MatrixListener;

public class SensorController {
	private Context context;
	private SensorDispatcher dispatcher;

	public SensorController(Context context) {
		super();
		this.context = context;
	}

	private void ensureDispatcher(Context context) {
		if (dispatcher == null) {
			dispatcher = new SensorDispatcher((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		}
	}

	public void stop() {
		if (dispatcher != null) {
			dispatcher.stop();
		}
	}

	public void start(MatrixListener sensorRequest) {
		// The dispatcher survives stop, so a later start reuses it.
		ensureDispatcher(context);
		dispatcher.start(sensorRequest);
	}

	public void deliverValues() {
		if (dispatcher != null) {
			dispatcher.deliverValues();
		}
	}

	public void pause() {
		if (dispatcher != null) {
			dispatcher.pause();
		}
	}

	public void resume() {
		if (dispatcher != null) {
			dispatcher.resume();
		}
	}
}
