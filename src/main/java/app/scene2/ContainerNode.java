/*
 * Scene node that groups child Actors for picking, texturing, drawing and bounds. addChild, which
 * scripts also reach through call, links an actor with no parent into the list. pick, setTexture
 * and drawFrame handle the container first and then walk the children in insertion order.
 * drawFrame pushes GL state, applies the container's alpha and model matrix, draws the children,
 * then pops, so children draw inside the container's state. refreshNode sets the container's
 * bounds to the box around all children.
 */
package app.scene2;

import java.util.ArrayList;

import app.gl3.ErrorUtils;
import app.scene.GameEngine;
import app.scene3d.Drawable2;
import app.scene3d.TextureLoader;
import app.scene3d.ViewContainer;
import app.script.ScriptValue;
import gl.GLUtils2;

/**
 * 空容器
 *
 */
public class ContainerNode extends Actor {
    private ArrayList<Actor> children = new ArrayList<>();
    private UpdateListener updateListener;

    public ContainerNode(GameEngine engine) {
        super(engine, new ViewContainer());
    }

    public void addChild(Actor target) {
        // An actor that already has a parent is reported through ErrorUtils.fail, since each actor
        // is meant to have one parent.
        if (target.getParent() != null) {
            ErrorUtils.fail(this, "addChild error , target parent is not null :" +
                    target.getParent());
        }
        this.children.add(target);
        target.setParent(this);
    }



    @Override
    public ScriptValue call(String method, ScriptValue... args) {
        // Each argument is read as a wrapped Actor. The call still continues to super afterwards,
        // so the base class also sees addChild.
        if ("addChild".equals(method)) {
            for (int i = 0; i < args.length; i ++) {
                this.addChild((Actor)args[i].objectValue);
            }
        }
        return super.call(method, args);
    }

    @Override
    public Actor pick(float x, float y) {
        // A hit on the container itself wins; otherwise the first child in list order that reports
        // a hit is returned, and nested containers recurse the same way.
        Actor ret = super.pick(x, y);
        if (ret == null) {
            for (int i = 0; i < children.size(); i ++) {
                Actor child = children.get(i);
                ret = child.pick(x, y);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return ret;
    }

    @Override
    public void setTexture(TextureLoader loader) {
        super.setTexture(loader);

        // 不可见时，不递归
        if (!isVisible() || !(getAlpha() > 0)) {
            return;
        }

        for (int i = 0; i < children.size(); i ++) {
            Actor child = children.get(i);
            child.setTexture(loader);
        }
    }

    @Override
    public void drawFrame() {

        if (!visible) {
            // 不可见时啥不画
            return;
        }

        onPreDraw();

        GLUtils2.pushState();

        // 更新所有的变换动画器
        updateAnimators();

        // With a draw callback set, the node's own mesh draw and the transparency cull below are
        // both skipped.
        if (drawCallback != null) {
            drawCallback.onDraw();
        } else {

            // 在这里做一下剔除
            if (node.getAlpha() == 0) {
                // Popping here keeps the push and pop balanced on this early exit. The children
                // are not drawn, and onFrameEnd is skipped for the frame.
                GLUtils2.popState();
                removeFinishedAnimators();
                return;
            }

            node.draw();
        }

        // 渲染自己
        GLUtils2.applyState(this.getAlpha(), node.getModelMatrix());


        if (this.updateListener != null) {
            // The listener runs after the container's state has been applied and before any child
            // draws.
            this.updateListener.onUpdate();
        }

        // 渲染子元素
        for (int i = 0; i < children.size(); i++) {
            children.get(i).drawFrame();
        }

        GLUtils2.popState();
        // 移除掉已经完成的变换动画器
        removeFinishedAnimators();

        this.onFrameEnd();
    }

    @Override
    public void refreshNode() {
        // NaN means no child bound yet. The first child with a mesh sets each side, and later ones
        // widen it with min and max. For example, a child spanning x -1..1 at position 0 and
        // another spanning 0..2 at position 3 give l = -1 and r = 5. With no meshed children all
        // six stay NaN and are passed to setBounds as NaN.
        float l = Float.NaN, b = Float.NaN, n = Float.NaN/*-x轴，-y轴*/
                , r = Float.NaN, t = Float.NaN, f = Float.NaN/*+x, +y*/;
        for (int i = 0; i < children.size(); i ++) {
            Actor child = children.get(i);
            Drawable2 childMesh = child.getNode();
            if (childMesh == null) {
                continue;
            }

            // 先提前一下矩阵
            if (!childMesh.isMatrixReady()) {
                // The child's matrix is brought up to date before its extents and position are
                // read.
                childMesh.updateMatrix();
            }

            l = Float.isNaN(l) ? (childMesh.getMinX() + childMesh.getPosition().x) : Math.min(l, childMesh.getMinX() + childMesh.getPosition().x);
            b = Float.isNaN(b) ? (childMesh.getMinY() + childMesh.getPosition().y) : Math.min(b, childMesh.getMinY() + childMesh.getPosition().y);
            n = Float.isNaN(n) ? (childMesh.getMinZ() + childMesh.getPosition().z) : Math.min(n, childMesh.getMinZ() + childMesh.getPosition().z);
            r = Float.isNaN(r) ? (childMesh.getMaxX() + childMesh.getPosition().x) : Math.max(r, childMesh.getMaxX() + childMesh.getPosition().x);
            t = Float.isNaN(t) ? (childMesh.getMaxY() + childMesh.getPosition().y) : Math.max(t, childMesh.getMaxY() + childMesh.getPosition().y);
            f = Float.isNaN(f) ? (childMesh.getMaxZ() + childMesh.getPosition().z) : Math.max(f, childMesh.getMaxZ() + childMesh.getPosition().z);
        }

        // 计算自己的模型框大小
        node.setBounds(l, b, n, r, t, f);
    }

    public interface UpdateListener {
        void onUpdate() ;
    }

}
