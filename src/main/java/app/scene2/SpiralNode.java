/*
 * Moves a point around a sphere of the given radius and drags a textured ribbon behind it. speedX
 * and speedZ are angle steps in radians; step adds them to the two offsets. onPreDraw places the
 * head at (0, 0, radius), rotates it by those offsets and hands it to the Trail mesh. Trail keeps
 * nine left/right vertex pairs: each frame the head pair is set beside the target, and each
 * following pair moves 12% of the way toward the pair ahead, so the ribbon lags and curves.
 * Scripts drive all of this through call.
 */
package app.scene2;

import java.nio.Buffer;
import java.util.ArrayList;

import app.scene.GameEngine;
import app.scene3d.PlaneMesh;
import app.script.ScriptValue;
import render5.Vector3;
import screen.ScreenMetrics;

public class SpiralNode extends TexturedSprite {
    public double speedX;
    public double speedZ;
    private double degreesToRadians = Math.PI / 180;
    private Vector3 position = new Vector3();
    private double offsetX;
    private double offsetZ;
    private float radius;

    public SpiralNode(GameEngine engine, float radius, String image) {
        super(engine, new Trail());
        // These start values are assigned directly, not through setSpeedX or setSpeedZ, so they
        // are taken as 10 radians per step until a script sets the speeds.
        speedX = 10;
        speedZ = 10;
        this.setTextureName(image);
        this.radius = radius;
    }

    @Override
    public ScriptValue call(String method, ScriptValue... params) {
        if ("radius".equals(method)) {
            setRadius(params[0].floatValue);
        } else if ("step".equals(method)) {
            step();
        } else if ("angleOffset".equals(method)) {
            setAngleOffset(params[0].floatValue);
        } else if ("speedX".equals(method)) {
            setSpeedX(params[0].floatValue);
        } else if ("speedZ".equals(method)) {
            setSpeedZ(params[0].floatValue);
        }
        // Every method, handled here or not, is also passed on to the base class.
        return super.call(method, params);
    }

    public void setSpeedX(float x) {
        // Converts degrees to radians; for example, 30 becomes about 0.5236.
        this.speedX = degreesToRadians * x;
    }

    public void setSpeedZ(float z) {
        this.speedZ = degreesToRadians * z;
    }

    public void setAngleOffset(float angle) {
        // Replaces both offsets rather than adding to them, and scales the angle by the current
        // speeds. With speedX at 0.1, an angle of 5 gives offsetX 0.5, so speeds must be set
        // before the offset.
        offsetX = ((float)(angle * speedX));
        offsetZ = ((float)(angle * speedZ));
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void step() {
        offsetX += speedX;
        offsetZ += speedZ;
    }

    @Override
    public void onPreDraw() {
        // The head is rebuilt from (0, 0, radius) each frame, so the rotations apply to the total
        // offsets and do not pile up. Rotating about X and then Z gives a different point than the
        // reverse order.
        position.x = 0;
        position.y = 0;
        position.z = radius;
        position.rotateX((float)offsetX);
        position.rotateZ((float)offsetZ);

        // 这之前位置就可以都准备好了，根据模型实现
        Trail trail = (Trail)this.getNode();
        trail.update(position, offsetX, offsetZ);
    }

    public static class Trail extends PlaneMesh {
        private ArrayList<Vector3> points;
        private float segmentWidth;
        private float segmentHeight;
        private float halfWidth;
        private float segmentStep;
        private int pointCount;

        // Trail的跟随系数
        private final float followFactor = 0.12f;
        private float[] vertexData;
        private Vector3 tempPoint = new Vector3();

        public Trail() {
            // A 200×200 plane split 1 by 8, giving nine rows of two vertices. Culling is off so
            // the ribbon shows from both sides as it twists.
            super(200, 200, 1, 8);
            setCullFace(false);
            // Three floats per vertex for the 18 vertices.
            vertexData = new float[54];

            // 自动计算每段模块宽度，高度
            points = new ArrayList<>();

            // 每段的宽度40，高度40
            segmentWidth = ScreenMetrics.scaleMedium(40);
            segmentHeight = ScreenMetrics.scaleMedium(40);
            halfWidth = segmentWidth / 2;
            // One eighth of the height per row, so the eight gaps between the nine rows span the
            // full segment height.
            segmentStep = segmentHeight / 8;
            invertAlpha();
            pointCount = getVertices().getSize();
            for (int i = 0; i < pointCount; i ++) {
                points.add(new Vector3());
            }

            // 初始位置
            layoutPoints();
        }

        private void layoutPoints() {
            float h = 0;
            int segments = 8;
            // Row i fills pair (2i, 2i+1) at y = -i × segmentStep, with x at minus and plus
            // halfWidth, so the ribbon starts as a straight strip hanging down from the origin.
            for (int i = 0; i <= segments; i ++) {
                Vector3 l = points.get(i * 2);
                l.x = -halfWidth;
                l.y = h;

                Vector3 r = points.get(i * 2 + 1);
                r.x = halfWidth;
                r.y = h;

                h -= segmentStep;
            }

            uploadVertices();
        }

        private void uploadVertices() {
            for (int i = 0; i < points.size(); i ++) {
                Vector3 point = points.get(i);
                vertexData[i * 3 + 0] = point.x;
                vertexData[i * 3 + 1] = point.y;
            }
            ((Buffer) getVertices().getBuffer()).position(0);
            getVertices().getBuffer().put(vertexData);
        }

        public void update(Vector3 target, double x, double z) {
            // 头Vertex的变换
            Vector3 l = points.get(0);
            // The head's left vertex is halfWidth to the side, rotated by the Z angle so the head
            // pair lies across the path.
            tempPoint.setZero();
            tempPoint.x = -halfWidth;
            tempPoint.rotateZ((float)z);
            l.x = target.x + tempPoint.x;
            l.y = target.y + tempPoint.y;
            l.z = target.z + tempPoint.z;

            Vector3 r = points.get(1);
            tempPoint.setZero();
            tempPoint.x = halfWidth;
            tempPoint.rotateZ((float)z);
            r.x = target.x + tempPoint.x;
            r.y = target.y + tempPoint.y;
            r.z = target.z + tempPoint.z;

            // 其余改成跟随介质的坐标
            for (int i = 1; i <= 8; i ++) {
                // 当前坐标
                Vector3 ll = points.get(i * 2);
                Vector3 rr = points.get(i * 2 + 1);
                // 前一个坐标
                Vector3 llp = points.get((i - 1) * 2);
                Vector3 rrp = points.get((i - 1) * 2 + 1);
                // 朝着目标点移动
                ll.x += (llp.x - ll.x) * followFactor;
                ll.y += (llp.y - ll.y) * followFactor;
                ll.z += (llp.z - ll.z) * followFactor;
                // 朝着目标点移动
                rr.x += (rrp.x - rr.x) * followFactor;
                rr.y += (rrp.y - rr.y) * followFactor;
                rr.z += (rrp.z - rr.z) * followFactor;
            }

            uploadVertices();
        }
    }
}
