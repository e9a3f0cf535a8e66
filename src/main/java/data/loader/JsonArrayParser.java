/*
 * Parses the supplied string into a JSONArray. Null input gives null, and so does malformed JSON,
 * after its stack trace is printed.
 */
package data.loader;

import org.json.JSONArray;
import org.json.JSONException;

import app.flow.MappedSupplier;
import app.flow.Supplier;

public class JsonArrayParser extends MappedSupplier<String,JSONArray>{

	public JsonArrayParser (Supplier<String> stringSupplier){
		super(stringSupplier);
	}

	@Override
	protected JSONArray convert(String t){
		if(t != null) {
			try {
				return new JSONArray(t);
			}catch(JSONException e){
				// Exception thrown, ignore and just return null
				e.printStackTrace();
			}
		}
		return null;
	}
}
