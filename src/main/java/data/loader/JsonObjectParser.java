/*
 * Parses the supplied string into a JSONObject. Null input yields null, and so does text that is
 * not a valid JSON object, after its stack trace is printed.
 */
package data.loader;

import org.json.JSONException;
import org.json.JSONObject;

import app.flow.MappedSupplier;
import app.flow.Supplier;

public class JsonObjectParser extends MappedSupplier<String,JSONObject>{

	public JsonObjectParser (Supplier<String> stringSupplier){
		super(stringSupplier);
	}

	@Override
	protected JSONObject convert(String t){
		if(t != null) {
			try {
				return new JSONObject(t);
			}catch(JSONException e){
				// Exception thrown, ignore and just return null
				e.printStackTrace();
			}
		}
		return null;
	}
}
