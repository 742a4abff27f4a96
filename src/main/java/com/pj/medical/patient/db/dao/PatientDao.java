/*
 * Keeps a local copy of patient records in the table "patient". Each row stores the record's id in
 * its own column and the whole PatientInfo as Gson JSON in the "json" column. insert and update
 * build their rows through values(). query turns every matching row back into a PatientInfo, so
 * fields can change without changing the table.
 */
package com.pj.medical.patient.db.dao;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pj.medical.patient.bean.PatientInfo;

/** 就诊人缓存：表 patient(id, json)，json 为整个 PatientInfo */
public class PatientDao extends DaoImpl {

	/**
	 * Each method passes this table name to the DaoImpl helper.
	 */
	private String table = "patient";

	public PatientDao(SQLiteDatabase db) {
		super(db);
	}

	public void insert(PatientInfo patientInfo) {
		insert(table, values(patientInfo));
	}

	public int update(String selection, String[] selectionArgs, PatientInfo patientInfo) {
		return update(table, selection, selectionArgs, values(patientInfo));
	}

	public void delete(String selection, String[] selectionArgs) {
		delete(table, selection, selectionArgs);
	}

	public List<PatientInfo> query(String selection, String[] selectionArgs) {
		List<PatientInfo> list = new ArrayList<PatientInfo>();
		Cursor cursor = query(table, selection, selectionArgs);
		while (cursor.moveToNext()) {
			// Only the "json" column is read back, so the returned objects are rebuilt entirely
			// from the stored JSON.
			list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), PatientInfo.class));
		}
		// The cursor is closed only after every row has been copied into the list.
		cursor.close();
		return list;
	}

	private ContentValues values(PatientInfo patientInfo) {
		ContentValues values = new ContentValues();
		// The id is stored as its own column so that selections can match it without parsing the
		// JSON.
		values.put("id", patientInfo.getId());
		values.put("json", gson.toJson(patientInfo));
		return values;
	}
}
