/*
 * Thin wrapper over one SQLiteDatabase that subclasses use for typed reads: rows runs query,
 * builds a JSON object per row keyed by column name and lets Gson fill the bean. Bean field names
 * must therefore match column names.
 */
package com.pj.medical.patient.db.dao;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pj.medical.patient.Interface.dao.IDao;

public class DaoImpl implements IDao {

	protected SQLiteDatabase db;
	protected Gson gson = new Gson();

	public DaoImpl(SQLiteDatabase db) {
		this.db = db;
	}

	/** Rows in the order they were written. */
	@Override
	public Cursor query(String table, String selection, String[] selectionArgs) {
		return db.query(table, null, selection, selectionArgs, null, null, "rowid");
	}

	@Override
	public long insert(String table, ContentValues values) {
		// Conflict replace deletes the row that violates a UNIQUE or PRIMARY KEY constraint and
		// inserts the new one, so writing the same key twice leaves one row.
		return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	@Override
	public int update(String table, String whereClause, String[] whereArgs, ContentValues values) {
		return db.update(table, values, whereClause, whereArgs);
	}

	/** 把每一行的列转成 JSON 再由 Gson 生成 bean */
	protected <T> List<T> rows(String table, String selection, String[] selectionArgs, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = query(table, selection, selectionArgs);
		while (cursor.moveToNext()) {
			JsonObject o = new JsonObject();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Integer columns are read as long; NULLs are skipped so the bean keeps its
				// default, and other values go in as strings for Gson to convert.
				if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
					o.addProperty(cursor.getColumnName(i), cursor.getLong(i));
				} else if (!cursor.isNull(i)) {
					o.addProperty(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			list.add(gson.fromJson(o, cls));
		}
		cursor.close();
		return list;
	}
}
