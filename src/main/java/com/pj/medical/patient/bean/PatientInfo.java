/*
 * Serializable patient record holding identity data (name, avatar, mobile, two id card strings,
 * type, sex, birthday) and health data (height, weight, blood, blood pressure, lipid and sugar,
 * allergies, history, current medicine, comments). Every field has a setter, and all but userId
 * have a getter. Setters store values as given, with no range or format checks.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class PatientInfo implements Serializable {
	/**
	 * An int, while User and Doctor ids are long, so an id above Integer.MAX_VALUE cannot be held.
	 */
	private int id;
	/**
	 * Write-only here: there is a setter but no getter.
	 */
	private long userId;
	private String name;
	private String avatar;
	private String mobile;
	private String idcard;
	private String idcard2;
	private int type;
	private int sex;
	private String birthday;
	/**
	 * Height and weight are ints that default to 0, so an unfilled value reads as 0 and cannot be
	 * told apart from a stored 0.
	 */
	private int height;
	private int weight;
	/**
	 * The blood values are free strings, checked for no format here.
	 */
	private String blood;
	private String bloodPressure;
	private String bloodLipid;
	private String bloodSugar;
	private String allergic;
	private String medicalHistory;
	private String currentMedicine;
	private String comments;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getIdcard2() {
		return idcard2;
	}

	public void setIdcard2(String idcard2) {
		this.idcard2 = idcard2;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public String getBloodPressure() {
		return bloodPressure;
	}

	public void setBloodPressure(String bloodPressure) {
		this.bloodPressure = bloodPressure;
	}

	public String getBloodLipid() {
		return bloodLipid;
	}

	public void setBloodLipid(String bloodLipid) {
		this.bloodLipid = bloodLipid;
	}

	public String getBloodSugar() {
		return bloodSugar;
	}

	public void setBloodSugar(String bloodSugar) {
		this.bloodSugar = bloodSugar;
	}

	public String getAllergic() {
		return allergic;
	}

	public void setAllergic(String allergic) {
		this.allergic = allergic;
	}

	public String getMedicalHistory() {
		return medicalHistory;
	}

	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}

	public String getCurrentMedicine() {
		return currentMedicine;
	}

	public void setCurrentMedicine(String currentMedicine) {
		this.currentMedicine = currentMedicine;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
