/*
 * Holds four static strings shared process-wide; each stays null until assigned.
 */
package com.pj.medical.patient.bean;

//记录用户id的类
public class UserId {
	public static String UserId;
	public static String role;
	public static String toaken;
	public static String moblile;
}
