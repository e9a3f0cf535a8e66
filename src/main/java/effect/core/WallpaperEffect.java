/*
 * Connects a script to the wallpaper's render loop and draws it. attach must run first. It creates
 * a script instance and registers this object so the script can call back through call. For each
 * handler the script defines, it adds a listener that copies event values into variables named
 * after that handler and then runs it. Each frame, render records the offset, clears depth,
 * applies the camera matrix and routes touches to the picked actor. It then calls drawFrame, which
 * republishes size globals on change and runs drawWallpaper or the scene.
 */
package effect.core;

import android.hardware.Sensor;
import android.opengl.GLES20;

import app.graphics.DrawUtils;
import app.scene.GameEngine;
import app.scene.RenderLoop;
import app.scene2.Actor;
import app.script.ScriptValue;
import app.script3.SensorOrientation;
import app.script3.ValueRegistry;
import app.touch.ThemeFlags;
import app.touch.TouchState;
import app.validation.FunctionCall;
import app.validation.ScriptState;
import app.validation.TemplateEngine;
import screen.ScreenMetrics;
import script.command.ScriptNode;

public class WallpaperEffect extends EffectGroup implements FunctionCall {
	protected RenderLoop.MatrixListener sensorListener;
	protected RenderLoop.DragListener clickListener;
	protected RenderLoop.TouchListener touchListener;
	protected RenderLoop.ActiveListener iconDragListener;
	protected RenderLoop.VisibilityListener desktopEffectListener;
	/**
	 * Starting at 0 makes the first nonzero size count as a change, so the first frame publishes
	 * sizes and runs init.
	 */
	protected int lastWidth = 0;
	protected int lastHeight = 0;

	private TemplateEngine script;
	private int scriptId;
	private String scriptName;
	private float wallpaperPercent;
	/**
	 * touching is true while a press is routed to touchTarget. The target is picked only at the
	 * start of a press.
	 */
	private boolean touching = false;
	private Actor touchTarget = null;

	public WallpaperEffect(GameEngine context) {
		super(context);
	}
	
	// Routes the current touch state to the actor under the finger.
	private void updateTouchTarget(){
		if (getScene() != null) {
			// A press that picks nothing leaves touching false, so picking is tried again on every
			// pressed frame.
			if (TouchState.isPressed() && !touching) {
				float[] worldCoord = DrawUtils.toViewCoords(TouchState.getViewX(),
						TouchState.getViewY());
				touchTarget = getScene().pick(worldCoord[0], worldCoord[1]);
			}
			if (TouchState.isPressed() && touchTarget != null) {
				// The first routed frame calls the target's onTouchMove, and later pressed frames
				// call its onTouchDown. On release, onTouchUp gets the current view coordinates
				// and the target is dropped.
				if (!touching) {
					touching = true;
					touchTarget.getTouchListener().onTouchMove(TouchState.getViewX(),
							TouchState.getViewY());
				} else {
					touchTarget.getTouchListener().onTouchDown(TouchState.getViewX(),
							TouchState.getViewY());
				}
			} else if (touching) {
				touching = false;
				touchTarget.getTouchListener().onTouchUp(TouchState.getViewX(),
						TouchState.getViewY());
				touchTarget = null;
			}
		}
	}

	@Override
	public ScriptValue call(String method, ScriptValue... args) {
		// Only this exact name is answered, with the latest render offset; any other method
		// returns null.
		if ("getWallpaperPrecent".equals(method)) {
			return new ScriptValue(getPercent());
		}
		return null;
	}

	public void drawFrame(int width,int height){
		// A width change publishes scale ratios and reruns init. Width 1440 gives 1440/1080 ≈
		// 1.333 and 1440/540 ≈ 2.667.
		if (lastWidth != width) {
			lastWidth = width;
			script.setVariable(scriptId, "drawWallpaper_width", new ScriptValue(width));
			script.setGlobal("canvasWidth", new ScriptValue(width));
			script.setGlobal("canvasScaleXXHDPI", new ScriptValue(width / 1080F));
			script.setGlobal("CANVAS_WIDTH", new ScriptValue(width));
			script.setGlobal("CANVAS_SCALEXXHDPI", new ScriptValue(width / 1080F));
			script.setGlobal("CANVAS_SCALE_FROM540", new ScriptValue(width / 540F));
			
			script.executeFunction(scriptId, scriptName, "init");
		}
		// A height change only updates the globals and does not rerun init.
		if (lastHeight != height) {
			lastHeight = height;
			script.setGlobal("canvasHeight", new ScriptValue(height));
			script.setGlobal("CANVAS_HEIGHT", new ScriptValue(height));
		}
		// Without a scene, the script draws everything itself. With one, onDrawStart takes
		// precedence over onUpdate, and at most one of them runs before the scene draws.
		if (getScene() == null) {
			script.executeFunction(scriptId, scriptName, "drawWallpaper");
		} else {
			if(script.hasBody(scriptName, "onDrawStart")) {
				script.executeFunction(scriptId, scriptName, "onDrawStart");
			} else if(script.hasBody(scriptName, "onUpdate")) {
				script.executeFunction(scriptId, scriptName, "onUpdate");
			}
			getScene().drawFrame();
		}
		// Drawn last in the frame, and only while enabled and parsed.
		if (ScriptState.getInstance().isEnabled() && ScriptState.getInstance().isParsed()) {
			ScriptState.getInstance().getResult().drawFrame();
		}		
	}

	public final void render(int width, int height, float offset, float[] matrix) {
		wallpaperPercent = offset;

		// Only the depth buffer is cleared, and only once ready.
		if(isReady()){
			GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		}

		context.getCamera().applyMatrix(matrix);
		updateTouchTarget();
		drawFrame(width, height);
	}

	public void attach(ScriptNode node) {
		script = context.getRegistry();
		scriptId = script.createInstance();
		scriptName = node.getName();

		// Registering under the script's name lets that script reach call, for example to read the
		// offset.
		script.getRegistry().register(scriptName, this);

		if(script.hasBody(scriptName, "onSensorChanged")) {
			sensorListener = new RenderLoop.MatrixListener() {
				@Override
				public void onMatrixChanged(float[] val) {
					// A null reading is dropped without running the handler. Otherwise the three
					// values become separate variables.
					if (val != null) {
						script.setVariable(scriptId, "onSensorChanged_sensorX",
								new ScriptValue(val[0]));
						script.setVariable(scriptId, "onSensorChanged_sensorY",
								new ScriptValue(val[1]));
						script.setVariable(scriptId, "onSensorChanged_sensorZ",
								new ScriptValue(val[2]));
						script.executeFunction(scriptId, scriptName, "onSensorChanged");
					}
				}
			};
			context.getRenderLoop().registerMatrixListener(sensorListener,
					Sensor.TYPE_GRAVITY);
		}

		if(script.hasBody(scriptName, "onRotationVectorSensorChanged")) {
			// If the script defines both sensor handlers, this listener replaces the gravity one
			// in the field, while both stay registered.
			sensorListener = new RenderLoop.MatrixListener() {
				@Override
				public void onMatrixChanged(float[] val) {
					if (val != null) {
						script.setVariable(scriptId, "onRotationVectorSensorChanged_value", new ScriptValue(val));
						// The raw rotation vector is passed as well as its conversion to x, y and
						// z in degrees.
						float[] xyzArray = SensorOrientation.getRotationXYZDegreesArray(val);
						
						script.setVariable(scriptId, "onRotationVectorSensorChanged_x", new ScriptValue(xyzArray[0]));
						script.setVariable(scriptId, "onRotationVectorSensorChanged_y", new ScriptValue(xyzArray[1]));
						script.setVariable(scriptId, "onRotationVectorSensorChanged_z", new ScriptValue(xyzArray[2]));
						
						script.executeFunction(scriptId, scriptName, "onRotationVectorSensorChanged");
					}
				}
			};
			context.getRenderLoop().registerMatrixListener(sensorListener,
					Sensor.TYPE_ROTATION_VECTOR);
		}

		if(script.hasBody(scriptName, "onIconStartDrag")) {
			// Entering runs onIconStartDrag and exiting runs onIconEndDrag. Only the start handler
			// is tested before registering.
			iconDragListener = new RenderLoop.ActiveListener() {
				@Override
				public void onEnter() {
					script.executeFunction(scriptId, scriptName,
							"onIconStartDrag");
				}

				@Override
				public void onExit() {
					script.executeFunction(scriptId, scriptName,
							"onIconEndDrag");
				}
			};
			context.getRenderLoop().addLifecycle(iconDragListener);
		}

		if(script.hasBody(scriptName, "onDesktopEffectStart")) {
			// Show and hide map to onDesktopEffectStart and onDesktopEffectEnd, and the listener
			// is added through addTickable.
			desktopEffectListener = new RenderLoop.VisibilityListener() {
				@Override
				public void onShow() {
					script.executeFunction(scriptId, scriptName,
							"onDesktopEffectStart");
				}
				@Override
				public void onHide() {
					script.executeFunction(scriptId, scriptName,
							"onDesktopEffectEnd");
				}
			};
			context.getRenderLoop().addTickable(desktopEffectListener);
		}

		if(script.hasBody(scriptName, "onClick")) {
			// Each drag event reaches the script as onClick with its x and y.
			clickListener = new RenderLoop.DragListener() {
				@Override
				public void onDrag(float x, float y) {
					script.setVariable(scriptId, "onClick_x", new ScriptValue(x));
					script.setVariable(scriptId, "onClick_y", new ScriptValue(y));
					script.executeFunction(scriptId, scriptName, "onClick");
				}
			};
			context.getRenderLoop().addDragListener(clickListener);
		}

		// One listener serves all three handlers. ThemeFlags.enabled is set only when onTouchMove
		// exists.
		if(script.hasBody(scriptName, "onTouchMove") || script.hasBody(scriptName, "onTouchDown") ||  script.hasBody(scriptName, "onTouchUp")) {
			if(script.hasBody(scriptName, "onTouchMove")){
				ThemeFlags.enabled = true;
			}
			touchListener = new RenderLoop.TouchListener() {

				@Override
				public void onTouchMove(float x, float y) {
					// Callback and handler names are crossed. onTouchMove fills the onTouchDown
					// variables and runs onTouchDown, and onTouchDown runs onTouchMove.
					script.setVariable(scriptId, "onTouchDown_x", new ScriptValue(x));
					script.setVariable(scriptId, "onTouchDown_y", new ScriptValue(y));
					// GL coordinates are centred with y pointing up. With a centre of (540, 960),
					// a touch at (600, 900) gives (60, 60).
					script.setVariable(scriptId, "onTouchDown_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
					script.setVariable(scriptId, "onTouchDown_y_GL", new ScriptValue(ScreenMetrics.centerY - y));
					script.executeFunction(scriptId, scriptName, "onTouchDown");
				}

				@Override
				public void onTouchDown(float x, float y) {
					script.setVariable(scriptId, "onTouchMove_x", new ScriptValue(x));
					script.setVariable(scriptId, "onTouchMove_y", new ScriptValue(y));
					script.setVariable(scriptId, "onTouchMove_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
					script.setVariable(scriptId, "onTouchMove_y_GL", new ScriptValue(ScreenMetrics.centerY - y));
					script.executeFunction(scriptId, scriptName, "onTouchMove");
				}

				@Override
				public void onTouchUp(float x, float y) {
					script.setVariable(scriptId, "onTouchUp_x", new ScriptValue(x));
					script.setVariable(scriptId, "onTouchUp_y", new ScriptValue(y));
					script.setVariable(scriptId, "onTouchUp_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
					script.setVariable(scriptId, "onTouchUp_y_GL", new ScriptValue(ScreenMetrics.centerY - y));
					script.executeFunction(scriptId, scriptName, "onTouchUp");
				}

			};
			context.getRenderLoop().addTouchListener(touchListener);
			
		}
		
		if(script.hasBody(scriptName, "onSettingsChange")){
			// The changed setting's name is set before the handler runs.
			changeListener = new ValueRegistry.ChangeListener() {
				@Override
				public void onChanged(String settingName) {
					script.setVariable(scriptId, "onSettingsChange_name", new ScriptValue(settingName));
					script.executeFunction(scriptId, scriptName, "onSettingsChange");
				}
				
			};
			// The listener goes on the process-wide registry until destroy takes it off.
			ValueRegistry.getInstance().addListener(changeListener);
		}
		
		// Added when any of the four names exists, but the listener forwards only resume and
		// pause.
		if(script.hasBody(scriptName, "onCreate") || script.hasBody(scriptName, "onPause") || script.hasBody(scriptName, "onResume") || script.hasBody(scriptName, "onDestory") ){
			RenderLoop.LifecycleListener lifecycleListener = new RenderLoop.LifecycleListener() {

				@Override
				public void onResume() {
					script.executeFunction(scriptId, scriptName, "onResume");
				}

				@Override
				public void onPause() {
					script.executeFunction(scriptId, scriptName, "onPause");
				}
			};
			context.getRenderLoop().addStateListener(lifecycleListener);
		}
	}

	public float getPercent() {
		return wallpaperPercent;
	}
}
