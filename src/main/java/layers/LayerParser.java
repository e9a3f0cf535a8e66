/*
 * Static helpers that turn theme strings and values into runtime types: a list of touch actions
 * into ActionMode flag bits, names separated by "|" into android Gravity bits, and an int color
 * array into a flat array of float channels through Color4.
 */
package layers;

import android.text.TextUtils;
import android.view.Gravity;

import render.layer.ActionMode;
import render5.Color4;

public class LayerParser {
	public static ActionMode parseTouchEvent(String actions, String type) {
		ActionMode mode = new ActionMode();
		
		// Matching is by substring, so "ACTION_DOWN|ACTION_UP" gives flags 1|4 = 5. A null or
		// empty string returns a default mode, and type is then never applied.
		if ( !TextUtils.isEmpty(actions) ) {
			
			if ( actions.contains("ACTION_DOWN") ) {
				mode.flags |= 1;
			}
			
			if ( actions.contains("ACTION_MOVE") ) {
				mode.flags |= 2;
			}
			
			if ( actions.contains("ACTION_UP") ) {
				mode.flags |= 4;
			}
			
			mode.setModeFromName(type);
		}
		
		return mode;
	}
	
	public static int parseGravity(String gravity) {	
		if ( TextUtils.isEmpty(gravity) ) {
			return Gravity.NO_GRAVITY;
		}
		
		String[] parts = gravity.split("\\|");
		int type = Gravity.NO_GRAVITY;
		
		for ( String part : parts ) {
			// Each token is upper-cased with its spaces removed, so "center_horizontal| top" gives
			// CENTER_HORIZONTAL|TOP; unknown tokens are ignored.
			part = part.toUpperCase().replace(" ", "");
			switch ( part ) {
				case "CENTER_HORIZONTAL": {
					type |= Gravity.CENTER_HORIZONTAL;
					break;
				}
				case "CENTER_VERTICAL": {
					type |= Gravity.CENTER_VERTICAL;
					break;
				}
				case "LEFT": {
					type |= Gravity.LEFT;
					break;
				}
				case "RIGHT": {
					type |= Gravity.RIGHT;
					break;
				}
				case "TOP": {
					type |= Gravity.TOP;
					break;
				}
				case "BOTTOM": {
					type |= Gravity.BOTTOM;
					break;
				}
			}
		}

		return type;
	}
	
	/**
	 * Returns four floats per input color, ordered red, green, blue, alpha; null input returns
	 * null and an empty array returns an empty array.
	 */
	public static float[] toFloatArray(int[] oldColor) {
		// One Color4 is reused for every element, so its fields are read right after each
		// setColor.
		Color4 bufColor = new Color4();
        if (oldColor == null) {
            return null;
        } else {
        	float[] viewPorg = new float[oldColor.length * 4];
            for (int i = 0; i < oldColor.length; ++i) {
            	bufColor.setColor(oldColor[i]);
            	viewPorg[i * 4] = bufColor.redScale;
            	viewPorg[i * 4 + 1] = bufColor.greenScale;
            	viewPorg[i * 4 + 2] = bufColor.blueScale;
            	viewPorg[i * 4 + 3] = bufColor.alphaScale;
            }
            return viewPorg;
        }
    }
	
}
