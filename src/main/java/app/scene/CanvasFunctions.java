/*
 * Exposes screen geometry, touch readings and math helpers to scripts by name. Each call method
 * compares the name against a fixed set of strings, computes a float and wraps it in a new
 * ScriptValue. An unmatched name returns null. Canvas edges and size are read from static fields
 * of ScreenMetrics, and the drag values from static getters on TouchState, so each result reflects
 * whatever those hold at the moment of the call. The nested MathFunctions covers trigonometry,
 * angle conversion, absolute value and random numbers, drawing on one Random shared by all its
 * instances.
 */
package app.scene;

import app.script.ScriptValue;
import app.script3.ScreenUnits;
import app.touch.TouchState;
import app.validation.FunctionCall;
import screen.ScreenMetrics;

import java.util.Random;

public class CanvasFunctions implements FunctionCall {

	@Override
	public ScriptValue call(String name, ScriptValue... args) {
		// Stays null when no branch matches, so callers receive null for unknown names.
		ScriptValue result = null;
		// Branches that read args[0] expect at least one argument; an empty array throws
		// ArrayIndexOutOfBoundsException.
		if (name.equals("xxhdpi")){
			result = new ScriptValue(convertPxToDp(args[0].floatValue));
		}else if (name.equals("getCanvasRight")){
			result = new ScriptValue(getCanvasRight());
		}else if (name.equals("getCanvasLeft")){
			result = new ScriptValue(getCanvasLeft());
		}else if (name.equals("getCanvasBottom")){
			result = new ScriptValue(getCanvasBottom());
		}else if (name.equals("getCanvasTop")){
			result = new ScriptValue(getCanvasTop());
		}else if (name.equals("getDragIconX")){
			result = new ScriptValue(getDragIconX());
		}else if (name.equals("getDragIconY")){
			result = new ScriptValue(getDragIconY());
		}else if (name.equals("getDragIconStartX")){
			result = new ScriptValue(getDragIconStartX());
		}else if (name.equals("getDragIconStartY")){
			result = new ScriptValue(getDragIconStartY());
		}else if (name.equals("getCanvasWidth")){
			result = new ScriptValue(getCanvasWidth());
		}else if (name.equals("getCanvasHeight")){
			result = new ScriptValue(getCanvasHeight());
		}else if (name.equals("getDPfromPX")){
			// Converts through ScreenUnits.toDp, a different path from "xxhdpi", which goes
			// through ScreenMetrics.scaleMedium.
			result = new ScriptValue(ScreenUnits.toDp(args[0].floatValue));
		}
		return result;
	}
	
	public float getCanvasTop(){
		return ScreenMetrics.topOffset;
	}
	public float convertPxToDp(float pxValue){
		return ScreenMetrics.scaleMedium(pxValue);
	}
	public float  getCanvasBottom(){
		return ScreenMetrics.bottomOffset;
	}
	
	public float  getCanvasLeft(){
		return ScreenMetrics.leftOffset;
	}
	public float  getCanvasRight(){
		return ScreenMetrics.rightOffset;
	}
	
	public float  getCanvasWidth(){
		return ScreenMetrics.viewWidth;
	}
	
	public float  getCanvasHeight(){
		return ScreenMetrics.viewHeight;
	}
	
	public float getDragIconX(){
		return TouchState.getMaxX();
	}
	
	
	public float getDragIconStartX(){
		return TouchState.getVelocityX();
	}
	
	
	public float getDragIconY(){
		return TouchState.getMaxY();
	}
	public float getDragIconStartY(){
		return TouchState.getVelocityY();
	}
	
  public static class MathFunctions implements FunctionCall{

	private static final Random random = new Random();
	
	
    /**
     * nextInt yields 0 to range-1, widened to float; a range of zero or less makes nextInt throw
     * IllegalArgumentException.
     */
    public static final float randomInt(int range){
    	return random.nextInt(range);
    }
    
    
    
	@Override
	public ScriptValue call(String name, ScriptValue... args) {
		ScriptValue result = null;
		if (name.equals("sin")){
			// The float argument is widened to double and taken as radians, and the result is
			// narrowed back to float; the branches below follow the same pattern.
			result = new ScriptValue((float)Math.sin(args[0].floatValue));
		}else if (name.equals("cos")){
			result = new ScriptValue((float)Math.cos(args[0].floatValue));
		}else if (name.equals("tan")){
			result = new ScriptValue((float)Math.tan(args[0].floatValue));
		}else if (name.equals("arcsin")){
			result = new ScriptValue((float)Math.asin(args[0].floatValue));
		}else if (name.equals("arccos")){
			result = new ScriptValue((float)Math.acos(args[0].floatValue));
		}else if (name.equals("arctan")){
			result = new ScriptValue((float)Math.atan(args[0].floatValue));
		}else if ("getPI".equals(name)){
			// Returns a fixed float literal instead of reading Math.PI.
			result = new ScriptValue(3.141593F);
		}else if ("abs".equals(name)){
			result = new ScriptValue(Math.abs(args[0].floatValue));
		}else if ("toDegrees".equals(name)){
			result = new ScriptValue((float)Math.toDegrees(args[0].floatValue));
		}else if ("toRadians".equals(name)){
			result = new ScriptValue((float)Math.toRadians(args[0].floatValue));
		}else if ("getRandom".equals(name)){
			// The cast truncates toward zero, so an argument of 5.9 becomes 5 and the result lies
			// in 0 to 4.
			float num = randomInt((int)args[0].floatValue);
			result = new ScriptValue(num);
		}
		return result;
	}
    }
}
