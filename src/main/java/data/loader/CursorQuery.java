/*
 * Supplies a Cursor from a ContentResolver query on a fixed Uri. Only sortOrder can be set, and
 * reset() returns projection, selection, arguments and sort order to null, so the query then asks
 * for every column of every row.
 */
package data.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.flow.Supplier;
import util.Logger;

public class CursorQuery implements Supplier<Cursor>{
	private ContentResolver resolver;
	private Uri uri;
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

	public CursorQuery(ContentResolver resolver, Uri uri){
		this.resolver = resolver;
		this.uri = uri;
	}

	public CursorQuery reset(){
		this.projection = null;
		this.selection = null;
		this.selectionArgs = null;
		this.sortOrder = null;
		return this;
	}

	@Override
	public Cursor get(){
		try{
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		}catch(Exception ex){
			Logger.logStackTrace(ex);
			return null;
		}
	}
	
	public CursorQuery setSortOrder(String sort){
		this.sortOrder = sort;
		return this;
	}
}
