/*
 * Inserts a skin row through the content resolver. Any failure is logged instead of being passed
 * to the caller, so a failed insert goes unnoticed by the caller.
 */
package app.caldavia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import util.Logger;

public class CaldaViaStore {
	private Context context;
	
	public CaldaViaStore(Context context) {
		super();
		this.context = context;
	}

	public void insert(CaldaVia skin) {
		ContentResolver resolver = context.getContentResolver();
		try {
			ContentValues values = skin.toContentValues();
			resolver.insert(CaldaVia.CALDAVIA_URI, values);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}
}
