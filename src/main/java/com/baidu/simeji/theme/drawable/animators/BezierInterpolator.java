/*
 * Eases animation progress along a fixed cubic Bézier curve with control points (0.645, 0.045) and
 * (0.355, 1). getInterpolation scans the curve parameter in 4096 steps for the first point whose x
 * reaches the input, then returns that point's y through cubicCurves.
 */
package com.baidu.simeji.theme.drawable.animators;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.baidu.simeji.annotations.NoProguard;

/**
 * 贝塞尔插补器
 */
@NoProguard
public class BezierInterpolator implements Interpolator {

    private static final int ACCURACY = 1 << 12;
    private int mLastI = 0;
    private final PointF mControlPoint1;
    private final PointF mControlPoint2;

    public BezierInterpolator() {
        mControlPoint1 = new PointF();
        mControlPoint2 = new PointF();
        mControlPoint1.x = 0.645f;
        mControlPoint1.y = 0.045f;

        mControlPoint2.x = 0.355f;
        mControlPoint2.y = 1f;
    }

    /**
     * Evaluates one coordinate of the cubic curve at parameter input; callers pass the endpoints
     * as 0 and 1.
     */
    private static double cubicCurves(double input, double sPos, double stPos, double edPos, double ePos) {
        //计算公式：(1-x)^3 * sPos + 3 * (1-x)^2 * x * stPos +  3 * (1-x) * x^2 * edPos +  x^3 * ePos
        double mI = 1 - input;
        double inputSquared = input * input;
        double mISquared = mI * mI;

        double res1 = mISquared * mI * sPos;
        double res2 = mISquared * 3 * input * stPos;
        double res3 = 3 * mI * inputSquared * edPos;
        double res4 = inputSquared * input * ePos;
        return res1 + res2 + res3 + res4;
    }

    @Override
    public float getInterpolation(float input) {
        final int end = ACCURACY;
        float x = input;
        // The scan starts at step 0 on every call, so inputs may arrive in any order. If no step
        // matches, x stays at the last
        // sample, 4095/4096.
        for (int i = 0; i < end; i++) {
            // Example: input 0.5 stops at i = 2048 (t = 0.5), where x is exactly 0.5, giving an
            // output of 0.516875.
            x = i * 1.0F / ACCURACY;
            double y = cubicCurves(x, 0, mControlPoint1.x, mControlPoint2.x, 1.0F);
            if (y >= input) {
                mLastI = i;
                break;
            }
        }
        double out = cubicCurves(x, 0, mControlPoint1.y, mControlPoint2.y, 1.0F);
        // Values above 0.999 snap to 1, so the last frame lands on the end value even though t is
        // sampled on a step grid.
        if (out > 0.999D) {
            mLastI = 0;
            out = 1D;
        }
        return (float) out;
    }
}
