/*
 * Holds one product id for the whole process and lets scripts read it with getProductId. The id is
 * static, so every instance sees the last value set, which is 0 until setProductId is called.
 */
package app.script3;

import app.script.ScriptValue;
import app.validation.FunctionCall;

public class ProductConfig  implements FunctionCall {

	private static int productId;

	public static void setProductId(int productId) {
		ProductConfig.productId = productId;
	}
	
	public static boolean isProductIdOne() {
		return productId == 1;
	}

	@Override
	public ScriptValue call(String name, ScriptValue... values) {
		ScriptValue result = null;

		if ("getProductId".equals(name)) {
			result = new ScriptValue(productId);
		}

		return result;
	}
}
