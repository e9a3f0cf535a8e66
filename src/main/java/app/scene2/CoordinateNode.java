/*
 * Sprite whose plane is sized in sketch units and which converts its position from design-sketch
 * coordinates (origin at the top-left, y down) into centred, y-up coordinates. The constructor
 * stores the sketch size; passing -1 for both sides makes the plane take the touch view size when
 * it prepares. Scripts trigger the conversion through call, either with an explicit coordinate
 * size or with the 540×960 or 1080×1920 presets.
 */
package app.scene2;

import app.scene.GameEngine;
import app.scene3d.PlaneMesh;
import app.script.ScriptValue;
import app.touch.TouchState;

public class CoordinateNode extends TexturedSprite {
    protected float sketchWidth;
    protected float sketchHeight;
    protected PlaneMesh sprite;

    public CoordinateNode(final GameEngine engine, final float width, final float height) {
        super(engine, null);
        this.setNode(this.sprite = new PlaneMesh(sketchWidth = width, sketchHeight = height) {
            @Override
            public void onPrepare() {
                super.onPrepare();
                // Only the pair -1, -1 triggers this; a single -1 stays as the literal size.
                if (width == -1 && height == -1) {
                    setSize(sketchWidth = TouchState.TouchData.viewWidth, sketchHeight = TouchState.TouchData.viewHeight);
                }
            }
        });
    }

    private void convertCoordinates(float coordWidth, float coordHeight) {
        // Example: coordinate size 1080×1920, sketch 200×100 and position (0, 0) give x = 0 - 540
        // + 100 = -440 and y = 960 - 0 - 50 = 910. The position is changed in place, so converting
        // twice shifts it twice.
        getPosition().x = getPosition().x - coordWidth / 2.0f + sketchWidth / 2.0f;
        // 草图坐标的y轴向下，这里翻转为向上
        getPosition().y = coordHeight / 2.0f - getPosition().y - sketchHeight / 2.0f;
    }

    @Override
    public ScriptValue call(String method, ScriptValue... args) {
        float coordWidth, coordHeight;
        if ("convertCoordinateFromSketch".equals(method)) {
            coordWidth = args[0].floatValue;
            coordHeight = args[1].floatValue;
        } else if ("convertCoordinateFromSketch540".equals(method)) {
            coordWidth = 540;
            coordHeight = 960;
        } else if ("convertCoordinateFromSketch1080".equals(method)) {
            coordWidth = 1080;
            coordHeight = 1920;
        } else {
            return super.call(method, args);
        }
        convertCoordinates(coordWidth, coordHeight);
        // Conversion methods return null here and are not passed on to the base class.
        return null;
    }
}
