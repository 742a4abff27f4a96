package com.pj.medical.patient.Interface.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Table-level access to stored data. Every call names its table first, and update takes the where
 * clause and its arguments before the new values.
 */
public interface IDao {
	/**
	 * 
	 * @param table数据表
	 * @param count
	 * @param selection
	 * @return Cursor
	 */
	public Cursor query(String table,String count, String[] selection);
	/**
	 * 
	 * @param table数据表
	 * @param values插入内容
	 */
	public long insert(String table,ContentValues values);
	/**
	 * 
	 * @param table数据表
	 * @param whereClause
	 * @param whereArgs
	 */
	public int delete(String table,String whereClause,String[] whereArgs);
	/**
	 * 
	 * @param table数据表
	 * @param whereClause
	 * @param whereArgs
	 * @param values修改内容
	 */
	public int update(String table,String whereClause, 
            String[] whereArgs, ContentValues values);
}
