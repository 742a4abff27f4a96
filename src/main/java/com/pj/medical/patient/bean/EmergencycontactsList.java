/*
 * Pairs a list of EmergencyContact entries with a UserSettings object; it is the payload type of
 * GetSettingReporse, and both fields stay null until set.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class EmergencycontactsList {
	private List<EmergencyContact> emergencycontacts;
	private UserSettings settings;
	public List<EmergencyContact> getEmergencycontacts() {
		return emergencycontacts;
	}
	public void setEmergencycontacts(List<EmergencyContact> emergencycontacts) {
		this.emergencycontacts = emergencycontacts;
	}
	public UserSettings getSettings() {
		return settings;
	}
	public void setSettings(UserSettings settings) {
		this.settings = settings;
	}

}
