/*
 * Opens pjmedical.db; on first creation, onCreate makes every table and fills province, city and
 * region from the raw region JSON, in that order. Each JSON array holds objects with id and name,
 * and cities and regions also carry their parent's id under provinceId or cityId.
 */
package com.pj.medical.patient.db;

import java.io.IOException;
import java.io.InputStreamReader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pj.medical.R;

/** 本地数据库：地区表（建库时从 res/raw/region.json 载入）、就诊人、聊天消息、密码 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private Context context;

	public MySQLiteOpenHelper(Context context) {
		// With version 1 and an empty onUpgrade, onCreate and so the region load run only when the
		// database file does not yet exist.
		super(context, "pjmedical.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE province (id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT, province_id INTEGER)");
		db.execSQL("CREATE TABLE region (id INTEGER PRIMARY KEY, name TEXT, city_id INTEGER)");
		db.execSQL("CREATE TABLE patient (id INTEGER PRIMARY KEY, json TEXT)");
		// objectId is UNIQUE, so a conflict-replace insert overwrites the stored copy of the same
		// message.
		db.execSQL("CREATE TABLE PJMsg (objectId TEXT UNIQUE, belongId TEXT, content TEXT, msgType INTEGER,"
				+ " conversationId TEXT, appdata TEXT, createdAt TEXT, updatedAt TEXT)");
		db.execSQL("CREATE TABLE userpwd (id TEXT PRIMARY KEY, pwd TEXT)");
		InputStreamReader reader = new InputStreamReader(
				context.getResources().openRawResource(R.raw.region), java.nio.charset.Charset.forName("UTF-8"));
		JsonObject data;
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		load(db, data, "provinces", "province", null, null);
		load(db, data, "cities", "city", "provinceId", "province_id");
		load(db, data, "regions", "region", "cityId", "city_id");
	}

	/**
	 * Copies one JSON array into a table; parent and column name the JSON key and the table column
	 * for the parent id, and both are null for provinces.
	 */
	private void load(SQLiteDatabase db, JsonObject data, String key, String table, String parent, String column) {
		for (JsonElement e : data.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			ContentValues values = new ContentValues();
			values.put("id", o.get("id").getAsInt());
			values.put("name", o.get("name").getAsString());
			if (parent != null) {
				values.put(column, o.get(parent).getAsInt());
			}
			db.insert(table, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
