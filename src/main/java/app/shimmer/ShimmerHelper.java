/*
 * Holds a diagonal linear gradient on a caller-supplied Paint and shifts it to sweep a highlight
 * across a GLView. start builds the gradient from the view's current size and colors and notifies
 * the start listener on the first start only. The color setters rebuild the gradient only while
 * running. updateShaderMatrix runs once per frame, after setGradientOffset, and either translates
 * the gradient or clears the paint's shader when shimmer is disabled. It needs start to have been
 * called first, because gradient is null until then.
 */
package app.shimmer;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public class ShimmerHelper {
    private final GLView view;
    private LinearGradient gradient;
    private OnStartListener listener;
    private Matrix matrix;
    private int startColor;
    private int endColor;
    private boolean enabled;
    private boolean running;
    private Paint paint;
    private int gradientSize;
    private float gradientOffset;

    public ShimmerHelper(GLView view, Paint paint, AttributeSet attrs) {
        this.view = view;
        this.paint = paint;
        init(attrs);
    }

    /**
     * attrs is ignored; endColor defaults to opaque white and startColor stays 0, which is fully
     * transparent, until it is set.
     */
    private void init(AttributeSet attrs) {
        endColor = 0xffffffff;
        matrix = new Matrix();
    }

    private void updateGradient() {
        // Using the longer side makes the gradient square; a 200x400 view gives gradientSize 400.
        gradientSize = Math.max(view.getWidth(), view.getHeight());

        // The gradient runs from (-size,-size) to (0,0), so it starts above-left of the view.
        // startColor sits at 10% and 90% with an endColor band from 40% to 50%, and CLAMP extends
        // startColor beyond both ends.
        gradient = new LinearGradient(-gradientSize, -gradientSize, 0, 0,
                new int[]{startColor, endColor, endColor, startColor},
                new float[]{0.1F, 0.4F, 0.5F, 0.9F}, Shader.TileMode.CLAMP);

        paint.setShader(gradient);
    }

    public boolean isRunning() {
        return running;
    }

    public void updateShaderMatrix() {
        if (enabled) {
            // Puts the gradient back if an earlier disabled frame cleared the shader.
            if (paint.getShader() == null) {
                paint.setShader(gradient);
            }

            // Scales the width-based offset into gradient units. For a 200x400 view with offset
            // 100, dx is 100/200*400 = 200, and the translate of 400,400 moves the gradient line
            // from (-400,-400)-(0,0) to (0,0)-(400,400).
            float dx = gradientOffset / view.getWidth() * gradientSize;

            matrix.setTranslate(2 * dx, 2 * dx);
            gradient.setLocalMatrix(matrix);
        } else {
            paint.setShader(null);
        }
    }

    public void start() {
        updateGradient();

        // The gradient is rebuilt on every call, but the listener fires only on the first switch
        // to running, since nothing here resets running.
        if (!running) {
            running = true;
            if (listener != null) {
                listener.onStart(view);
            }
        }
    }

    public void setListener(OnStartListener listener) {
        this.listener = listener;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        if (running) {
            updateGradient();
        }
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        if (running) {
            updateGradient();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGradientOffset(float gradientOffset) {
        this.gradientOffset = gradientOffset;
    }

    public interface OnStartListener {
        void onStart(GLView view);
    }
}
