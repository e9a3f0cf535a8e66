/*
 * Keeps one static touch record that onDown, onDrag and onUp update and the static getters read.
 * Each event stores the raw coordinates and also view coordinates centred on the view with y
 * pointing up. When ProductConfig.isProductIdOne holds, a drag begins once movement from the down
 * point exceeds touchSlop and ends on the next up.
 */
package app.touch;

import app.script3.ProductConfig;

public class TouchState {

    private static TouchData state = new TouchData();
    private static TouchData prevState = new TouchData();
    /**
     * Pixel threshold, checked per axis with a strict greater-than.
     */
    public static int touchSlop = 32;

    public static void setOffsetY(float offset) {
        state.offsetY = offset;
    }

    public static void onDrag(float x, float y) {
        state.touchX = x;
        state.touchY = y;
        // View coordinates put the origin at the view centre and flip y after adding offsetY; with
        // a 1080x1920 view and offsetY 0, touch (0, 0) maps to (-540, 960). The halves use int
        // division, so a width of 1081 also gives 540.
        state.viewX = x - (TouchData.viewWidth / 2);
        state.viewY = -(y + state.offsetY) + (TouchData.viewHeight / 2);
        // prevX and prevY are set only by onDown, so the slop is measured from the down point
        // rather than the last move; the isDragging check sets the flag once per gesture.
        if(ProductConfig.isProductIdOne() && !TouchState.isDragging() && (Math.abs(TouchState.state.prevX - x) > touchSlop || Math.abs(TouchState.state.prevY - y) > touchSlop)){
            state.moved = true;
            setDragging(true);
        }
    }

    public static void onDown(int x, int y) {
        state.pressed = true;
        state.touchX = x;
        state.touchY = y;
        state.viewX = x - (TouchData.viewWidth / 2);
        state.viewY = -(y + state.offsetY) + (TouchData.viewHeight / 2);
        state.prevX = x;
        state.prevY = y;
    }

    public static void setActive(boolean active) {
        state.active = active;
    }

    public static boolean isAnimating() {
        return state.fling.animating;
    }

    public static void onUp(float x, float y) {
        state.pressed = false;
        state.touchX = x;
        state.touchY = y;
        state.viewX = x - (TouchData.viewWidth / 2);
        state.viewY = -(y + state.offsetY) + (TouchData.viewHeight / 2);
        // Only a drag that onDrag started is cleared here; dragging set directly through
        // setDragging stays set after the finger lifts.
        if(ProductConfig.isProductIdOne() && state.moved){
            setDragging(false);
            state.moved = false;
        }
    }

    public static void setDragging(boolean active) {
        state.dragging = active;
    }

    public static float[] getFlingVector() {
        return state.fling.points;
    }

    public static void stopAnimation() {
        state.fling.animating = false;
    }

    public static boolean isActive() {
        return state.active;
    }

    public static boolean isDragging() {
        return state.dragging;
    }

    public static boolean isPressed() {
        return state.pressed;
    }

    public static float getViewX() {
        return state.viewX;
    }

    public static float getViewY() {
        return state.viewY;
    }

    public static float getTouchX() {
        return state.touchX;
    }

    public static float getTouchY() {
        return state.touchY;
    }

    public static float getVelocityX() {
        return state.velocityX;
    }

    public static float getVelocityY() {
        return state.velocityY;
    }

    public static float getMaxX() {
        return state.maxX;
    }

    public static float getMaxY() {
        return state.maxY;
    }

    public static int getPointerId() {
        return state.pointerId;
    }

    public static class TouchData {

        /**
         * Static, so shared by every TouchData; until they are set they are 0, and view
         * coordinates equal x and -(y + offsetY).
         */
        public static int viewWidth;
        public static int viewHeight;
        public float touchX;
        public float touchY;
        public float offsetY;
        public float viewX;
        public float viewY;
        public float velocityX;
        public float velocityY;
        public float maxX;
        public float maxY;
        public boolean active;
        public int pointerId;
        public boolean pressed;
        public boolean dragging;
        public FlingState fling;
        public boolean moved;
        private float prevX;
        private float prevY;

        public TouchData() {
            super();
            this.fling = new FlingState();
            this.pointerId = 0;
            this.pressed = false;
            this.moved = false;
        }
    }

    public static class FlingState {

        public float[] points;
        public boolean animating;

        public FlingState() {
            super();
            this.animating = false;
            this.points = new float[2];
        }
    }
}
