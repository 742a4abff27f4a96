/*
 * Maps the three user roles to the integer codes 0, 1 and 2 and back; any unknown code, such as 7,
 * maps to USER.
 */
package com.pj.medical.community.bean;

public enum UserType {
	USER(0), DOCTOR(1), ADMIN(2);

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	private UserType(int value) {
		this.value = value;
	}

	/**
	 * Overloads the enum's built-in valueOf(String).
	 */
	public static UserType valueOf(int status) {
		switch (status) {
			case 0:
				return UserType.USER;
			case 1:
				return UserType.DOCTOR;
			case 2:
				return UserType.ADMIN;
			default:
				return UserType.USER;
		}
	}

	/**
	 * Uses fixed codes and ignores any value changed through setValue; a null argument makes the
	 * switch throw NullPointerException.
	 */
	public static int Get(UserType status) {
		int key = 0;

		switch (status) {
			case USER:
				key = 0;
				break;
			case DOCTOR:
				key = 1;
				break;
			case ADMIN:
				key = 2;
				break;
			default:
				break;
		}
		return key;
	}
}
