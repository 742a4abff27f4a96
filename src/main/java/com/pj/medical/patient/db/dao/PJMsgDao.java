/*
 * Stores PJMsg objects in the local PJMsg table and reads one conversation back sorted by creation
 * time.
 */
package com.pj.medical.patient.db.dao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pj.medical.patient.chat.bean.PJMsg;

/** 聊天消息：表 PJMsg，objectId 唯一（同一消息再次写入时覆盖） */
public class PJMsgDao extends DaoImpl {

	public PJMsgDao(SQLiteDatabase db) {
		super(db);
	}

	public void insert(PJMsg msg) {
		ContentValues values = new ContentValues();
		values.put("objectId", msg.getObjectId());
		values.put("belongId", msg.getBelongId());
		values.put("content", msg.getContent());
		values.put("msgType", msg.getMsgType());
		values.put("conversationId", msg.getConversationId());
		values.put("appdata", msg.getAppdata());
		values.put("createdAt", msg.getCreatedAt());
		values.put("updatedAt", msg.getUpdatedAt());
		// Null fields are stored as NULL; several rows with a NULL objectId do not conflict under
		// UNIQUE, so those are never replaced.
		insert("PJMsg", values);
	}

	/** 一个会话的消息，按 createdAt 从旧到新；同一秒的按收到的先后（排序是稳定的） */
	public List<PJMsg> findByConversationId(String conversationId) {
		List<PJMsg> list = rows("PJMsg", "conversationId = ?", new String[] { conversationId }, PJMsg.class);
		Collections.sort(list, new Comparator<PJMsg>() {
			@Override
			public int compare(PJMsg a, PJMsg b) {
				// createdAt is compared as text, so the order is chronological only if all values
				// share one fixed-width layout; String.valueOf turns null into the text null,
				// which sorts after values starting with a digit.
				return String.valueOf(a.getCreatedAt()).compareTo(String.valueOf(b.getCreatedAt()));
			}
		});
		return list;
	}
}
