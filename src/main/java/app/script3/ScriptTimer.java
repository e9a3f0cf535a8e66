/*
 * Gives scripts a repeating or one-shot timer that calls a named script function. start or
 * startOnce posts a callback to the widget manager after the delay. Each time that callback fires,
 * it queues a task on the engine's render loop under this object's hash code and reposts itself
 * after the period. The queued task calls the host function and removes itself. The inherited
 * scheduling, cancel and purge methods are overridden to throw, so only the script calls drive the
 * timer.
 */
package app.script3;

import app.scene.GameEngine;
import app.script.ScriptValue;
import app.validation.FunctionCall;
import app.validation.TemplateEngine;
import widget.WidgetApp;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class ScriptTimer extends Timer implements FunctionCall {

	private TemplateEngine host;
	private GameEngine context;
	/**
	 * Instance id returned by host.createInstance and passed with every function call on the host.
	 */
	private int hostId;
	private String taskName;

	private long delayMillis; // 延时
	private long periodMillis; // 轮询时间
	private boolean running = false; // 运行状态
	private boolean once;

	private Runnable cleanupTask = null;
	private Runnable scheduledTask;

	/**
	 * Removing the pending callback ends the repost chain. super.purge is called because this
	 * class's own purge throws.
	 */
	private void cancelScheduled() {
		if (cleanupTask != null) {
			WidgetApp.getWidgetManager().removeCallbacks(
				cleanupTask);
			cleanupTask = null;
		}
		super.purge();
	}

	private void scheduleTask(final String task) {
		scheduledTask = new Runnable() {
			@Override
			public void run() {
				// After unint clears the context and host, a run still queued on the render loop
				// skips the call and only does the once check.
				if (context != null && host != null) {
					if (taskName == null) {
						host.runFunction(hostId, task);
					} else {
						host.executeFunction(hostId, taskName, task);
					}
					// The task removes itself after running, so it runs once for each posting of
					// the callback.
					context
					.getRenderLoop()
					.removeTask(
						ScriptTimer.this.hashCode());
				}

				// A one-shot timer stops reposting here. running stays true, so stop must be
				// called before another start or startOnce takes effect.
				if (once) {
					cancelScheduled();
				}
			}
		};

		// 创建任务
		cleanupTask = new Runnable() {
			@Override
			public void run() {
				if (context != null && scheduledTask != null) {
					context
					.getRenderLoop()
					.addTask(
						ScriptTimer.this.hashCode(), scheduledTask);
				}
				// periodMillis is read at each repost, so setPeriod changes the interval of a
				// running timer. delayMillis only applies to the next start.
				if (cleanupTask != null) {
					WidgetApp
					.getWidgetManager()
					.postDelayed(
						cleanupTask, periodMillis);
				}
			}
		};
		WidgetApp.getWidgetManager().postDelayed(
			cleanupTask, delayMillis);
	}

	private void throwUnsupported() {
		throw new RuntimeException("com.ksmobile.launcher.theme.lib.utils.Timer not support this method");
	}

	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		if ("unint".equals(name)) {
			cancelScheduled();
			if (context != null) {
				context
				.getRenderLoop()
				.removeTask(
					ScriptTimer.this.hashCode());
			}
			setContext(null);
			setHost(null);
			scheduledTask = null;
			cleanupTask = null;
			return null;
		} else if ("start".equals(name)) {
			once = false;
			// Without arguments the function named "task" is called; otherwise values[0] names the
			// function. A start while the timer is running is ignored.
			if (values==null) {
				if (running) {
					return null;
				}
				running = true;
				scheduleTask("task");
			} else {
				if (running) {
					return null;
				}
				running = true;
				scheduleTask(values[0].stringValue);
			}
		} else if ("startOnce".equals(name)) {
			once = true;
			if (values==null) {
				if (running) {
					return null;
				}
				running = true;
				scheduleTask("task");
			} else {
				if (running) {
					return null;
				}
				running = true;
				scheduleTask(values[0].stringValue);
			}
		} else if ("stop".equals(name)) {
			if (running == true) {
				cancelScheduled();
				running = false;
			}
		} else if ("setDelay".equals(name)) {
			// Milliseconds given as a float are truncated to long.
			delayMillis = (long) values[0].floatValue;
		} else if ("setPeriod".equals(name)) {
			periodMillis = (long) values[0].floatValue;
		}

		return null;
	}
	
	@Override
	public void cancel() {
		// Throws; timing is done through the widget manager instead.
		throwUnsupported();
	}
	
	public void setHost(TemplateEngine host) {
		this.host = host;
		
		if (this.host != null) {
			hostId = this.host.createInstance();
		}
	}
	
	public void setContext(GameEngine context) {
		this.context = context;
	}
	
	@Override
	public int purge() {
		throwUnsupported();
		return 0;
	}
	
	@Override
	public void schedule(TimerTask task, long delay) {
		throwUnsupported();
	}
	
	@Override
	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		throwUnsupported();
	}
	
	@Override
	public void schedule(TimerTask task, long delay, long period) {
		throwUnsupported();
	}
	
	@Override
	public void scheduleAtFixedRate(TimerTask task, Date time, long period) {
		throwUnsupported();
	}
	
	@Override
	public void schedule(TimerTask task, Date time) {
		throwUnsupported();
	}
	
	@Override
	public void schedule(TimerTask task, Date time, long period) {
		throwUnsupported();
	}
}
