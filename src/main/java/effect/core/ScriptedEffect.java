/*
 * Runs a scripted visual effect. initialize binds the effect to a new instance in the context's
 * script engine and registers sensor, touch, visibility, lifecycle and settings listeners only for
 * handlers the script defines, each writing its values into instance variables before calling the
 * handler. drawFrame runs per frame: it eases an alpha toward a target picked from the touch
 * pointer id and, while that alpha is above zero, pushes canvas size and alpha into the script and
 * runs its draw functions, then routes touches to the scene node under the finger. initialize must
 * run before drawFrame, since script and sceneId are only set there.
 */
package effect.core;

import android.opengl.GLES20;

import app.graphics.DrawUtils;
import app.scene.GameEngine;
import app.scene.RenderLoop;
import app.scene2.Actor;
import app.script.ScriptValue;
import app.script3.SensorOrientation;
import app.script3.ValueRegistry;
import app.touch.TouchState;
import app.validation.FunctionCall;
import app.validation.TemplateEngine;

import script.command.ScriptNode;

import screen.ScreenMetrics;

public class ScriptedEffect extends EffectGroup implements FunctionCall {
    /**
     * Last values pushed to the script; updateCanvas compares against them so each global is set
     * only on change, and the zero starting values make the first nonzero size always get pushed.
     */
    protected int canvasHeight = 0;
    protected int canvasWidth = 0;
    protected float coreAlpha = 0.0f;
    private float currentAlpha = 1.0f;
    private int sceneId;
    /**
     * Scene node picked at the start of the current press; it stays null when nothing was hit.
     */
    private Actor activeNode = null;
    private RenderLoop.ActiveListener iconListener;
    private TemplateEngine script;
    private RenderLoop.MatrixListener sensorListener;
    private float targetAlpha = 1.0f;
    private String effectName;
    /**
     * True from the first pressed frame that found a node until the release is reported.
     */
    private boolean wasTouching = false;
    private boolean initialized;

    public ScriptedEffect(GameEngine context) {
        super(context);
    }

    private void updateTouchNode() {
        if (getScene() != null) {
            // While pressed with no node taken yet, the pick is retried every frame, so a press
            // that starts over empty space can still reach a node later.
            if (TouchState.isPressed() && !this.wasTouching) {
                float[] scenePos = DrawUtils.toViewCoords(TouchState.getViewX(), TouchState.getViewY());
                this.activeNode = getScene().pick(scenePos[0], scenePos[1]);
            }
            // The first pressed frame with a node calls onTouchMove, later pressed frames call
            // onTouchDown, and the first released frame calls onTouchUp with the current
            // coordinates and forgets the node.
            if (TouchState.isPressed() && this.activeNode != null) {
                if (this.wasTouching) {
                    this.activeNode.getTouchListener().onTouchDown(TouchState.getViewX(), TouchState.getViewY());
                    return;
                }
                this.wasTouching = true;
                this.activeNode.getTouchListener().onTouchMove(TouchState.getViewX(), TouchState.getViewY());
            } else if (this.wasTouching) {
                this.wasTouching = false;
                this.activeNode.getTouchListener().onTouchUp(TouchState.getViewX(), TouchState.getViewY());
                this.activeNode = null;
            }

        }
    }

    @Override
    public ScriptValue call(String method, ScriptValue... args) {
        // Every script call into this effect returns null.
        return null;
    }

    /**
     * Called by drawFrame only while the alpha is above zero, with that alpha as coreAlpha.
     */
    public void updateCanvas(int canvasWidth, int canvasHeight, float coreAlpha) {
        // Alpha is written under two global names and as the drawCore_CoreCurrentAlpha instance
        // variable.
        if (this.coreAlpha != coreAlpha) {
            this.coreAlpha = coreAlpha;
            this.script.setGlobal("CORE_ALPHA", new ScriptValue(coreAlpha));
            this.script.setGlobal("coreCurrentAlpha", new ScriptValue(coreAlpha));
            this.script.setVariable(this.sceneId, "drawCore_CoreCurrentAlpha", new ScriptValue(coreAlpha));

        }
        if (this.canvasWidth != canvasWidth) {
            this.canvasWidth = canvasWidth;
            // Width also goes out as two scales: 1080 gives 1.0 and 2.0, while 720 gives about
            // 0.667 and 1.333.
            float scale = ((float) canvasWidth) / 1080.0f;
            this.script.setGlobal("CANVAS_WIDTH", new ScriptValue(canvasWidth));
            this.script.setGlobal("CANVAS_SCALEXXHDPI", new ScriptValue(scale));
            this.script.setGlobal("CANVAS_SCALE_FROM540", new ScriptValue(((float) canvasWidth) / 540.0f));
            this.script.setGlobal("canvasWidth", new ScriptValue(canvasWidth));
            this.script.setGlobal("canvasScaleXXHDPI", new ScriptValue(scale));
            this.script.setVariable(this.sceneId, "drawCore_width", new ScriptValue(canvasWidth));

        }
        if (this.canvasHeight != canvasHeight) {
            this.canvasHeight = canvasHeight;
            this.script.setGlobal("CANVAS_HEIGHT", new ScriptValue(canvasHeight));

            this.script.setVariable(this.sceneId, "drawCore_height", new ScriptValue(canvasHeight));
            this.script.setGlobal("canvasHeight", new ScriptValue(canvasHeight));

        }
        // init runs once, on the first drawn frame, after the canvas values above are set so init
        // can read them.
        if (!this.initialized) {
            this.initialized = true;
            this.script.executeFunction(this.sceneId, this.effectName, "init");
        }
        // Without a scene the script draws through drawCore; with one, onDrawStart is preferred
        // over onUpdate and then the scene draws itself.
        if (getScene() == null) {
            this.script.executeFunction(this.sceneId, this.effectName, "drawCore");
        } else {
            if (this.script.hasBody(this.effectName, "onDrawStart")) {
                this.script.executeFunction(this.sceneId, this.effectName, "onDrawStart");
            } else if (this.script.hasBody(this.effectName, "onUpdate")) {
                this.script.executeFunction(this.sceneId, this.effectName, "onUpdate");
            }
            getScene().drawFrame();
        }
    }

    public final void drawFrame(int width, int height, float densityScale, float scaledDensity, float[] viewportMatrix) {
        // isReady turns true once a child with a visible descendant has been added.
        if (isReady()) {
            // Only depth is cleared.
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // Pointer id 3 fades the effect out and 0 fades it back in; any other id keeps the current
        // target.
        if (TouchState.getPointerId() == 3) {
            this.targetAlpha = 0.0f;
        } else if (TouchState.getPointerId() == 0) {
            this.targetAlpha = 1.0f;
        }
        // Each frame closes 15% of the gap and snaps once within 0.01: fading from 1 goes 0.85,
        // 0.7225, ... and lands on 0 after 29 frames, since 0.85^29 is below 0.01.
        this.currentAlpha += (this.targetAlpha - this.currentAlpha) * 0.15f;
        if (Math.abs(this.currentAlpha - this.targetAlpha) < 0.01d) {
            this.currentAlpha = this.targetAlpha;
        }
        // At zero alpha no camera matrix is applied and no script draw runs, but touch handling
        // below still does.
        if (this.currentAlpha > 0.0f) {
            this.context.getCamera().applyMatrixWithAlpha(viewportMatrix, this.currentAlpha * 255.0f);
            updateCanvas(width, height, this.currentAlpha);
        }
        updateTouchNode();
    }

    /**
     * Each listener below is created only when the script defines a matching handler, and each
     * writes its values into instance variables prefixed with the handler's name before calling
     * it.
     */
    public void initialize(ScriptNode selectBody) {
        this.script = this.context.getRegistry();
        // sceneId selects this effect's own variable scope for every setVariable and
        // executeFunction call.
        this.sceneId = this.script.createInstance();
        this.effectName = selectBody.getName();
        // Registers this object under the effect name so scripts can reach its call method.
        this.script.getRegistry().register(this.effectName, this);
        // Registration depends on onIconStartDrag alone; onExit calls onIconEndDrag without a
        // separate check.
        if (this.script.hasBody(this.effectName, "onIconStartDrag")) {
            this.iconListener = new RenderLoop.ActiveListener() {
                @Override
                public void onEnter() {
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onIconStartDrag");
                }

                @Override
                public void onExit() {
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onIconEndDrag");
                }
            };
            this.context.getRenderLoop().addLifecycle(this.iconListener);
        }
        // Passes the first three matrix entries as sensorX, sensorY and sensorZ.
        if (this.script.hasBody(this.effectName, "onSensorChanged")) {
            this.sensorListener = new RenderLoop.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] matrix) {
                    if (matrix != null) {
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onSensorChanged_sensorX", new ScriptValue(matrix[0]));
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onSensorChanged_sensorY", new ScriptValue(matrix[1]));
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onSensorChanged_sensorZ", new ScriptValue(matrix[2]));
                        ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onSensorChanged");
                    }
                }
            };
            this.context.getRenderLoop().registerMatrixListener(this.sensorListener, 9);
        }
        // Both sensor handlers assign sensorListener, so when the script defines both, the field
        // holds this one while the first stays registered.
        if (this.script.hasBody(this.effectName, "onRotationVectorSensorChanged")) {
            this.sensorListener = new RenderLoop.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] rotationMatrix) {
                    if (rotationMatrix != null) {
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onRotationVectorSensorChanged_value", new ScriptValue(rotationMatrix));
                        // Besides the raw matrix, the script gets it converted to X, Y and Z
                        // rotation in degrees.
                        float[] cardinal_vector = SensorOrientation.getRotationXYZDegreesArray(rotationMatrix);
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onRotationVectorSensorChanged_x", new ScriptValue(cardinal_vector[0]));
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onRotationVectorSensorChanged_y", new ScriptValue(cardinal_vector[1]));
                        ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onRotationVectorSensorChanged_z", new ScriptValue(cardinal_vector[2]));
                        ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onRotationVectorSensorChanged");
                    }
                }
            };
            this.context.getRenderLoop().registerMatrixListener(this.sensorListener, 11);
        }
        // onShow runs onDesktopEffectStart and onHide runs onDesktopEffectEnd.
        if (this.script.hasBody(this.effectName, "onDesktopEffectStart")) {
            RenderLoop.VisibilityListener visibilityListener = new RenderLoop.VisibilityListener() {
                @Override
                public void onHide() {
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onDesktopEffectEnd");
                }

                @Override
                public void onShow() {
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onDesktopEffectStart");
                }
            };
            this.context.getRenderLoop().addTickable(visibilityListener);
        }
        // Any one of the three touch handlers enables the listener. onTouchMove fills the
        // onTouchDown_ variables and runs onTouchDown, while onTouchDown fills the onTouchMove_
        // ones and runs onTouchMove.
        if (this.script.hasBody(this.effectName, "onTouchMove") || this.script.hasBody(this.effectName, "onTouchDown") || this.script.hasBody(this.effectName, "onTouchUp")) {
            RenderLoop.TouchListener touchListener = new RenderLoop.TouchListener() {
                @Override
                public void onTouchMove(float x, float y) {
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchDown_x", new ScriptValue(x));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchDown_y", new ScriptValue(y));
                    // GL coordinates are relative to the screen center with y flipped: center
                    // (540, 960) and touch (600, 900) give (60, 60).
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchDown_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchDown_y_GL", new ScriptValue(ScreenMetrics.centerY - y));
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onTouchDown");
                }

                @Override
                public void onTouchDown(float x, float y) {
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchMove_x", new ScriptValue(x));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchMove_y", new ScriptValue(y));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchMove_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchMove_y_GL", new ScriptValue(ScreenMetrics.centerY - y));
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onTouchMove");
                }

                @Override
                public void onTouchUp(float x, float y) {
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchUp_x", new ScriptValue(x));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchUp_y", new ScriptValue(y));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchUp_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onTouchUp_y_GL", new ScriptValue(ScreenMetrics.centerY - y));
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onTouchUp");
                }
            };
            this.context.getRenderLoop().addTouchListener(touchListener);
        }
        if (this.script.hasBody(this.effectName, "onSettingsChange")) {
            this.changeListener = new ValueRegistry.ChangeListener() {
                @Override
                public void onChanged(String keyFlag) {
                    // The changed setting's key is stored in onSettingsChange_name before the
                    // handler runs.
                    ScriptedEffect.this.script.setVariable(ScriptedEffect.this.sceneId, "onSettingsChange_name", new ScriptValue(keyFlag));
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onSettingsChange");
                }
            };
            ValueRegistry.getInstance().addListener(changeListener);
        }
        // Any of the four handler names enables the listener, but only onResume and onPause are
        // forwarded.
        if (this.script.hasBody(this.effectName, "onCreate") || this.script.hasBody(this.effectName, "onPause") || this.script.hasBody(this.effectName, "onResume") || this.script.hasBody(this.effectName, "onDestory")) {
            RenderLoop.LifecycleListener lifecycleListener = new RenderLoop.LifecycleListener() {
                @Override
                public void onResume() {
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onResume");
                }

                @Override
                public void onPause() {
                    ScriptedEffect.this.script.executeFunction(ScriptedEffect.this.sceneId, ScriptedEffect.this.effectName, "onPause");
                }
            };
            this.context.getRenderLoop().addStateListener(lifecycleListener);
        }
    }
}
