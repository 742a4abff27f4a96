/*
 * Holds two mutable static int counters, both starting at zero and shared process-wide.
 */
package com.pj.medical.patient.bean;

public class Medicalrecord {
	public static int offset = 0;// oder_init
	public static int medicalrecordoffset=0;//问诊就诊人获取最新病历档案
}
