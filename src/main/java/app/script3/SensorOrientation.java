/*
 * Turns rotation-vector sensor readings into orientation angles and parallax offsets for scripts
 * by wrapping SensorManager. covertRotationVector builds a rotation matrix, remaps it with AXIS_X
 * and AXIS_Z, and returns pitch, azimuth and roll in degrees. The parallax and XYZ methods pass
 * the vector to one shared RotationTracker, which measures rotation relative to its first reading.
 * All state is static, so every instance and caller shares the buffers and the tracker's baseline.
 */
package app.script3;

import android.hardware.SensorManager;

import app.script.ScriptValue;
import app.validation.FunctionCall;

public class SensorOrientation implements FunctionCall {
	/**
	 * Reused output buffers: covertRotationVector returns the same orientationDegrees array on
	 * every call, so an earlier result held by a caller is overwritten by the next call.
	 */
	private static final float[] rotationMatrix = new float[16];
	private static final float[] orientationRadians = new float[9];
	private static final float[] orientationDegrees = new float[] { 0, 0, 0 };
	private static final RotationTracker parallaxTracker = new RotationTracker();

	private static float[] identity = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	private static float[] white = { 1, 1, 1, 1 };
	private static float[] red = { 1, 0, 0, 1 };
	private static float[] green = { 1, 0, 0, 1 };
	private static float[] blue = { 1, 0, 0, 1 };
	
	public static float[] covertRotationVector(float[] rotationVector) {
		float[] mRotationMatrix = rotationMatrix;
		// Because the buffer has 16 elements, getRotationMatrixFromVector fills a 4x4 matrix,
		// which getOrientation accepts.
		SensorManager.getRotationMatrixFromVector(mRotationMatrix, rotationVector);

		SensorManager.remapCoordinateSystem(mRotationMatrix,
                SensorManager.AXIS_X, SensorManager.AXIS_Z,
                mRotationMatrix);
 
		float[] mOrientationRadians = orientationRadians;
		SensorManager.getOrientation(mRotationMatrix, mOrientationRadians);
		// pitch, azimuth, roll in degrees
		float[] mOrientationDegrees = orientationDegrees;
		mOrientationDegrees[0] = (float) Math.toDegrees(mOrientationRadians[1]);
		mOrientationDegrees[1] = (float) Math.toDegrees(mOrientationRadians[0]);
		mOrientationDegrees[2] = (float) Math.toDegrees(mOrientationRadians[2]);

		return mOrientationDegrees;
	}

	public static float[] remapCoordinateSystem(float[] inR, int X, int Y, float[] outR) {
		SensorManager.remapCoordinateSystem(inR, X, Y, outR);
		return outR;
	}
	
	/**
	 * The result is written into the caller's R, which is also returned; remapCoordinateSystem's
	 * outR and getOrientation's values work the same way.
	 */
	public static float[] getRotationMatrixFromVector(float[] R, float[] rotationVector) {
		SensorManager.getRotationMatrixFromVector(R, rotationVector);
		return R;
	}
	
	/**
	 * getAngleChange reports rotation about z, x and y at indexes 0, 1 and 2. This method
	 * therefore returns the rotation about y in radians, or 0 on the first call or for a null
	 * vector.
	 */
	public static float getParallaxX(float[] rotationVector) {
		float[] result = null;
		result = parallaxTracker.update(rotationVector);
		return result != null && result.length > 2 ? result[2] : 0;
	}
	
	public static float[] getOrientation(float[] R, float[] values) {
		SensorManager.getOrientation(R, values);
		return values;
	}
	
	public static float getParallaxY(float[] rotationVector) {
		float[] result = null;
		result = parallaxTracker.update(rotationVector);
		// Returns the negated rotation about x, with the same 0 fallback.
		return result != null && result.length > 2 ? -result[1] : 0;
	}
	
	/**
	 * Reorders the tracker output to x, y, z and returns zeros until the tracker has a baseline. A
	 * new array is returned on each call, unlike the tracker's own reused buffer.
	 */
	public static float[] getRotationXYZArray(float[] rotationVector) {
		float[] result = null;
		result = parallaxTracker.update(rotationVector);
		float[] values = new float[] { 0, 0, 0 };
		if (result != null && result.length > 2) {
			values[0] = result[1];
			values[1] = result[2];
			values[2] = result[0];
		}
		return values;
	}
	
	/**
	 * Converts each radian value, so a change of pi/2 about x is reported as 90.
	 */
	public static float[] getRotationXYZDegreesArray(float[] rotationVector) {
		float[] values = getRotationXYZArray(rotationVector);
		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);
		return values;
	}
	
	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		ScriptValue result = null;

		if ("covertRotationVector".equals(name)) {
			result = new ScriptValue(SensorOrientation.covertRotationVector(values[0].floats));
		} else if("getRotationMatrixFromVector".equals(name)) {
			result = new ScriptValue(SensorOrientation.getRotationMatrixFromVector(values[0].floats,values[1].floats));
		} else if("remapCoordinateSystem".equals(name)) {
			// The axis arguments arrive as floats and are truncated to int before being passed as
			// SensorManager axis constants.
			result = new ScriptValue(SensorOrientation.remapCoordinateSystem(values[0].floats,(int)values[1].floatValue,(int)values[2].floatValue,values[3].floats));
		} else if("getOrientation".equals(name)) {
			result = new ScriptValue(SensorOrientation.getOrientation(values[0].floats, values[1].floats));
		} else if("getParallaxX".equals(name)) {
			result = new ScriptValue(SensorOrientation.getParallaxX(values[0].floats));
		} else if("getParallaxY".equals(name)) {
			result = new ScriptValue(SensorOrientation.getParallaxY(values[0].floats));
		} else if("getRotationXYZArray".equals(name)) {
			result = new ScriptValue(SensorOrientation.getRotationXYZArray(values[0].floats));
		} else if("getRotationXYZDegreesArray".equals(name)) {
			result = new ScriptValue(SensorOrientation.getRotationXYZDegreesArray(values[0].floats));
		}

		return result;
	}
	
	/**
	 * Measures rotation relative to the first non-null vector it receives. update stores that
	 * reading as previousR and returns null; every later call compares the new matrix against that
	 * same baseline, which is never replaced.
	 */
	static class RotationTracker {
	    private float[] currentRV;
	    private float[] angleChange = new float[3];
	    private boolean initialized = false;
	    private float[] previousR = new float[16];
	    private float[] currentR = new float[16];
	    private float[] spareR = new float[16];
	    
	    public RotationTracker() {
	    }

		public float[] update(float[] inR) {
	      if (inR == null) {
	      		return null;
	      }
	      float[] rv = truncateToFour(inR);
	      if (initialized) {
	        SensorManager.getRotationMatrixFromVector(currentR, rv);// rotation to matrix
	        SensorManager.getAngleChange(angleChange, currentR, previousR);// get change from two matrix. return : arround x y z
	        // angleChange is reused, so the returned array changes on the next update.
	        return angleChange;
	      }
	      
	      storeRotation(rv);//vector to matrix

	      return null;
	    }

	    float[] truncateToFour(float[] rotationVector) {
	      float[] rVector = rotationVector;
	      // Vectors longer than four elements are cut to their first four in a reused buffer;
	      // shorter ones are passed on unchanged.
	      if (rotationVector.length > 4) {
	        if (currentRV == null) {
	          currentRV = new float[4];
	        }
	        System.arraycopy(rotationVector, 0, currentRV, 0, 4);
	        rVector = currentRV;
	      }
	      return rVector;
	    }

	    protected void storeRotation(float[] rotationVector) {
	        SensorManager.getRotationMatrixFromVector(previousR, rotationVector);
	        initialized = true;
	      }
	  }
}
