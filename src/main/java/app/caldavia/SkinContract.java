package app.caldavia;

import android.net.Uri;

public abstract class SkinContract  {

	/**
	 * Base URI; CaldaVia appends "/caldavia" to form its table URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.facemoji.lite.indian.skin");
	

}
