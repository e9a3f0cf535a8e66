/*
 * Maps a supplied JSON string to its "data" field, but only when the "errno" field is 0.
 */
package data.loader;

import org.json.JSONException;
import org.json.JSONObject;

import app.flow.MappedSupplier;
import app.flow.Supplier;

public class DataStringParser extends MappedSupplier<String,String>{

	public DataStringParser (Supplier<String> stringSupplier){
		super(stringSupplier);
	}

	@Override
	protected String convert(String t){
		if(t != null) {
			try {
				JSONObject obj = new JSONObject(t);
				// A missing errno counts as -1, so only an explicit 0 succeeds. Null input,
				// malformed JSON or any other code all give null.
				int code = obj.optInt("errno", -1);
				if(code == 0){
					return obj.optString("data");
				}
			}catch(JSONException e){
				// Exception thrown, ignore and just return null
				e.printStackTrace();
			}
		}
		return null;
	}
}
