/*
 * Creates and migrates the SQLite tables for the skins in use and for file themes. onCreate builds
 * both tables with every current column. onUpgrade first makes sure both tables exist, then
 * applies the column steps in order from the stored version up to 6.
 */
package app.caldavia;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 本地正在使用的皮肤或主题 */
public class CaldaViaDbHelper extends SQLiteOpenHelper {

	// 表名
	static final String CALDAVIA_TABLE = "CaldaVia";
	
	static final String FILE_THEME_TABLE = "FILE_THEME";

	// 版本
	public CaldaViaDbHelper(Context context, String databaseName) {
		// The schema version is 6; SQLiteOpenHelper calls onUpgrade when the stored version is
		// lower.
		super(context, databaseName, null, 6);
	}

	/**
	 * ALTER TABLE leaves the new column null, so the update with a null where clause sets version
	 * to "0" in every existing row.
	 */
	private void addVersionColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + FILE_THEME_TABLE + " ADD version TEXT;");
		ContentValues values = new ContentValues();
		values.put("version", "0");
		db.update(FILE_THEME_TABLE, values, null, null);
	}
	
	private void createFileThemeTable(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS " + FILE_THEME_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "theme_id TEXT,"
				+ "MD5 TEXT," + "title TEXT," + "time LONG,"
				+ "version TEXT);");
	}
	
	/**
	 * All existing rows get an empty account and 0 for both state columns, so the new columns hold
	 * no nulls.
	 */
	private void addSkinStateColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + CALDAVIA_TABLE + " ADD account TEXT;");
		db.execSQL("ALTER TABLE " + CALDAVIA_TABLE + " ADD contribute_state INTEGER;");
		db.execSQL("ALTER TABLE " + CALDAVIA_TABLE + " ADD backup_state INTEGER;");
		
		ContentValues values = new ContentValues();
		values.put("account", "");
		values.put("contribute_state", "0");
		values.put("backup_state", "0");
		db.update(CALDAVIA_TABLE, values, null, null);
	}
	
	private void addServerIdColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + CALDAVIA_TABLE + " ADD server_id TEXT;");
		ContentValues values = new ContentValues();
		values.put("server_id", "");
		db.update(CALDAVIA_TABLE, values, null, null);
	}

	/**
	 * This holds the full current column list, so a new database needs none of the ALTER steps.
	 */
	private void createCaldaViaTable(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS "
				+ CALDAVIA_TABLE
				+ " (_id integer primary key autoincrement, skinid text, skintype integer, themetype integer, fontcolor integer, googleid text, time long, version integer, account text, contribute_state integer, backup_state integer, server_id text ); ");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createCaldaViaTable(db);
		createFileThemeTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createCaldaViaTable(db);
		createFileThemeTable(db);
		// Version 1 is treated like 2, and each step then moves oldVersion forward so later steps
		// also run. For example, from 2 the code adds version, then the state columns, then
		// server_id. From 5 it adds only server_id.
		oldVersion = oldVersion == 1 ? 2 : oldVersion;
		if (oldVersion == 2) {
			addVersionColumn(db);
			oldVersion = 3;
		}
		if (oldVersion == 3) {
			addSkinStateColumns(db);
			oldVersion = 4;
		}
		if (oldVersion == 4 || oldVersion == 5) {
			addServerIdColumn(db);
		}
	}

}
