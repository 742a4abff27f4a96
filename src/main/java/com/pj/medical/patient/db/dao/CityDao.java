/*
 * Reads rows of the local city table, filtered by an optional SQL selection, as City beans through
 * DaoImpl.rows.
 */
package com.pj.medical.patient.db.dao;

import java.util.List;

import android.database.sqlite.SQLiteDatabase;

import com.pj.medical.patient.bean.City;

public class CityDao extends DaoImpl {

	public CityDao(SQLiteDatabase db) {
		super(db);
	}

	public List<City> selectAll(String selection, String[] selectionArgs) {
		return rows("city", selection, selectionArgs, City.class);
	}
}
