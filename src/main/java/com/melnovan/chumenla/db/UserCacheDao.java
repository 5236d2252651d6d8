/*
 * Caches chat user profiles in a local SQLite table with one row per user name. saveUser inserts
 * or overwrites that row, and getUser reads it back into a UserCInfo.
 */
package com.melnovan.chumenla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnovan.chumenla.cbean.UserCInfo;

import java.util.List;

// Local cache of the nick, face, VIP level and group id of chat users, keyed by chat user name.
public class UserCacheDao extends SQLiteOpenHelper {

	public UserCacheDao(Context context) {
		super(context, "usercache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making username the primary key is what lets replace overwrite an existing row instead
		// of adding a second one.
		db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, nick TEXT, face TEXT, vip INTEGER, groupid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public UserCInfo getUser(String username) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT nick, face, vip, groupid FROM users WHERE username = ?", new String[] { username });
		try {
			// Returns null for a user never saved; column indexes 0 to 3 follow the SELECT order.
			if (!c.moveToFirst())
				return null;
			UserCInfo user = new UserCInfo();
			user.setUsername(username);
			user.setNick(c.getString(0));
			user.setFace(c.getString(1));
			user.setUserVip(c.getInt(2));
			user.setGroupID(c.getInt(3));
			return user;
		} finally {
			// Closed in finally so the early null return also releases the cursor.
			c.close();
		}
	}

	public void saveUser(UserCInfo user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("face", user.getFace());
		values.put("vip", user.getUserVip());
		values.put("groupid", user.getGroupID());
		getWritableDatabase().replace("users", null, values);
	}

	/**
	 * One replace per user in list order, so a repeated username keeps its last entry.
	 */
	public void saveUsers(List<UserCInfo> users) {
		for (UserCInfo user : users)
			saveUser(user);
	}
}
