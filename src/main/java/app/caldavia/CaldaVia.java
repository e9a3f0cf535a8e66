/*
 * Holds one skin or theme choice in memory and turns it into a row for the content provider.
 * PROJECTION names the columns to read back, and toContentValues builds the columns to write,
 * which include server_id, account and the two state flags.
 */
package app.caldavia;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 正在使用的本地皮肤数据
 *
 */
public class CaldaVia extends SkinContract {

	/**
	 * Only five columns are read back; the other columns written by toContentValues are left out.
	 * "_id" is never written and is filled in by the table's autoincrement key.
	 */
	public static final String[] PROJECTION = { "_id", "skinid",
										"skintype",
										"themetype",
										"fontcolor"};
	
	public static final Uri CALDAVIA_URI = Uri.parse(CONTENT_URI
			+ "/caldavia");
	
	// 皮肤或主题唯一标识
	public String serverId;
	
	public int skinType;
	
	public String skinId;
	public int themeType; 	
	public int fontColor;

	
	/** 谷歌id */
	public String googleId; 
	
	/**设定皮肤的时间 */ 
	public long time; 					
	public int version;
	public String account;
	public int contributeState;
	public int backupState;

	/**
	 * The constructor sets account to an empty string. googleId stays null and version,
	 * contributeState and backupState stay 0 until set directly.
	 */
	public CaldaVia(String serverId, String skinId, int skinType, int themeType, int fontColor,
			long time) {
		this.serverId = serverId;
		this.skinType = skinType;
		this.skinId = skinId;
		this.themeType = themeType;
		this.fontColor = fontColor;
		this.time = time;
		this.account = "";
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("skinid", skinId);
		values.put("skintype", skinType);
		values.put("themetype", themeType);
		values.put("fontcolor", fontColor);
		values.put("googleid", googleId);
		values.put("time", time);
		values.put("version", version);
		values.put("server_id", serverId);
		// A null or empty account is stored as "", the same value the column upgrade gives
		// existing rows.
		if (TextUtils.isEmpty(account)) {
			values.put("account", "");
		} else {
			values.put("account", account);
		}
		
		values.put("contribute_state", contributeState);
		values.put("backup_state", backupState);
		
		return values;
	}

}
