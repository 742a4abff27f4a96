/*
 * Builds '&'-separated command strings for outpatient appointment messages: a fixed prefix, an
 * action word, then the given ids.
 */
package com.pj.medical.patient.chat;

public class AppointmentMsg {
	//预约发起
	public static String request(long id){
		return "outPatient&request&"+id;
	}
	//同意
	public static String accpet(long doctorid,long id){
		return "outPatient&accpet&"+doctorid+"&"+id;
	}
	//拒绝
	public static String deney(){
		return "outpatient&deney";
	}
	//查询
	public static String show(long id){
		return "outPatient&show&"+id;
	}
}
