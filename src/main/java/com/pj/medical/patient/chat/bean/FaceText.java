/*
 * Holds one emoticon's text in a single public field.
 */
package com.pj.medical.patient.chat.bean;

/**
 * 表情数据实体类
 */
public class FaceText {
	public String text;

	public FaceText(String text) {
		this.text = text;
	}
}
