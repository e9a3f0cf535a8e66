/*
 * Easing curves that implement Interpolator2. Each maps an input t, normally from 0 to 1, to an
 * eased value, and one shared instance of each is created in the static block and exposed as a
 * constant. No interpolate method changes a field, so the shared instances can be used by any
 * number of callers. The back and elastic curves overshoot the 0 to 1 range on the way, and the
 * four Linear classes all return the input unchanged.
 */
package easing;

public class Easings {
    public static final Interpolator2 CIRCLE_IN;
    public static final Interpolator2 CIRCLE_IN_OUT;
    public static final Interpolator2 CIRCLE_OUT;
    public static final Interpolator2 BACK_IN;
    public static final Interpolator2 SINE;
    public static final Interpolator2 BACK_OUT;
    public static final Interpolator2 BACK_IN_OUT;
    public static final Interpolator2 ELASTIC_OUT;
    public static final Interpolator2 LINEAR;
    public static final Interpolator2 LINEAR_2;
    public static final Interpolator2 LINEAR_3;
    public static final Interpolator2 LINEAR_4;
    public static final Interpolator2 EXPO_IN_OUT;
    public static final Interpolator2 EXPO_IN;
    public static final Interpolator2 EXPO_OUT;
    public static final Interpolator2 QUAD_OUT;

    public static class Constants
    {
        /**
         * The standard back-easing constant; it makes BackOut peak about 10% past 1.
         */
        private static float overshoot = 1.70158f;
    }

    public static class CircleIn implements Interpolator2 {
        // :: Circular Easing In ::
        // Accelerating from zero velocity
        //
        @Override
        public float interpolate(float input)
        {
            // Computes 1 − √(1 − t²): t = 0.5 gives 0.134. Inputs outside −1 to 1 give NaN.
            return -1*(float)(Math.sqrt(1 - input* input) - 1);
        }
    }

    public static class CircleOut implements Interpolator2 {
        // :: Circular Easing Out ::
        // Decelerating to zero velocity
        //
        @Override
        public float interpolate(float input)
        {
            // t = 0.5 gives √0.75 = 0.866.
            return (float) Math.sqrt(1 - (input - 1)*(input - 1));
        }
    }

    public static class CircleInOut implements Interpolator2 {
        // :: Circular Easing In/Out ::
        // Acceleration until halfway, then deceleration
        //
        @Override
        public float interpolate(float input)
        {
            double output;
            // Doubling t maps each half onto a full circle curve: t = 0.25 gives 0.067 and t =
            // 0.75 gives 0.933.
            input *= 2;
            if (input < 1){
                output = -0.5 * (Math.sqrt(1 - input* input) - 1);
            }
            else {
                input -= 2;
                output = 0.5 * (Math.sqrt(1 - input* input) + 1);
            }
            return (float) output;
        }
    }

    public static class QuadOut implements Interpolator2 {
        // :: Quadratic Easing Out ::
        // Decelerating to zero velocity
        // easing: 1 - (1-t)^2
        //
        @Override
        public float interpolate(float input)
        {
            // t = 0.5 gives 1 − 0.25 = 0.75.
            input = 1-input;
            return 1-(input*input);
        }
    }


    public static class ExpoIn implements Interpolator2      {

        @Override
        public float interpolate(float input)
        {
            // Computes 2^(10(t−1)) − 0.001: t = 0.5 gives 0.03025, t = 0 gives about −0.00002, and
            // t = 1 gives 0.999.
            return (float)(Math.pow(2, 10 * (input - 1)) - 0.001);
        }
    }

    public static class ExpoOut implements Interpolator2 {
        @Override
        public float interpolate(float input)
        {
            // Without this case t = 1 would give 1 − 2^−10; t = 0.5 gives 0.96875.
            if (input == 1) return 1;
            return -(float) Math.pow(2, -10 * input) + 1;
        }
    }

    public static class  BackIn implements Interpolator2{
        // :: Back Easing In ::
        // Overshooting cubic easing: (s+1)*t^3 - s*t^2
        //
        private float overshoot = Constants.overshoot;
        @Override
        public float interpolate(float input)
        {
            float s = overshoot;
            float c = 1;
            // c scales the whole output. t = 0.5 gives about −0.088, so the curve dips below 0
            // before rising to 1.
            return c*input*input*((s+1)*input - s);
        }
    }

    public static class  BackOut implements Interpolator2 {
        private float overshoot = Constants.overshoot;
        @Override
        public float interpolate(float input)
        {
            float s = overshoot;
            // input −= 1 is evaluated first, and the later reads of input in the expression see t
            // − 1. So t = 0 gives 0, t = 1 gives 1, and t = 0.5 gives about 1.088.
            return ((input-=1)*input*((s+1)*input + s) + 1);
        }
    }

    public static class  BackInOut implements Interpolator2 {
        private float overshoot = Constants.overshoot;
        /**
         * Field initializers run in order, so overshoot is already set here; the product is about
         * 2.595.
         */
        private float overshootInOut = (overshoot * 1.525f);
        @Override
        public float interpolate(float input)
        {
            float s = overshootInOut;
            // Doubling t gives a back-in first half and, after subtracting 2, a back-out second
            // half, each scaled by 0.5. For example, t = 0.25 gives about −0.0997.
            return ((input*=2.0f) < 1.0f) ? 0.5f*(input*input*((s+1.0f)*input - s)) : 0.5f*((input-=2.0f)*input*((s+1.0f)*input + s) + 2.0f);
        }
    }

    // :: Elastic Easing Out ::
    // Exponentially decaying sine wave
    public static class ElasticOut implements Interpolator2 {
        @Override
        public float interpolate(float input)
        {
            // The endpoints are returned exactly. Between them, the sine has period 0.3 and a
            // phase shift of 0.075, and 6.2831855 is 2π. At t = 0.15 the sine is 1 and the decay
            // is 2^−1.5, giving about 1.354.
            if (input == 0) return 0;
            if (input == 1) return 1;
            float decay = (float) Math.pow(2, -10 * input);
            return (float) Math.sin((input - 0.075f) * 6.2831855f / 0.3f) * decay + 1;
        }
    }

    public static class Linear implements Interpolator2{
        @Override
        public float interpolate(float input)
        {
            // Identity mapping.
            return input;
        }
    }

    /**
     * Returns the input unchanged, the same as Linear, as a separate class with its own shared
     * instance.
     */
    public static class Linear2 implements Interpolator2{
        @Override
        public float interpolate(float input)
        {
            return input;
        }
    }
    public static class Linear3 implements Interpolator2{
        @Override
        public float interpolate(float input)
        {
            return input;
        }
    }
    public static class Linear4 implements Interpolator2{
        @Override
        public float interpolate(float input)
        {
            return input;
        }
    }


    // Sine wave: sin(1.5*PI*t + PI)
    public static class SineEase implements Interpolator2{
        @Override
        public float interpolate(float input)
        {
            // Traced: t = 0 gives 0, t = 1/3 gives −1, and t = 1 gives sin(2.5π) = 1, so the curve
            // dips before it rises.
            return (float) Math.sin(input * 4.71238898038469 + Math.PI);
        }
    }

    static{
        // Each final field is assigned exactly once here; ExpoInOut can be used before its
        // declaration because nested class order in the source doesn't matter.
        CIRCLE_OUT = new CircleOut();
        CIRCLE_IN = new CircleIn();
        CIRCLE_IN_OUT = new CircleInOut();
        BACK_IN = new BackIn();
        SINE = new SineEase();
        BACK_OUT = new BackOut();
        BACK_IN_OUT = new BackInOut();
        ELASTIC_OUT = new ElasticOut();
        LINEAR = new Linear();
        LINEAR_2 = new Linear2();
        LINEAR_3 = new Linear3();
        LINEAR_4 = new Linear4();
        EXPO_IN_OUT = new ExpoInOut();
        EXPO_IN = new ExpoIn();
        EXPO_OUT = new ExpoOut();
        QUAD_OUT = new QuadOut();

    }


    public static class ExpoInOut implements Interpolator2
    {
        // :: Exponential Easing In/Out ::
        // Accelerating until halfway, then decelerating
        // easing: exponential v. fast until quickly slows at end
        //
        @Override
        public float interpolate(float input)
        {
            double output = 0;
            // In the second half, the pre-decrement --input turns the doubled t into t' − 1. t =
            // 0.25 gives 0.015625, t = 0.75 gives 0.984375, and the endpoints give about 0.00049
            // and 0.99951 rather than exactly 0 and 1.
            input *= 2.0f;
            output = 0.5 * ((input < 1) ? Math.pow(2, 10 * (input - 1))
                    : (-Math.pow(2, -10 * --input) + 2));
            return (float) output;
        }
    }


}
