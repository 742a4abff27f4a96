/*
 * Reads rows of the "region" table into Region objects, filtered by a caller-supplied SQL
 * selection and its arguments.
 */
package com.pj.medical.patient.db.dao;

import java.util.List;

import android.database.sqlite.SQLiteDatabase;

import com.pj.medical.patient.bean.Region;

public class RegionDao extends DaoImpl {

	public RegionDao(SQLiteDatabase db) {
		super(db);
	}

	public List<Region> selectAll(String selection, String[] selectionArgs) {
		return rows("region", selection, selectionArgs, Region.class);
	}
}
