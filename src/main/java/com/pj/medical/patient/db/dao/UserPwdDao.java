/*
 * Saves a user's password in the userpwd table, keyed by id: the row is updated when it exists and
 * inserted otherwise.
 */
package com.pj.medical.patient.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pj.medical.patient.bean.UserPwd;

public class UserPwdDao extends DaoImpl {

    private String table ="userpwd";

    public UserPwdDao(SQLiteDatabase db) {
        super(db);
    }

    public void update(UserPwd userPwd){
        ContentValues values = new ContentValues();
        values.put("id",userPwd.getId());
        values.put("pwd",userPwd.getPwd());
        int result = super.update(table ,"id=?" ,new String[]{String.valueOf(userPwd.getId())} , values );
        // A zero result means no row matched the id, so the same values, id included, are inserted
        // instead.
        if(result == 0){
            super.insert(table , values);
        }
    }

}
