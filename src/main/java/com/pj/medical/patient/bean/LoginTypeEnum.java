/*
 * Defines four login types, each tied to an int code, with lookups from code to constant and from
 * constant to name.
 */
package com.pj.medical.patient.bean;

/**
 * 登录类型
 *
 */
public enum LoginTypeEnum {
	/**
	 * 系统
	 */
	SYSTEM(0),
	/**
	 * QQ账号
	 */
	QQ(1),
	/**
	 * 微信账号
	 */
	WEIXIN(2),
	/**
	 * 微博
	 */
	WEIBO(3);
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	LoginTypeEnum(int value) {
		this.value = value;
	}

	/**
	 * Maps a code to its constant; any code outside 0 to 3, such as -1 or 7, yields SYSTEM instead
	 * of failing.
	 */
	public static LoginTypeEnum valueOf(int value) {
		LoginTypeEnum lte;
		switch (value) {
		case 0:
			lte = SYSTEM;
			break;
		case 1:
			lte = QQ;
			break;
		case 2:
			lte = WEIXIN;
			break;
		case 3:
			lte = WEIBO;
			break;
		default:
			lte = SYSTEM;
			break;
		}
		return lte;
	}

	/**
	 * A null argument throws NullPointerException from the switch.
	 */
	public static String valueOf1(LoginTypeEnum value) {
		String s;
		switch (value) {
		case SYSTEM:
			s = "SYSTEM";
			break;
		case QQ:
			s = "QQ";
			break;
		case WEIXIN:
			s = "WEIXIN";
			break;
		case WEIBO:
			s = "WEIBO";
			break;
		default:
			s = "SYSTEM";
			break;
		}
		return s;
	}

}
