/*
 * Wraps a scriptable target, which must be an Actor, and shows or hides it according to an
 * inclusive frame range set through the "setFrame" script call. The constructor hides the target
 * straight away, and any other call name is forwarded to the target unchanged. Each updateFrame
 * call compares the frame index with the range. On the range's first frame, the first pass
 * snapshots the actor's transform, alpha and animators, and later passes reset the actor to that
 * snapshot.
 */
package frames;

import app.scene.GameEngine;

import app.scene2.Actor;

import app.validation.FunctionCall;

import app.script.ScriptValue;

import java.util.ArrayList;

import render5.Vector3;

import ui.animation.Action;

/**
 * Controls element visibility by a certain frame sequences.
 */
public class FrameController<T extends FunctionCall> implements FunctionCall {

    private T target;
    /**
     * Both start at 0 until setFrame runs, so only frame 0 lies in the range.
     */
    private int startFrame, endFrame;
    private Vector3 savedPosition, savedRotation, savedScale;
    private float savedAlpha;


    ArrayList<Action> children;


    public FrameController(GameEngine ge, T target) {
        this.target = target;
        hideFrame();
    }

    private void setRange(int start, int end) {
        this.startFrame = start;
        this.endFrame = end;
    }

    private void showFrame() {
        call("setVisible", new ScriptValue(true));
    }

    @SuppressWarnings("unchecked")
    private void restoreState() {

        // A null saved position marks the first pass: capture a snapshot instead of restoring one.
        if (savedPosition == null) {
            savedPosition = ((Actor) target).getPosition().copy();
            savedRotation = ((Actor) target).getRotation().copy();
            savedScale = ((Actor) target).getScale().copy();
            savedAlpha = ((Actor) target).getAlpha();

            children = (ArrayList<Action>) (((Actor) target).getAnimators().clone());
        } else {
            ((Actor) target).getPosition().x = savedPosition.x;
            ((Actor) target).getPosition().y = savedPosition.y;
            ((Actor) target).getPosition().z = savedPosition.z;
            ((Actor) target).getRotation().x = savedRotation.x;
            ((Actor) target).getRotation().y = savedRotation.y;
            ((Actor) target).getRotation().z = savedRotation.z;
            ((Actor) target).getScale().x = savedScale.x;
            ((Actor) target).getScale().y = savedScale.y;
            ((Actor) target).getScale().z = savedScale.z;
            ((Actor) target).setAlpha(savedAlpha);
            ((Actor) target).stopAllAnimators();
        }
        // restore all children animators
        for (int i = 0; i < children.size(); i++) {
            ((Actor) target).addAnimator(children.get(i));
        }
    }

    private void hideFrame() {
        call("setVisible", new ScriptValue(false));
    }

    @Override
    public ScriptValue call(String method, ScriptValue... args) {
        ScriptValue result = null;
        if ("setFrame".equals(method)) {
            // Frame numbers arrive as floats and are truncated, so setFrame(10.7, 20.0) gives the
            // range 10 to 20; this branch returns null.
            setRange((int) args[0].floatValue, (int) args[1].floatValue);
        } else {
            result = target.call(method, args);
        }
        return result;
    }


    public Actor getTarget() {
        return (Actor) target;
    }

    public void updateFrame(int frameIndex) {
        // With the range 10 to 20, frame 9 or 21 hides, frame 10 shows and restores state, and
        // frame 15 only shows.
        if (frameIndex < startFrame || frameIndex > endFrame) {
            hideFrame();
        } else {
            showFrame();
            if (frameIndex == startFrame) {
                restoreState();
            }
        }
    }
}
