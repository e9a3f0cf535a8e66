/*
 * Maps a response JSONObject to its data string when errno is 0; a null object, a missing errno
 * (read as -1) or any other errno gives null.
 */
package gif;

import org.json.JSONObject;

import app.flow.MappedSupplier;
import app.flow.Supplier;

public class GifResponseParser extends MappedSupplier<JSONObject, String> {
    public GifResponseParser(Supplier<JSONObject> source) {
        super(source);
    }

    @Override
    protected String convert(JSONObject data) {
        if (data != null) {
            int code = data.optInt("errno", -1);
            if (code == 0) {
                return data.optString("data");
            }
        }
        return null;
    }
}
