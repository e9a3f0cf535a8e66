/*
 * Wraps a ViewContainer render node as a scriptable scene object. Position, rotation, scale, alpha
 * and render state are forwarded to the node, while visibility, a uniform scale factor, animators
 * and callbacks are kept here. Each frame, drawFrame runs the pre-draw hook, steps the animators
 * or the frame callback, draws through the draw callback or the node, and then drops animators
 * queued for removal. bindScript registers the actor with the script registry and installs frame,
 * draw, lifecycle and touch callbacks for whichever script functions exist, and call lets scripts
 * read and change the actor by name. Most methods dereference node, so it must be set before use
 * and must not be used after dispose.
 */
package app.scene2;

import android.text.TextUtils;

import app.scene.GameEngine;
import app.scene.RenderLoop.ActiveListener;
import app.scene.RenderLoop.TouchListener;
import app.scene.RenderLoop.VisibilityListener;
import app.script.ScriptValue;
import app.scene3d.TextureLoader;
import app.scene3d.ViewContainer;
import app.script3.ScreenUnits;
import app.touch.ThemeFlags;
import app.validation.FunctionCall;
import app.validation.TemplateEngine;
import render5.Vector3;
import screen.ScreenMetrics;
import ui.animation.Action;
import ui.animation.Tween;

import java.util.ArrayList;
import java.util.Map;

public class Actor implements FunctionCall {

    protected GameEngine app;
    /**
     * Last uniform scale pushed to the node: baseScale times the unit factor passed to
     * setScaleUnit.
     */
    protected float scale = 1;
    /**
     * Multiplier that setScaleUnit applies to its argument; set by setScale or setBaseScale.
     */
    private float baseScale = 1;
    /**
     * Gates drawFrame only; it is separate from the node's own visibility that
     * hasVisibleDescendant checks.
     */
    protected boolean visible = true;
    private ArrayList<Action> animators = new ArrayList<>();
    /**
     * Removal goes through this queue so that animators is not shrunk while updateAnimators walks
     * it by index; removeFinishedAnimators empties it.
     */
    private ArrayList<Action> removedAnimators = new ArrayList<>();
    protected ViewContainer node;
    protected ContainerNode parent;
    /**
     * Runs only on frames where no animators are active, as updateAnimators shows.
     */
    protected FrameCallback frameCallback;
    /**
     * When set, drawFrame calls this instead of drawNode.
     */
    protected DrawCallback drawCallback;
    protected TouchListener touchListener;

    public Actor(GameEngine app) {
        this.app = app;
    }

    public Actor(final GameEngine app, ViewContainer node) {
        this.app=app;
        setNode(node);
    }

    /**
     * Applies optional attributes from a string map, each present key parsed and set and each
     * absent key left as is; a null map or actor returns the actor unchanged. Malformed numbers
     * throw NumberFormatException from the parse calls, while Boolean.parseBoolean gives false for
     * anything but "true" in any case. "scale" goes through setScale, so it also resets the unit
     * factor to 1.
     */
    public static Actor applyAttributes(Map<String, String> attrs, Actor actor) {
        if (actor==null||attrs==null) return actor;
        if (attrs.containsKey("scale")) {
            actor.setScale(Float.parseFloat(attrs.get("scale")));
        }
        if (attrs.containsKey("alpha")) {
            actor.setAlpha(Float.parseFloat(attrs.get("alpha")));
        }
        if (attrs.containsKey("rotationx")) {
            actor.getRotation().x = Float.parseFloat(attrs.get("rotationx"));
        }
        if (attrs.containsKey("rotationy")) {
            actor.getRotation().y = Float.parseFloat(attrs.get("rotationy"));
        }
        if (attrs.containsKey("depthTestEnabled")) {
            actor.setDepthTestEnabled(Boolean.parseBoolean(attrs.get("depthTestEnabled")));
        }
        if (attrs.containsKey("x")) {
            actor.getPosition().x = Float.parseFloat(attrs.get("x"));
        }
        if (attrs.containsKey("y")) {
            actor.getPosition().y = Float.parseFloat(attrs.get("y"));
        }
        if (attrs.containsKey("z")) {
            actor.getPosition().z = Float.parseFloat(attrs.get("z"));
        }
        if (attrs.containsKey("facetype")) {
            actor.setRenderFaceType(Integer.parseInt(attrs.get("facetype")));
        }
        if (attrs.containsKey("cullface")) {
            // The value is inverted: cullface="true" calls setCullEnabled(false).
            actor.setCullEnabled(!Boolean.parseBoolean(attrs.get("cullface")));
        }
        // Shaders are set only when both names are present; one alone is ignored.
        if (attrs.containsKey("shader_v") && attrs.containsKey("shader_f")) {
            actor.setShaders(attrs.get("shader_v"), attrs.get("shader_f"));
        }
        return actor;
    }

    /**
     * For example, base 2 and value 0.5 give a node uniform scale of 1.
     */
    public void setBaseScale(float base, float value) {
        baseScale = base;
        setScaleUnit(value);
    }

    public void setCullEnabled(boolean value) {
        this.node.setCullFace(value);
    }

    public void setDepthTestEnabled(boolean value) {
        this.node.setDepthTest(value);
    }

    public ViewContainer getNode() {
        return node;
    }

    public void setRenderFaceType(int type) {
        this.node.setFaceType(type);
    }

    public int getAnimatorCount() {
        return animators.size();
    }

    public void removeAllAnimators() {
        stopAllAnimators();
    }

    /**
     * Skips the draw only when alpha is exactly 0.
     */
    public void drawNode() {
        if (node.getAlpha() != 0) {
            node.draw();
        }
    }

    public ArrayList<Action> getAnimators() {
        return animators;
    }

    public void onEnter() {
    }

    public void onLoad() {
    }

    public Actor getParent() {
        return parent;
    }

    /**
     * ArrayList.remove(Object) drops the first equal element; addAnimator keeps duplicates out, so
     * each queued action leaves the list entirely.
     */
    public void removeFinishedAnimators() {
        if (!removedAnimators.isEmpty()) {
            for (int i = 0; i < removedAnimators.size(); i++) {
                animators.remove(removedAnimators.get(i));
            }
            removedAnimators.clear();
        }
    }

    /**
     * Queues every animator and then flushes the queue at once, so animators is empty on return.
     */
    public void stopAllAnimators() {
        if (!animators.isEmpty()) {
            for (int i = 0; i < animators.size(); i++) {
                removeAnimator(animators.get(i));
            }
        }
        removeFinishedAnimators();
    }

    /**
     * The frame callback is the fallback: while any animator is active, the script's onDrawStart
     * or onUpdate installed by bindScript does not run.
     */
    public void updateAnimators() {
        if (!animators.isEmpty()) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).step();
            }
        } else if (frameCallback != null) {
            frameCallback.onFrame();
        }
    }

    public Vector3 getRotation() {
        return node.getRotation();
    }

    public Vector3 getPosition() {
        return node.getPosition();
    }

    public Vector3 getScale() {
        return node.getScale();
    }

    public float getAlpha() {
        return node.getAlpha();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Set by bindScript; the touch paths also use it, so bindTouchScripts expects bindScript to
     * have run first.
     */
    protected TemplateEngine scriptEnv;
    /**
     * Script instance handle from createInstance, passed to every executeFunction, runFunction and
     * setVariable call.
     */
    protected int scriptRef = 0;
    protected String scriptName;
    /**
     * Script function names supplied through the setTouchListener script call; an empty or null
     * name turns that touch phase off.
     */
    private String touchDownScript;
    private String touchMoveScript;
    private String touchUpScript;

    /**
     * Returns true if the node itself is visible, otherwise checks only its direct children, not
     * deeper levels.
     */
    public boolean hasVisibleDescendant() {
        boolean found = false;
        if (node.isVisible()) {
            found = true;
        } else {
            if (node.getChildCount() > 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    if (node.getChild(i).isVisible()) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    public void onFrameEnd() {
    }

    @Override
    public ScriptValue call(String name, ScriptValue... args) {
        if ("setX".equals(name)) {
            getPosition().x = args[0].floatValue;
        } else if ("setY".equals(name)) {
            getPosition().y = args[0].floatValue;
        } else if ("setZ".equals(name)) {
            getPosition().z = args[0].floatValue;
        } else if ("setXdp".equals(name)) {
            // The dp variants convert through ScreenUnits.toPixels before storing, so a script can
            // pass density-independent values.
            getPosition().x = ScreenUnits.toPixels(args[0].floatValue);
        } else if ("setYdp".equals(name)) {
            getPosition().y = ScreenUnits.toPixels(args[0].floatValue);
        } else if ("setZdp".equals(name)) {
            getPosition().z = ScreenUnits.toPixels(args[0].floatValue);
        } else if ("setRotationX".equals(name)) {
            getRotation().x = args[0].floatValue;
        } else if ("setRotationY".equals(name)) {
            getRotation().y = args[0].floatValue;
        } else if ("setRotationZ".equals(name)) {
            getRotation().z = args[0].floatValue;

        } else if ("setScale".equals(name)) {
            setScale(args[0].floatValue);

        } else if ("setScaleX".equals(name)) {
            getScale().x = args[0].floatValue;
        } else if ("setScaleY".equals(name)) {
            getScale().y = args[0].floatValue;
        } else if ("setScaleZ".equals(name)) {
            getScale().z = args[0].floatValue;
        } else if ("setScaleAll".equals(name)) {

            float x = args[0].floatValue;
            float y = args[1].floatValue;
            float z = args[2].floatValue;
            getScale().set(x, y, z);

        } else if ("setAlpha".equals(name)) {
            setAlpha(args[0].floatValue);
        } else if ("setVisible".equals(name)) {
            setVisible(args[0].boolValue);
        } else if ("setScaleUnit".equals(name)) {
            setScaleUnit(args[0].floatValue);

        } else if ("setDepthTestEnabled".equals(name)) {
            setDepthTestEnabled(args[0].boolValue);
        } else if ("setRenderFaceType".equals(name)) {
            // The float is truncated toward zero, so 2.9 becomes face type 2.
            setRenderFaceType((int) args[0].floatValue);
        } else if ("setLightPosition".equals(name)) {
            setLightPosition(args[0].floatValue, args[1].floatValue, args[2].floatValue);

        } else if ("getX".equals(name)) {
            return new ScriptValue(getPosition().x);
        } else if ("getY".equals(name)) {
            return new ScriptValue(getPosition().y);
        } else if ("getZ".equals(name)) {
            return new ScriptValue(getPosition().z);

        } else if ("getRotationX".equals(name)) {
            return new ScriptValue(getRotation().x);
        } else if ("getRotationY".equals(name)) {
            return new ScriptValue(getRotation().y);
        } else if ("getRotationZ".equals(name)) {
            return new ScriptValue(getRotation().z);

        } else if ("getScaleX".equals(name)) {
            return new ScriptValue(getScale().x);
        } else if ("getScaleY".equals(name)) {
            return new ScriptValue(getScale().y);
        } else if ("getScaleZ".equals(name)) {
            return new ScriptValue(getScale().z);
        } else if ("getAlpha".equals(name)) {
            return new ScriptValue(getAlpha());
        } else if ("getVisible".equals(name)) {
            return new ScriptValue(isVisible());

        } else if ("dispatchDraw".equals(name)) {
            drawFrame();

        } else if ("draw".equals(name)) {
            drawNode();

        } else if ("addAnimator".equals(name)) {
            addAnimator((Action) args[0].objectValue);
        } else if ("removeAnimator".equals(name)) {
            removeAnimator((Action) args[0].objectValue);
        } else if ("removeAllAnimators".equals(name)) {
            removeAllAnimators();
        } else if ("addRepeatAnimator".equals(name)) {
            // A non-Tween argument is ignored; the repeat count is truncated to an int before the
            // tween is added.
            if (args[0].objectValue instanceof Tween) {
                Tween tween = (Tween) args[0].objectValue;
                tween.setRepeatCount((int) args[1].floatValue);
                addAnimator(tween);
            }
        } else if ("hasAnimator".equals(name)) {
            if (animators.isEmpty()) return new ScriptValue(false);
            return new ScriptValue(true);
        } else if ("getAnimatorNum".equals(name)) {
            return new ScriptValue(getAnimatorCount());
        } else if ("setTouchListener".equals(name)) {

            // All three names are required, and the listener is rebuilt from them right away.
            touchDownScript = args[0].stringValue;
            touchMoveScript = args[1].stringValue;
            touchUpScript = args[2].stringValue;
            bindTouchScripts(touchDownScript, touchMoveScript, touchUpScript);
        }
        return null;
    }

    /**
     * Final so that subclasses hook onDispose instead, which runs first while node still exists.
     * Afterwards node is null, so node-backed calls such as drawNode or getPosition throw.
     */
    public final void dispose() {
        onDispose();
        if (node != null) {
            node.release();
            node = null;
        }
        frameCallback = null;
    }

    public void onDispose() {
    }

    public abstract static class FrameCallback {
        public abstract void onFrame();
    }

    public abstract static class DrawCallback {
        public abstract void onDraw();
    }

    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setAlpha(float value) {
        this.node.setAlpha(value);
    }

    public void setScale(float value) {
        setBaseScale(value, 1);
    }

    public void setScaleUnit(float value) {
        // For example, a base of 3 and a value of 0.5 store a scale of 1.5 and push it to the
        // node.
        this.scale = baseScale * value;
        this.node.setUniformScale(scale);
    }

    /**
     * Only actors with a touch listener can be picked; returns this when the node's hit test
     * yields a non-null result, otherwise null.
     */
    public Actor pick(float screenX, float screenY) {
        Actor pickedEntity = null;

        if (this.getTouchListener() != null) {
            if (node.hitTest(screenX, screenY, false) != null) {
                pickedEntity = this;
            }
        }
        return pickedEntity;
    }

    public void onPreDraw() {
    }

    public void setLightPosition(float x, float y, float z) {
        node.setLightPos(x, y, z);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for the comparison.
     */
    public void setVisible(Boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
        }
    }

    /**
     * Registers this actor under name, creates a script instance, runs init, and then checks which
     * functions the script defines to install matching callbacks. onDrawStart takes precedence
     * over onUpdate, since only one frame callback is kept. The drag and desktop-effect listeners
     * are added only when their start function exists, yet their end handlers call the end
     * function anyway.
     */
    public void bindScript(String name) {
        scriptEnv = app.getRegistry();
        this.scriptName = name;
        scriptEnv.getRegistry().register(name, this);
        this.scriptRef = scriptEnv.createInstance();
        scriptEnv.executeFunction(scriptRef, scriptName, "init");

        if (scriptEnv.hasBody(scriptName, "onDrawStart")) {

            FrameCallback call = new FrameCallback() {
                @Override
                public void onFrame() {
                    scriptEnv.executeFunction(scriptRef, scriptName, "onDrawStart");
                }
            };
            setFrameCallback(call);
        } else if (scriptEnv.hasBody(scriptName, "onUpdate")) {
            FrameCallback call = new FrameCallback() {
                @Override
                public void onFrame() {
                    scriptEnv.executeFunction(scriptRef, scriptName, "onUpdate");
                }
            };
            setFrameCallback(call);
        }


        if (scriptEnv.hasBody(scriptName, "onIconStartDrag")) {
            app.getRenderLoop().addLifecycle(new ActiveListener() {

                @Override
                public void onEnter() {
                    scriptEnv.executeFunction(scriptRef, scriptName, "onIconStartDrag");
                }

                @Override
                public void onExit() {

                    scriptEnv.executeFunction(scriptRef, scriptName, "onIconEndDrag");
                }
            });
        }


        if (scriptEnv.hasBody(scriptName, "onDesktopEffectStart")) {
            app.getRenderLoop().addTickable(new VisibilityListener() {

                @Override
                public void onShow() {
                    scriptEnv.executeFunction(scriptRef, scriptName, "onDesktopEffectStart");
                }

                @Override
                public void onHide() {
                    scriptEnv.executeFunction(scriptRef, scriptName, "onDesktopEffectEnd");
                }
            });

        }


        if (scriptEnv.hasBody(scriptName, "onDraw")) {
            DrawCallback call = new DrawCallback() {
                @Override
                public void onDraw() {
                    scriptEnv.executeFunction(scriptRef, scriptName, "onDraw");
                }
            };
            setDrawCallback(call);
        }


        if (scriptEnv.hasBody(scriptName, "onTouchMove") || scriptEnv.hasBody(scriptName, "onTouchDown") || scriptEnv.hasBody(scriptName, "onTouchUp")) {
            if (scriptEnv.hasBody(scriptName, "onTouchMove")) {
                // Only a script defining onTouchMove sets this global flag; nothing here clears
                // it.
                ThemeFlags.enabled = true;
            }
            setTouchListener(new TouchListener() {

                @Override
                public void onTouchMove(float x, float y) {
                    scriptEnv.setVariable(scriptRef, "onTouchDown_x", new ScriptValue(x));
                    scriptEnv.setVariable(scriptRef, "onTouchDown_y", new ScriptValue(y));
                    scriptEnv.executeFunction(scriptRef, scriptName, "onTouchDown");
                }

                @Override
                public void onTouchDown(float x, float y) {
                    scriptEnv.setVariable(scriptRef, "onTouchMove_x", new ScriptValue(x));
                    scriptEnv.setVariable(scriptRef, "onTouchMove_y", new ScriptValue(y));
                    scriptEnv.executeFunction(scriptRef, scriptName, "onTouchMove");
                }

                @Override
                public void onTouchUp(float x, float y) {
                    scriptEnv.setVariable(scriptRef, "onTouchUp_x", new ScriptValue(x));
                    scriptEnv.setVariable(scriptRef, "onTouchUp_y", new ScriptValue(y));
                    scriptEnv.executeFunction(scriptRef, scriptName, "onTouchUp");
                }
            });
            // Reloads the node after the listener is attached, as bindTouchScripts also does.
            refreshNode();
        }
    }

    /**
     * Goes through ShaderHandle.obtain, so actors using the same engine and shader names share one
     * program.
     */
    public void setShaders(String vname, String fname) {
        ShaderHandle shaderCache = ShaderHandle.obtain(app, vname, fname);
        node.setShader(shaderCache.getProgram());
    }

    /**
     * Replaces any existing touch listener. Each phase sets the raw coordinates and a _GL pair
     * relative to the screen center with y flipped, then runs the named function only if that name
     * is non-empty.
     */
    private void bindTouchScripts(final String downFun, final String moveFun, final String upFun) {

        setTouchListener(new TouchListener() {

            @Override
            public void onTouchMove(float x, float y) {
                if (!TextUtils.isEmpty(downFun)) {
                    scriptEnv.setVariable(scriptRef, "onTouchDown_x", new ScriptValue(x));
                    scriptEnv.setVariable(scriptRef, "onTouchDown_y", new ScriptValue(y));


                    // For example, with center (540, 960), a touch at (600, 900) gives an x_GL of
                    // 60 and a y_GL of 60, so up is positive.
                    scriptEnv.setVariable(scriptRef, "onTouchDown_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
                    scriptEnv.setVariable(scriptRef, "onTouchDown_y_GL", new ScriptValue(ScreenMetrics.centerY - y));

                    scriptEnv.runFunction(scriptRef, downFun);
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                if (!TextUtils.isEmpty(moveFun)) {
                    scriptEnv.setVariable(scriptRef, "onTouchMove_x", new ScriptValue(x));
                    scriptEnv.setVariable(scriptRef, "onTouchMove_y", new ScriptValue(y));

                    scriptEnv.setVariable(scriptRef, "onTouchMove_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
                    scriptEnv.setVariable(scriptRef, "onTouchMove_y_GL", new ScriptValue(ScreenMetrics.centerY - y));

                    scriptEnv.runFunction(scriptRef, moveFun);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                if (!TextUtils.isEmpty(upFun)) {
                    scriptEnv.setVariable(scriptRef, "onTouchUp_x", new ScriptValue(x));
                    scriptEnv.setVariable(scriptRef, "onTouchUp_y", new ScriptValue(y));


                    scriptEnv.setVariable(scriptRef, "onTouchUp_x_GL", new ScriptValue(x - ScreenMetrics.centerX));
                    scriptEnv.setVariable(scriptRef, "onTouchUp_y_GL", new ScriptValue(ScreenMetrics.centerY - y));


                    scriptEnv.runFunction(scriptRef, upFun);
                }
            }
        });
        refreshNode();


    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setTexture(TextureLoader skin) {
        node.setTexture(skin);
    }

    public void setNode(ViewContainer node) {
        this.node = node;
    }

    public void setParent(ContainerNode parent) {
        this.parent = parent;
    }

    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    public void addAnimator(Action tween) {
        // Duplicates, by equals, are ignored; the target is bound before the action joins the
        // list.
        if (!animators.contains(tween)) {
            tween.setTarget(this);
            animators.add(tween);
        }
    }

    public void refreshNode() {
        node.load();
    }

    /**
     * The action stays in animators, and still counts for getAnimatorCount and hasAnimator, until
     * removeFinishedAnimators flushes the queue.
     */
    public void removeAnimator(Action tween) {
        tween.onStart();
        removedAnimators.add(tween);
    }

    /**
     * Does nothing while invisible, so animators do not advance and the frame callback does not
     * run. The removal flush comes after drawing, so actions queued during this frame are dropped
     * before the next one.
     */
    public void drawFrame() {
        if (visible) {
            onPreDraw();
            updateAnimators();
            if (this.drawCallback != null) {
                drawCallback.onDraw();
            } else {
                drawNode();
            }
            removeFinishedAnimators();
            onFrameEnd();
        }
    }

}
