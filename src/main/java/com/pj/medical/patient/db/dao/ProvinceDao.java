/*
 * Reads the "province" table, with no filter, into Province objects through the inherited rows()
 * mapper.
 */
package com.pj.medical.patient.db.dao;

import java.util.List;

import android.database.sqlite.SQLiteDatabase;

import com.pj.medical.patient.bean.Province;

public class ProvinceDao extends DaoImpl {

	public ProvinceDao(SQLiteDatabase db) {
		super(db);
	}

	public List<Province> selectAll() {
		return rows("province", null, null, Province.class);
	}
}
